/*
 * onCreate opens the system audio picker right away, and the chosen content arrives in
 * onActivityResult. There it is copied to a cache file, its duration is read, and the end marker
 * is placed once the track has a width. Every marker callback turns a drag or key step into a
 * pixel position through setPos, which clamps it and redraws. timeOf maps those pixels onto
 * durationMs in proportion. cutAudio turns the two resulting times into an ffmpeg command on the
 * cache copy. startPos, endPos and durationMs are the state all these steps share, and the
 * pixel-to-time mapping is only meaningful after layout.
 */
package music.video.maker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import audio.AudioSelection;
import music.video.maker.soundfile.MarkerView;
import transcoder.CommandResponseHandler;
import transcoder.FfmpegRunner;
import transcodererrors.ExecuteException;

/**
 * Lets the user pick an audio file and cut a range of it, set by a start and an end marker. Done
 * writes the cut into the app folder, stores it in AudioSelection.selected and returns RESULT_OK;
 * Back returns RESULT_CANCELED.
 */
public class AudioCutterClass extends Activity implements MarkerView.MarkerListener, View.OnClickListener {

    /**
     * Request code that lets onActivityResult tell the picker's answer apart from any other
     * result.
     */
    static final int PICK_AUDIO = 1;

    MarkerView startMarker, endMarker;
    View audioTrack;
    TextView fileText, startText, endText;
    String audioPath, outputPath;
    /**
     * Length of the copied audio in milliseconds; timeOf scales marker pixels against it.
     */
    int durationMs;
    /**
     * Marker positions in pixels along the track; the start never passes the end.
     */
    int startPos, endPos;
    /**
     * Marker position and finger x, both recorded when a drag begins. Each drag event then adds
     * the finger's total travel to that starting position instead of summing per-event deltas.
     */
    int touchStartPos;
    float touchStartX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_cutter);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        fileText = findViewById(R.id.txtFile);
        startText = findViewById(R.id.txtStart);
        endText = findViewById(R.id.txtEnd);
        audioTrack = findViewById(R.id.audioTrack);
        startMarker = findViewById(R.id.startMarker);
        endMarker = findViewById(R.id.endMarker);
        startMarker.setListener(this);
        endMarker.setListener(this);

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, PICK_AUDIO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_AUDIO) {
            return;
        }
        // A cancelled or empty pick closes the cutter without calling setResult, so the caller
        // sees the activity's default RESULT_CANCELED.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        // ffmpeg reads files, so the picked content is copied into the cache first.
        File copy = new File(getCacheDir(), "picked_audio");
        // try-with-resources closes both streams even when copying fails. Each pick overwrites the
        // same cache file name.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // The loop stops when read signals the end of the stream with -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure while opening, reading or writing ends the screen with a toast instead
            // of leaving a half-loaded state.
            Toast.makeText(this, "Can't read this audio", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(copy));
        durationMs = mp.getDuration();
        mp.release();
        audioPath = copy.getAbsolutePath();
        // The label comes from the content URI's last segment, not from the cache copy's fixed
        // name.
        fileText.setText(data.getData().getLastPathSegment());
        // A new file always starts its range at the beginning of the track.
        startPos = 0;
        // The result comes before this screen is laid out; the end goes to the track's end once it is.
        audioTrack.post(new Runnable() {
            @Override
            public void run() {
                // maxPos needs the laid-out widths of the track and the marker, which is why this
                // runs in the posted task.
                endPos = maxPos();
                updateMarkers();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();
        } else if (view.getId() == R.id.done && audioPath != null) {
            cutAudio();
        }
    }

    private void cutAudio() {
        // The output folder is named after the app_name string on external storage; mkdirs has no
        // effect when the folder already exists.
        File appFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        appFolder.mkdirs();
        // Builds the file name from day, month, year, hour, minute and second, in that order.
        String timeStamp = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(Calendar.getInstance().getTime());
        outputPath = new File(appFolder, "audio_" + timeStamp + ".m4a").getAbsolutePath();
        // Example: with durationMs 60000 and maxPos 600, a startPos of 150 gives 15000 ms ("-ss
        // 15.000"). An endPos of 450 gives 45000 ms, so "-t 30.000" is passed as the length. -vn
        // drops any video stream and the audio is encoded to AAC in the .m4a file.
        long start = timeOf(startPos);
        String[] command = {"-i", audioPath, "-ss", seconds(start), "-t", seconds(timeOf(endPos) - start),
                "-vn", "-c:a", "aac", outputPath};
        try {
            // The outcome arrives through the handler's callbacks, so cutAudio itself returns
            // before the cut is done.
            FfmpegRunner.getInstance(this).execute(command, new CommandResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String line) {
                }

                @Override
                public void onSuccess(String output) {
                    // The track is stored before finish, so the caller's result handler already
                    // finds it in AudioSelection when RESULT_OK arrives.
                    AudioSelection.selected = new MusicTrack(outputPath, true);
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String output) {
                    // On failure the cutter stays open, so the user can change the range and press
                    // Done again.
                    Toast.makeText(AudioCutterClass.this, "Can't cut this audio", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (ExecuteException e) {
            // If execute throws ExecuteException, no result is set and the screen stays as it is.
            Toast.makeText(this, "Please wait", Toast.LENGTH_SHORT).show();
        }
    }

    private static String seconds(long ms) {
        // Locale.US keeps a dot as the decimal separator on every device, e.g. 1500 ms becomes
        // "1.500".
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    int maxPos() {
        // The end marker's width is subtracted so the marker at the far position still sits inside
        // the track. The result is 0 before layout, or when the marker is wider than the track.
        return Math.max(0, audioTrack.getWidth() - endMarker.getWidth());
    }

    long timeOf(int pos) {
        int max = maxPos();
        // Linear mapping, e.g. pos 300 with max 600 and 90000 ms gives 45000 ms. The cast to long
        // keeps pos * durationMs from overflowing int on long files, and a max of 0 returns 0
        // instead of dividing by zero.
        return max == 0 ? 0 : (long) pos * durationMs / max;
    }

    /**
     * The start is kept within [0, endPos] and the end within [startPos, maxPos], so the markers
     * can meet but never cross. Example: with the end at 400, dragging the start to 500 leaves it
     * at 400.
     */
    void setPos(MarkerView marker, int pos) {
        if (marker == startMarker) {
            startPos = Math.max(0, Math.min(pos, endPos));
        } else {
            endPos = Math.max(startPos, Math.min(pos, maxPos()));
        }
        updateMarkers();
    }

    void updateMarkers() {
        // Markers move by translation from their laid-out spot, so positions are offsets from the
        // track's left edge.
        startMarker.setTranslationX(startPos);
        endMarker.setTranslationX(endPos);
        startText.setText(Video_Player.formatTime(timeOf(startPos)));
        endText.setText(Video_Player.formatTime(timeOf(endPos)));
    }

    private int posOf(MarkerView marker) {
        // Any marker other than the start marker is treated as the end marker.
        return marker == startMarker ? startPos : endPos;
    }

    @Override
    public void markerDragStarted(MarkerView marker, float x) {
        touchStartX = x;
        touchStartPos = posOf(marker);
    }

    @Override
    public void markerDragged(MarkerView marker, float x) {
        // Example: the drag began at x 100 with the marker at 50, and the finger is now at 130, so
        // 80 is requested before clamping.
        setPos(marker, touchStartPos + (int) (x - touchStartX));
    }

    /**
     * Release, click, focus, draw and key-release events need no action in this cutter.
     */
    @Override
    public void markerReleased(MarkerView marker) {
    }

    @Override
    public void markerMovedLeft(MarkerView marker, int velocity) {
        // Key moves step by the velocity the marker reports, in pixels, and go through the same
        // clamping as drags.
        setPos(marker, posOf(marker) - velocity);
    }

    @Override
    public void markerMovedRight(MarkerView marker, int velocity) {
        setPos(marker, posOf(marker) + velocity);
    }

    @Override
    public void markerClicked(MarkerView marker) {
    }

    @Override
    public void markerFocused(MarkerView marker) {
    }

    @Override
    public void onViewDrawn() {
    }

    @Override
    public void onKeyReleased() {
    }
}
