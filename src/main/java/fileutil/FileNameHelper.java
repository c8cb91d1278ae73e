/*
 * Returns the text after a path's last slash; with no slash, lastIndexOf gives -1, so the whole
 * string comes back.
 */
package fileutil;

/**
 * File names from paths and addresses.
 */
public class FileNameHelper {

    /**
     * The last path segment, e.g. "a/b/clip.mp4" gives "clip.mp4".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
