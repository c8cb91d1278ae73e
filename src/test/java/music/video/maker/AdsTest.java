/*
 * Robolectric checks of how the ad slots on the gallery, album and video-making screens behave
 * when the ad SDKs return nothing and when they return test ads. Fill is switched on through the
 * static test-fill flags on AdSettings and AdRequest, and the After method turns both off again.
 * start reports no active network, sets up the activity and drains the main looper before anything
 * is asserted. makeVideo produces a real output through MakeVideoTest, and assertPlayer checks the
 * hand-off to Video_Player that follows.
 */
package music.video.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import music.video.maker.FirstPackage.GalleryActivity;
import music.video.maker.myalbum.AlbumTab;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import templateserver.TemplateServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @After
    public void reset() {
        // The fill flags are static, so turning them off after each test stops one test's fill
        // from leaking into the next.
        AdSettings.setTestFill(false);
        AdRequest.setTestFill(false);
    }

    static <T extends Activity> T start(Class<T> c) {
        // Every activity started here starts with no active network reported.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService("connectivity")).setActiveNetworkInfo(null);
        T a = Robolectric.setupActivity(c);
        // Runs work posted to the main thread during setup, so the assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static ViewGroup group(Activity a, int id) {
        return a.findViewById(id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void noFillHidesNativeSlotAndBannerWaitsForFill() {
        for (Class<? extends Activity> c : List.of(GalleryActivity.class, AlbumTab.class)) {
            Activity a = start(c);
            assertEquals(View.GONE, a.findViewById(R.id.native_ad_container).getVisibility());
            assertEquals(0, group(a, R.id.g_banner).getChildCount());
        }
        // With only the banner filled, the native slot stays hidden and the banner slot's first
        // child is an AdView.
        AdRequest.setTestFill(true);
        Activity a = start(GalleryActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.native_ad_container).getVisibility());
        assertTrue(group(a, R.id.g_banner).getChildAt(0) instanceof AdView);
    }

    @Test
    public void fillShowsNativeBannerRows() {
        // With native fill, each screen shows exactly one banner-style row bound to the test ad's
        // title, social context and call to action.
        AdSettings.setTestFill(true);
        for (Class<? extends Activity> c : List.of(GalleryActivity.class, AlbumTab.class)) {
            Activity a = start(c);
            assertEquals(View.VISIBLE, a.findViewById(R.id.native_ad_container).getVisibility());
            ViewGroup box = group(a, R.id.native_banner_ad_container);
            assertEquals(1, box.getChildCount());
            View row = box.getChildAt(0);
            assertEquals("Test advertiser", text(row, R.id.native_ad_title));
            assertEquals("Test social context", text(row, R.id.native_ad_social_context));
            assertEquals("Install", text(row, R.id.native_ad_call_to_action));
        }
    }

    Make_Video makeVideo() throws Exception {
        // Only the start is needed here; the server is stopped at once.
        TemplateServer.start(new File("target/templates")).stop();
        String clip = new File("target/templates/clip01.mp4").getAbsolutePath();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A small 36x64 PNG serves as the one image the video is made from.
            Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tells the shadow media player that the clip lasts 2000 ms, so duration queries on it
        // succeed under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Make_Video m = MakeVideoTest.make(0, clip, png.getPath());
        // The video must exist with content, and the save dialog must be the dialog most recently
        // shown.
        assertTrue(new File(m.outputPath).length() > 0);
        assertSame(m.saveDialog, ShadowDialog.getLatestDialog());
        return m;
    }

    static void assertPlayer(Make_Video m) {
        // The player must be started with the output path as its videourl extra, and Make_Video
        // must be finishing.
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Video_Player.class.getName(), i.getComponent().getClassName());
        assertEquals(m.outputPath, i.getStringExtra("videourl"));
        assertTrue(m.isFinishing());
    }

    @Test
    public void makeVideoNoFillWatchOpensPlayerAtOnce() throws Exception {
        Make_Video m = makeVideo();
        assertEquals(View.GONE, m.findViewById(R.id.native_ad).getVisibility());
        assertEquals(0, group(m, R.id.g_banner).getChildCount());
        m.saveDialog.findViewById(R.id.btnWatch).performClick();
        assertPlayer(m);
    }

    @Test
    public void makeVideoFillShowsNativeAdAndInterstitialLeadsToPlayer() throws Exception {
        // With fill, Watch first shows an interstitial dialog. The player starts only after that
        // dialog is dismissed and the looper has run.
        AdSettings.setTestFill(true);
        Make_Video m = makeVideo();
        View unit = group(m, R.id.native_ad_container).getChildAt(0);
        assertEquals(View.VISIBLE, m.findViewById(R.id.native_ad).getVisibility());
        assertEquals(View.VISIBLE, unit.getVisibility());
        assertEquals("Test advertiser", text(unit, R.id.native_ad_title));
        assertEquals("Test ad body text", text(unit, R.id.native_ad_body));
        assertEquals("Install", text(unit, R.id.native_ad_call_to_action));
        m.saveDialog.findViewById(R.id.btnWatch).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotSame(m.saveDialog, ad);
        // While the interstitial is up, no activity has been started yet.
        assertNull(shadowOf(m).getNextStartedActivity());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlayer(m);
    }
}
