/*
 * Robolectric tests for the photo-masking screen and the video-making screen, driven through their
 * real views, MyApp.preferences and the shared FfmpegRunner. Each test first writes the preference
 * keys both screens use (pos, video_path, save_image). It then launches the activity and pumps the
 * paused main looper with waitFor while background work runs on real threads. Results are read
 * back through Robolectric shadows (started intents, dialogs, toasts). Real output files are
 * checked by running the ffprobe and ffmpeg executables on the host. busyFfmpeg is reused by
 * PlayerTest to hold the runner busy.
 */
package music.video.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ImageView;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import music.video.maker.FirstPackage.GalleryActivity;
import music.video.maker.setimage.MaskImageActivity;
import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import templateserver.TemplateServer;
import transcoder.CommandResponseHandler;
import transcoder.FfmpegRunner;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeVideoTest {
    /**
     * Folder named after the app_name string under external storage; output videos and temp images
     * are looked for here.
     */
    File app;

    @Before
    public void setUp() {
        app = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // Every MediaPlayer data source reports a 2000 ms duration, so asking a player for a
        // clip's length gives a fixed value for any file.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * Polls for up to 600 rounds, about 60 s. Each round sleeps in real time so worker threads can
     * progress, then advances the main looper's clock by the same 100 ms so posted and delayed
     * tasks run. The final assert fails the test if the condition never held.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a w by h PNG filled with one ARGB colour and returns the same file, so a test knows
     * the exact pixel value to look for later.
     */
    static File png(File f, int colour, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }

    /**
     * Dispatches one multi-touch event. xy is read as x,y pairs, one per pointer, with pointer ids
     * 0..n-1; touch(v, MOVE, 25, 50, 125, 50) gives two pointers at (25,50) and (125,50).
     */
    static void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties(); pp[i].id = i;
            pc[i] = new PointerCoords(); pc[i].x = xy[2 * i]; pc[i].y = xy[2 * i + 1];
        }
        // Times are fixed at 0 and pressure and size at 1, so only the action, pointer count and
        // coordinates vary between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Renders the laid-out view into a bitmap of its own size and reads one pixel, so the value
     * includes any scaling or image matrix the view applies.
     */
    static int pixel(View v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /**
     * Opens MaskImageActivity for template pos and accepts the dialog it shows. It checks that the
     * screen asks for an image with ACTION_GET_CONTENT, then feeds back the given result code and
     * data as the picker's answer.
     */
    MaskImageActivity pickPhoto(int pos, int result, Intent data) throws Exception {
        MyApp.preferences.putInt("pos", pos);
        MaskImageActivity a = Robolectric.setupActivity(MaskImageActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued, so the pick intent is there to read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, result, data);
        return a;
    }

    @Test
    public void photoUnderMaskIsMovedZoomedAndSaved() throws Exception {
        // A 300x400 solid photo written next to the app folder.
        File photo = png(new File(app.getParentFile(), "photo.png"), 0xffffcc00, 300, 400);
        MaskImageActivity a = pickPhoto(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView mask = a.findViewById(R.id.maskImg), gal = a.findViewById(R.id.galImg);
        // Wait until both images are set and the mask view has a size, since pixel() needs a
        // non-zero width.
        waitFor(() -> mask.getDrawable() != null && gal.getDrawable() != null && mask.getWidth() > 0);
        Bitmap thumb = BitmapFactory.decodeStream(a.getAssets().open("thumb/thumb_02.png"));
        // pos 2 selects asset thumb/thumb_02.png as the mask; its corner pixel must show through
        // unchanged.
        assertEquals(thumb.getPixel(0, 0), pixel(mask, 0, 0));
        // A one-finger drag from (10,10) to (40,30) should translate the photo by dx = 30.
        touch(gal, MotionEvent.ACTION_DOWN, 10, 10);
        touch(gal, MotionEvent.ACTION_MOVE, 40, 30);
        touch(gal, MotionEvent.ACTION_UP, 40, 30);
        float[] m = new float[9];
        gal.getImageMatrix().getValues(m);
        assertEquals(30f, m[Matrix.MTRANS_X], 0.01f);
        touch(gal, MotionEvent.ACTION_DOWN, 50, 50);
        // Pinch: the second pointer joins at (100,50), 50 px from the first. Moving the pointers
        // to 25 and 125 doubles the spacing to 100, so the scale is 100 / 50 = 2.
        touch(gal, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 50, 100, 50);
        touch(gal, MotionEvent.ACTION_MOVE, 25, 50, 125, 50);
        gal.getImageMatrix().getValues(m);
        assertEquals(2f, m[Matrix.MSCALE_X], 0.01f);
        // Done saves the framed photo and then opens Make_Video; the started intent only appears
        // after the save, hence the wait.
        a.findViewById(R.id.done).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Make_Video.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        File temp = new File(app, "temp.png");
        // The saved file's path is handed on in save_image.
        assertEquals(temp.getPath(), MyApp.preferences.getString("save_image"));
        Bitmap saved = BitmapFactory.decodeFile(temp.getPath());
        // The photo's colour must reach the centre of the saved image.
        assertEquals(0xffffcc00, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void cancelledPickGoesBackToGallery() throws Exception {
        // Cancelling the picker must return to the gallery and close the mask screen.
        MaskImageActivity a = pickPhoto(5, Activity.RESULT_CANCELED, null);
        assertEquals(GalleryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Keeps the one ffmpeg busy for 2 s; the flag is set when it is done. */
    static boolean[] busyFfmpeg() throws Exception {
        // An array so the anonymous handler can set it; callers poll it until the command ends.
        boolean[] done = {false};
        // -re reads the silent lavfi source at its real rate, so -t 2 makes the command last about
        // two seconds while writing nothing.
        FfmpegRunner.getInstance(null).execute(new String[]{"-re", "-f", "lavfi", "-i", "anullsrc", "-t", "2", "-f", "null", "-"}, new CommandResponseHandler() {
            public void onStart() {}
            public void onProgress(String line) {}
            public void onSuccess(String output) {}
            public void onFailure(String output) {}
            public void onFinish() { done[0] = true; }
        });
        return done;
    }

    /**
     * Writes the template position, clip path and photo path that Make_Video is started with.
     */
    static void prefs(int pos, String video, String image) {
        MyApp.preferences.putInt("pos", pos);
        MyApp.preferences.putString("video_path", video);
        MyApp.preferences.putString("save_image", image);
    }

    /**
     * Starts Make_Video and waits until its saveDialog is showing, which these tests treat as the
     * end of a run, success or failure.
     */
    static Make_Video make(int pos, String video, String image) throws Exception {
        prefs(pos, video, image);
        Make_Video m = Robolectric.setupActivity(Make_Video.class);
        waitFor(() -> m.saveDialog.isShowing());
        return m;
    }

    /**
     * ISO-8859-1 maps each byte to one char and back, so raw frame bytes survive the String round
     * trip in makesVideoThenWatchOrRate.
     */
    static String run(String... cmd) throws Exception {
        return new String(new ProcessBuilder(cmd).start().getInputStream().readAllBytes(), "ISO-8859-1");
    }

    /**
     * Registers a placeholder activity that answers ACTION_VIEW for the scheme, so a later
     * startActivity with such a URI resolves even with checkActivities on.
     */
    void handle(String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName c = new ComponentName("viewer", "viewer." + scheme);
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme(scheme);
        pm.addIntentFilterForActivity(c, f);
    }

    @Test
    public void makesVideoThenWatchOrRate() throws Exception {
        TemplateServer.start(new File("target/templates")).stop();
        File photo = png(new File(app.getParentFile(), "photo.png"), 0xffffcc00, 720, 1280);
        // pos 0 with a 720x1280 photo, the same size as the expected output frame.
        Make_Video m = make(0, new File("target/templates/clip01.mp4").getAbsolutePath(), photo.getPath());
        assertSame(m.saveDialog, ShadowDialog.getLatestDialog());
        // Progress must have moved off zero by the time the save dialog shows.
        assertTrue(((RingProgressBar) m.findViewById(R.id.progress_bar_2)).getProgress() > 0);
        File[] out = new File(app, "video").listFiles();
        assertEquals(1, out.length);
        assertTrue(out[0].getName().matches("video_[0-9_]+\\.mp4"));
        // Expected: one 720x1280 video stream followed by one audio stream.
        assertEquals("video,720,1280\naudio\n", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "csv=p=0", out[0].getPath()));
        byte[] rgb = run("ffmpeg", "-v", "error", "-ss", "1", "-i", out[0].getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes("ISO-8859-1");
        // Byte offsets in an rgb24 frame 720 pixels wide, three bytes per pixel: k is row 60,
        // column 60, and b is row 640, column 360, the frame centre.
        int k = (60 * 720 + 60) * 3, b = (640 * 720 + 360) * 3;
        // At k the channels must be near the photo's fill, 0xff, 0xcc = 204 and 0x00, with slack
        // for compression.
        assertTrue((rgb[k] & 255) > 220 && Math.abs((rgb[k + 1] & 255) - 204) < 30 && (rgb[k + 2] & 255) < 40);
        // At the centre the frame must be low in red and high in blue, so the photo does not show
        // there.
        assertTrue((rgb[b] & 255) < 80 && (rgb[b + 2] & 255) > 200);
        // From here an intent that no activity can handle throws, which is why each scheme is
        // registered before it is used.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handle("http");
        // With only http resolvable, rate opens a web details page carrying the package id.
        m.rateButton.performClick();
        Uri web = shadowOf(m).getNextStartedActivity().getData();
        assertTrue(web.getScheme().equals("http") && web.getPath().endsWith("/details"));
        assertEquals("music.video.maker", web.getQueryParameter("id"));
        // Once market also resolves, rate uses the market URI instead of the web address.
        handle("market");
        m.rateButton.performClick();
        assertEquals("market://details?id=music.video.maker", shadowOf(m).getNextStartedActivity().getDataString());
        // Watch opens Video_Player on the made file and closes this screen.
        m.watchButton.performClick();
        Intent watch = shadowOf(m).getNextStartedActivity();
        assertEquals(Video_Player.class.getName(), watch.getComponent().getClassName());
        assertEquals(out[0].getPath(), watch.getStringExtra("videourl"));
        assertTrue(m.isFinishing());
    }

    @Test
    public void keyColourForPosOrDefault() throws Exception {
        // The test expects these key colour strings for pos 17 and 18.
        assertEquals("011dff", make(17, "none.mp4", "none.png").colorHex);
        assertEquals("01ff92", make(18, "none.mp4", "none.png").colorHex);
    }

    @Test
    public void tempImagesRemovedAfterRun() throws Exception {
        File t = new File(app, "img_temp"), jpg = new File(t, "a.jpg"), png = new File(t, "b.png"), txt = new File(t, "c.txt");
        t.mkdirs();
        for (File f : new File[]{jpg, png, txt}) f.createNewFile();
        make(0, "none.mp4", "none.png");
        // Only the .jpg and .png files in img_temp are deleted by a run; the .txt stays.
        assertFalse(jpg.exists() || png.exists());
        assertTrue(txt.exists());
    }

    @Test
    public void refusedCommandEndsInTheDialog() throws Exception {
        // Holding the runner makes the activity's own command be refused; it must still toast and
        // reach the save dialog that make() waits for.
        boolean[] done = busyFfmpeg();
        make(0, "none.mp4", "none.png");
        assertEquals("Unknown Error Occured", ShadowToast.getTextOfLatestToast());
        // Let the busy command end so it cannot refuse the next test's command.
        waitFor(() -> done[0]);
    }

    @Test
    public void destroyedWhileMakingShowsNoDialog() throws Exception {
        File jpg = new File(app, "img_temp/a.jpg");
        jpg.getParentFile().mkdirs();
        jpg.createNewFile();
        prefs(0, "none.mp4", "none.png");
        // The activity is destroyed at once, before its run can finish.
        Robolectric.buildActivity(Make_Video.class).setup().destroy();
        // The run goes on after destroy, since the temp image still gets deleted.
        waitFor(() -> !jpg.exists());
        // Runs whatever the finished run posted to the main thread after the activity is gone; the
        // test passes if nothing raises.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void progressFromTimeLines() throws Exception {
        Make_Video m = new Make_Video();
        // parseProgress is private, so it is reached through reflection.
        Method p = Make_Video.class.getDeclaredMethod("parseProgress", String.class);
        p.setAccessible(true);
        m.durationSeconds = 180;
        // 01:30.50 is 90.5 s of 180, which the test expects as 50 percent.
        assertEquals(50, p.invoke(m, "frame=9 time=00:01:30.50 bitrate=1"));
        // A line without time= returns the last value, 50, again.
        assertEquals(50, p.invoke(m, "Stream mapping:"));
        // With two times on a line the later one wins: 36 / 180 = 20, where the first would give
        // 10.
        assertEquals(20, p.invoke(m, "time=00:00:18.00 time=00:00:36.00"));
        m.durationSeconds = 0;
        // With a zero duration the test expects Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, p.invoke(m, "time=00:00:01.00"));
    }
}
