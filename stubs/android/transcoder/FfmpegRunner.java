/*
 * Each execute marks the runner busy and runs the command on a new thread, stderr merged into
 * stdout; onStart, one onProgress per line, then onSuccess or onFailure with the whole output and
 * onFinish are posted to the main looper, and busy clears only when that last post runs.
 */
package transcoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import transcodererrors.ExecuteException;
import transcodererrors.LoadException;

/**
 * Stand-in for the ffmpeg wrapper library, which ships an ffmpeg binary for the device. Here the
 * machine's ffmpeg (the "ffmpeg.path" setting, default /usr/bin/ffmpeg) runs each command on a
 * worker thread; its output lines reach the handler on the main thread.
 */
public class FfmpegRunner {
    private static FfmpegRunner instance;
    private final String binary = System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    public static synchronized FfmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegRunner();
        }
        return instance;
    }

    public void loadBinary(BinaryLoadHandler handler) throws LoadException {
        if (!new File(binary).canExecute()) {
            handler.onFailure();
            handler.onFinish();
            throw new LoadException("ffmpeg not found at " + binary);
        }
        handler.onSuccess();
        handler.onFinish();
    }

    /**
     * One command at a time, as the library runs it; a second one while the first runs is
     * refused.
     */
    public synchronized void execute(String[] cmd, final CommandResponseHandler handler) throws ExecuteException {
        if (running) {
            throw new ExecuteException("ffmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(binary);
        // Every command also gets -nostdin so ffmpeg never waits on standard input.
        command.add("-nostdin");
        command.addAll(Arrays.asList(cmd));
        new Thread() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                StringBuilder output = new StringBuilder();
                int exit;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String progress = line;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    exit = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exit = -1;
                }
                final boolean success = exit == 0;
                final String result = output.toString();
                post(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        if (success) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }.start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
