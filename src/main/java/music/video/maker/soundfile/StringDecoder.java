/*
 * Identity function: the reference returned is the very object passed in.
 */
package music.video.maker.soundfile;

/**
 * Hands its argument back as it is: the hidden string stays as written.
 */
public class StringDecoder {

    public static String decode(String value) {
        return value;
    }
}
