package transcoder;

/**
 * Stand-in for the ffmpeg wrapper library's binary-load callbacks.
 */
public abstract class BinaryLoadHandler {
    public abstract void onFailure();

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
