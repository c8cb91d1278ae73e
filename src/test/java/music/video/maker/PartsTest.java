/*
 * Robolectric unit tests that build smaller view and storage pieces directly against the test
 * Application, rather than through a whole screen. Each piece is driven with synthetic touch and
 * key events, a dynamic-proxy listener or a shadow DownloadManager whose status is set by hand.
 * Assertions then read back callbacks, view state and the drawables inflated from XML. Together
 * the tests pin PrefsStore defaults and null handling, MarkerView acceleration, InternalDownload's
 * single completion report, and the styled button bound by PagerAdapter.
 */
package music.video.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import music.video.maker.FirstPackage.GalleryActivity;
import music.video.maker.FirstPackage.PagerAdapter;
import music.video.maker.soundfile.MarkerView;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void prefsStoreDefaultsAndNulls() {
        PrefsStore p = new PrefsStore(app);
        // Missing keys read as 0 and the empty string.
        assertEquals(0, p.getInt("n"));
        assertEquals("", p.getString("s"));
        for (ThrowingRunnable r : new ThrowingRunnable[] {() -> p.putInt(null, 1),
                () -> p.putString(null, "v"), () -> p.putString("s", null)}) {
            // A null key or value must throw rather than be stored.
            assertThrows(NullPointerException.class, r);
        }
        // The failed puts must leave the default shared preferences empty.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        p.putInt("n", 7);
        p.putString("s", "v");
        // A fresh PrefsStore sees the values, so they are persisted rather than held per instance.
        assertEquals(7, new PrefsStore(app).getInt("n"));
        assertEquals("v", new PrefsStore(app).getString("s"));
    }

    @Test
    public void markerViewReportsDragKeysAndFocus() {
        List<String> log = new ArrayList<>();
        MarkerView m = new MarkerView(app, null);
        m.setFocusableInTouchMode(true); // the host is in touch mode
        // The proxy logs each listener call by method name, followed by the second argument when
        // there is more than one, e.g. markerDragStarted10.0.
        m.setListener((MarkerView.MarkerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MarkerView.MarkerListener.class},
                (o, method, a) -> log.add(method.getName() + (a != null && a.length > 1 ? a[1] : ""))));
        m.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        m.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 30, 5, 0));
        m.onTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 30, 5, 0));
        // Touching focuses the marker first; the drag then reports the down and move x positions.
        assertEquals(List.of("markerFocused", "markerDragStarted10.0", "markerDragged30.0", "markerReleased"), log);
        log.clear();
        StringBuilder steps = new StringBuilder();
        // Sixteen presses of a held right key move by 1 five times, 2 ten times, then 3, so the
        // step grows the longer the key is held.
        for (int i = 0; i < 16; i++) {
            m.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            steps.append(log.remove(0).replace("markerMovedRight", ""));
        }
        assertEquals("1111122222222223", steps.toString());
        // Releasing the key resets the speed, so the next left press moves by 1.
        m.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        m.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        m.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        // An unhandled key returns false.
        assertFalse(m.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(List.of("onKeyReleased", "markerMovedLeft1", "markerClicked"), log);
    }

    @Test
    public void internalDownloadColoursProgressAndOneFinalReport() throws Exception {
        // Inflated from wait_dialog so the three colours come from the layout's attributes.
        InternalDownload d = LayoutInflater.from(app).inflate(R.layout.wait_dialog, null).findViewById(R.id.inter_download);
        assertEquals(0xFF1E88E5, d.getDownloadedSizeColor());
        assertEquals(0xFF43A047, d.getPercentageColor());
        assertEquals(0xFFE53935, d.getTotalSizeColor());
        DownloadManager dm = (DownloadManager) app.getSystemService("download");
        // The test sets this request's status by hand through its shadow.
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/c.mp4")));
        ShadowDownloadManager.ShadowRequest r = Shadow.extract(shadowOf(dm).getRequest(id));
        r.setStatus(DownloadManager.STATUS_RUNNING);
        // done[0] counts success reports and done[1] failure reports.
        int[] done = new int[2];
        d.startDownload(id, new InternalDownload.DownloadCallback() {
            public void onDownloadSucceeded() { done[0]++; }
            public void onDownloadFailed(int reason) { done[1]++; }
        });
        TextView per = d.findViewById(R.id.txtPer);
        // Poll up to 50 rounds until the percent text appears; with no bytes reported it reads 0%.
        for (int i = 0; i < 50 && !per.getText().toString().endsWith("%"); i++) idle();
        assertEquals("Applying..  0%", per.getText().toString());
        assertEquals(View.VISIBLE, d.getVisibility());
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Give the polling time to see the new status before running the main looper.
        Thread.sleep(500);
        idle();
        // Exactly one success report, however many times the status is polled.
        assertArrayEquals(new int[] {1, 0}, done);
        assertEquals(View.GONE, d.getVisibility());
    }

    /**
     * Sleeps so background threads run, then runs all main-looper tasks already due without moving
     * its clock.
     */
    static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void materialButtonBackgroundFromXmlAndPagerFill() {
        GalleryActivity g = AdsTest.start(GalleryActivity.class);
        GalleryActivity.videoItems.clear();
        GalleryActivity.videoItems.add(new MusicTrack("http://127.0.0.1/t/none.mp4", true));
        // One track, so position 0 can be bound.
        PagerAdapter a = new PagerAdapter(g, GalleryActivity.videoItems, null);
        PagerAdapter.PagerViewHolder h = (PagerAdapter.PagerViewHolder) a.onCreateViewHolder(g.findViewById(R.id.recVideo), 0);
        a.onBindViewHolder(h, 0);
        TextView b = h.itemView.findViewById(R.id.btnDownload);
        RippleDrawable ripple = (RippleDrawable) b.getBackground();
        // Background nesting: a RippleDrawable over an InsetDrawable over a LayerDrawable whose
        // first layer is the fill and second the stroke.
        LayerDrawable layers = (LayerDrawable) ((InsetDrawable) ripple.getDrawable(0)).getDrawable();
        GradientDrawable fill = (GradientDrawable) layers.getDrawable(0);
        ShadowGradientDrawable stroke = Shadow.extract(layers.getDrawable(1));
        assertEquals("DOWNLOAD", b.getText().toString());
        assertEquals(0xFFD81B60, fill.getColor().getDefaultColor());
        assertEquals(0xFFFFFFFF, stroke.getStrokeColorStateList().getDefaultColor());
        // Stroke width is 2 dp converted with the screen density and rounded.
        assertEquals(Math.round(2 * app.getResources().getDisplayMetrics().density), stroke.getStrokeWidth());
        // The ripple colour has no getter here, so it is read from the drawable's private state.
        ColorStateList rc = ReflectionHelpers.getField(ReflectionHelpers.getField(ripple, "mState"), "mColor");
        assertEquals(0xFFFFFFFF, rc.getDefaultColor()); // #80FFFFFF, alpha doubled for the framework ripple
    }
}
