/*
 * Pairs an audio file path with a selected flag; code in this package also reads path directly.
 */
package music.video.maker;

public class MusicTrack {

    boolean selected;
    String path;

    public MusicTrack(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return this.path;
    }
}
