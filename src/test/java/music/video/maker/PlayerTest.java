/*
 * Robolectric tests for Video_Player and AudioCutterClass, the screens that play a made video and
 * cut a new soundtrack for it. Real media is made once with the ffmpeg executable. Each test
 * copies the clip into the app's video folder, opens the player on it with the videourl extra and
 * fires the shadow VideoView's prepared callback by hand. A music change goes from player to
 * AudioCutterClass (request 101) to the audio picker; the cut file then feeds a merge whose output
 * is checked with ffprobe. AppConfig.enabled and AudioSelection.selected are static, so tests set
 * them before use.
 */
package music.video.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import audio.AudioSelection;
import music.video.maker.FirstPackage.GalleryActivity;
import music.video.maker.soundfile.MarkerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Media shared by all tests, made once in target.
     */
    static final File CLIP = new File("target/pt_clip.mp4"), SINE = new File("target/pt_sine.wav");
    /**
     * Folder under external storage where the app keeps its files.
     */
    static final String APP = "Chroma Template Maker";
    File video;
    Video_Player player;
    VideoView vv;
    ShadowVideoView sv;

    /**
     * Runs a command with stderr merged into stdout. It fails the test, showing the output, unless
     * the exit code is 0.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /**
     * Prints one CSV line per stream (codec name, type, sample rate) and, last, the container
     * duration.
     */
    static String probe(File f) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name,sample_rate:format=duration", "-of", "csv=p=0", f.getPath());
    }

    /**
     * The last line of probe output is the format duration in seconds.
     */
    static double length(File f) throws Exception {
        String[] lines = probe(f).split("\n");
        return Double.parseDouble(lines[lines.length - 1]);
    }

    @BeforeClass
    public static void media() throws Exception {
        // CLIP is 4 s of 160x120 test pattern at 10 fps with 300 Hz audio at 22050 Hz. SINE is 6 s
        // of 440 Hz at 44100 Hz, the track the cutter is given.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=4", "-f", "lavfi",
                "-i", "sine=f=300:sample_rate=22050:duration=4", "-c:v", "libx264", "-c:a", "aac", CLIP.getPath());
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:sample_rate=44100:duration=6", SINE.getPath());
    }

    @Before
    public void setUp() {
        // Clear the static selection a previous test may have left.
        AudioSelection.selected = null;
        // 6000 ms matches SINE, the only audio handed to the cutter.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /**
     * album is stored in AppConfig.enabled before the player starts; plays shows it switching what
     * back does.
     */
    void open(boolean album) throws Exception {
        AppConfig.enabled = album;
        video = new File(Environment.getExternalStorageDirectory(), APP + "/video/v.mp4");
        video.getParentFile().mkdirs();
        Files.copy(CLIP.toPath(), video.toPath());
        // The player gets the file through the videourl extra, the same extra Make_Video's watch
        // button sends.
        player = Robolectric.buildActivity(Video_Player.class, new Intent().putExtra("videourl", video.getPath())).setup().get();
        vv = player.findViewById(R.id.video_view);
        sv = shadowOf(vv);
        // The shadow VideoView neither knows the length nor prepares, so the test sets 4000 ms and
        // calls onPrepared itself.
        sv.setDuration(4000);
        sv.getOnPreparedListener().onPrepared(null);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Up to 300 rounds, about 30 s. idle() runs due tasks but does not advance the main looper's
     * clock, unlike waitFor in MakeVideoTest.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Starts the cutter and answers its audio picker with SINE. It then resumes and shows the
     * screen so its views are laid out before markers are used.
     */
    static AudioCutterClass cutter(Intent i) {
        ActivityController<AudioCutterClass> ctl = Robolectric.buildActivity(AudioCutterClass.class, i).create().start();
        AudioCutterClass c = ctl.get();
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(SINE.getAbsoluteFile())));
        ctl.resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * Down at x = 100, then move and up at 100 + dx, all at y = 10.
     */
    static void drag(View v, int dx) {
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? 100 : 100 + dx, 10, 0));
        }
    }

    static void key(View v, int code) {
        v.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @Test
    public void plays() throws Exception {
        open(true);
        assertEquals(video.getPath(), sv.getVideoPath());
        assertTrue(vv.isPlaying());
        // 4000 ms shows as 00:04.
        assertEquals("00:04", text(player, R.id.end_time));
        SeekBar bar = player.findViewById(R.id.seekBar);
        // A user seek to 2500 ms moves playback and the start label.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2500, true);
        assertEquals(2500, vv.getCurrentPosition());
        assertEquals("00:02", text(player, R.id.start_time));
        View play = player.findViewById(R.id.btn_play);
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());
        play.performClick();
        assertTrue(vv.isPlaying());
        int[] controls = {R.id.rel_top, R.id.rel_bottom, R.id.btn_play};
        // After 4 s without touches the controls hide; a tap on the main area brings them back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int id : controls) assertEquals(View.INVISIBLE, player.findViewById(id).getVisibility());
        player.findViewById(R.id.rel_main).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : controls) assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
        // With enabled off, back opens the gallery and keeps the player; with it on, back just
        // finishes.
        AppConfig.enabled = false;
        player.findViewById(R.id.back).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertFalse(player.isFinishing());
        AppConfig.enabled = true;
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
        // The hide counter still ticks after finish: one more tick in 3 s.
        int ticks = player.hideCounter;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ticks + 1, player.hideCounter);
    }

    @Test
    public void pauseKeepsThePlaceAndTheEndLoopsFromStart() throws Exception {
        open(true);
        SeekBar bar = player.findViewById(R.id.seekBar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2500, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Pausing for 300 ms must not let the bar drift from 2500.
        vv.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2500, bar.getProgress());
        player.findViewById(R.id.btn_play).performClick();
        assertEquals(2500, vv.getCurrentPosition());
        // Completion restarts from 0 and keeps playing, so the video loops.
        sv.getOnCompletionListener().onCompletion(null);
        assertEquals(0, vv.getCurrentPosition());
        assertTrue(vv.isPlaying());
    }

    @Test
    public void mergeThatFailsOrIsRefusedClosesTheDialog() throws Exception {
        open(false);
        // A selected track whose file does not exist, so the merge fails.
        AudioSelection.selected = new MusicTrack(new File("target/none.wav").getAbsolutePath(), true);
        // In the first round the command runs and fails; in the second the runner is held by
        // busyFfmpeg, so the command is refused. Both must toast, close the progress dialog and
        // keep the music button.
        for (boolean refused : new boolean[]{false, true}) {
            boolean[] done = refused ? MakeVideoTest.busyFfmpeg() : new boolean[]{true};
            ShadowToast.reset();
            // 101 is the request code the music button uses, as changesMusic checks.
            player.onActivityResult(101, Activity.RESULT_OK, null);
            await(() -> "failer".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(player.progressDialog.isShowing());
            assertEquals(View.VISIBLE, player.findViewById(R.id.btn_music).getVisibility());
            // Wait out the busy command before the next round or test.
            await(() -> done[0]);
        }
    }

    @Test
    public void shares() throws Exception {
        open(true);
        player.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Shared through the FileProvider authority; APP contains spaces, so it is percent-encoded
        // in the path.
        assertEquals("content://music.video.maker.provider/external_files/" + Uri.encode(APP) + "/video/v.mp4",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The receiver is granted read access to the URI.
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void deletes() throws Exception {
        open(true);
        player.findViewById(R.id.btn_delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // No keeps the file; yes deletes it and closes the player.
        d.findViewById(R.id.btn_no).performClick();
        assertFalse(d.isShowing());
        assertTrue(video.exists());
        player.findViewById(R.id.btn_delete).performClick();
        d.findViewById(R.id.btn_yes).performClick();
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void changesMusic() throws Exception {
        open(false);
        View music = player.findViewById(R.id.btn_music);
        music.performClick();
        ShadowActivity.IntentForResult req = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(101, req.requestCode);
        AudioCutterClass back = cutter(req.intent);
        // Back from the cutter cancels and leaves no selection.
        back.findViewById(R.id.back).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertNull(AudioSelection.selected);

        AudioCutterClass c = cutter(req.intent);
        // s is one sixth of the marker range, 1 s of the 6 s track.
        int s = c.maxPos() / 6;
        // Start is dragged to s + 1 and one left key press brings it back to s, shown as 00:01.
        drag(c.startMarker, s + 1);
        key(c.startMarker, KeyEvent.KEYCODE_DPAD_LEFT);
        // End is dragged from the range end to max - 2s - 1, and a right key press brings it to
        // max - 2s = 4 s, shown as 00:04.
        drag(c.endMarker, -2 * s - 1);
        key(c.endMarker, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("00:01", text(c, R.id.txtStart));
        assertEquals("00:04", text(c, R.id.txtEnd));
        c.findViewById(R.id.done).performClick();
        await(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The cut lands directly in the APP folder and lasts 4 - 1 = 3 s.
        File cut = new File(AudioSelection.selected.path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), APP), cut.getParentFile());
        assertEquals(3.0, length(cut), 0.1);

        // Handing the result to the player starts the merge; the music button disappears when it
        // is done.
        shadowOf(player).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
        await(() -> music.getVisibility() == View.GONE);
        File merged = new File(sv.getVideoPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), APP + "/videomusic"), merged.getParentFile());
        assertTrue(merged.getName().matches("video_[0-9_]+\\.mp4"));
        String info = probe(merged);
        // The video stays h264 while the audio is the cut track at 44100 Hz, not the clip's 22050
        // Hz.
        assertTrue(info, info.contains("h264,video") && info.contains("aac,audio,44100"));
        // The merge is as long as the 3 s cut, not the 4 s clip.
        assertEquals(3.0, length(merged), 0.4);
    }

    @Test
    public void formatTimeCountsMinutesPastAnHour() {
        // 3725000 ms is 3725 s, or 62 min and 5 s; minutes are not folded into hours.
        assertEquals("62:05", Video_Player.formatTime(3725000));
    }

    @Test
    public void markerKeysSpeedUpAndStartStaysBeforeEnd() {
        AudioCutterClass c = cutter(new Intent());
        MarkerView m = c.startMarker;
        StringBuilder steps = new StringBuilder();
        // Same speed-up as in MarkerView: five steps of 1, ten of 2 and one of 3, moving the start
        // from 0 to 28.
        for (int i = 0; i < 16; i++) {
            int p = c.startPos;
            key(m, KeyEvent.KEYCODE_DPAD_RIGHT);
            steps.append(c.startPos - p);
        }
        assertEquals("1111122222222223", steps.toString());
        m.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // After release the step is 1 again: 28 + 1 = 29.
        key(m, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(29, c.startPos);
        // End dragged far left stops at the start, 29.
        drag(c.endMarker, -1000);
        assertEquals(29, c.endPos);
        // Start dragged far right stops at the end, so both labels show the same time.
        drag(m, 1000);
        assertEquals(29, c.startPos);
        assertEquals(text(c, R.id.txtStart), text(c, R.id.txtEnd));
    }
}
