package transcodererrors;

/**
 * Stand-in for the ffmpeg wrapper library's error: the ffmpeg binary can't be loaded.
 */
public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
