package transcodererrors;

/**
 * Stand-in for the ffmpeg wrapper library's error: a command is already running.
 */
public class ExecuteException extends Exception {
    public ExecuteException(String message) {
        super(message);
    }
}
