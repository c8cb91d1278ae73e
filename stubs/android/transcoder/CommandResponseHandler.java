package transcoder;

/**
 * Stand-in for the ffmpeg wrapper library's command callbacks; each runs on the main thread.
 */
public interface CommandResponseHandler {
    void onStart();

    void onProgress(String line);

    void onSuccess(String output);

    void onFailure(String output);

    void onFinish();
}
