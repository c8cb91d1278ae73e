/*
 * A single static slot that carries one MusicTrack from one screen to another.
 */
package audio;

import music.video.maker.MusicTrack;

/**
 * The track chosen in AudioCutterClass, read by Video_Player when the cutter returns RESULT_OK.
 */
public class AudioSelection {

    public static MusicTrack selected;
}
