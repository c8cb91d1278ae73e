/*
 * GalleryActivity checks run against a local template server. HTTP proxy properties route the
 * activity's plain HTTP requests to that server whatever host they name. setUp starts the server
 * and points the proxy at it, and tearDown stops it, empties the clip folder and restores the
 * password. Downloads go through the shadow DownloadManager, and a test changes the status of the
 * queued request to drive progress, success or failure. Since the list and downloads are handled
 * off the main thread, waitFor and settle sleep in 100 ms steps and drain the main looper between
 * checks.
 */
package music.video.maker.FirstPackage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import music.video.maker.*;
import music.video.maker.setimage.MaskImageActivity;
import music.video.maker.soundfile.ApiCredentials;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import templateserver.TemplateServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Prefix that the listed clips' download and gif addresses are expected to start with.
     */
    static final String URL = "http://api.example/musicvideocreator/templates/";
    TemplateServer server;
    GalleryActivity a;
    File temp;

    @Before
    public void setUp() throws Exception {
        // The server serves from target/templates; proxy sends requests to its port.
        server = TemplateServer.start(new File("target/templates"));
        proxy(server.port());
        // Folder where the activity looks for clips already downloaded and where new downloads are
        // placed.
        temp = new File(Environment.getExternalStorageDirectory(), "..." + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/video_temp");
    }

    @After
    public void tearDown() {
        server.stop();
        // the next test may be handed this test's storage folder (see setUp's temp): leave no clip in it
        File[] left = temp.listFiles();
        if (left != null) for (File f : left) f.delete();
        // Restores the password that refusedListLeavesPagerEmpty empties.
        ApiCredentials.password = "templates";
    }

    static void proxy(int port) {
        // Standard Java networking properties that send plain HTTP connections through the given
        // local port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    /** Answers every request with body once gate is open; the proxy points at it. */
    static HttpServer serve(String body, CountDownLatch gate, List<String> hits) throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            hits.add(x.getRequestURI().getPath());
            try {
                // The gate lets a test hold the answer until something else has happened, such as
                // the activity being destroyed. An interrupt just lets the answer go out.
                gate.await();
            } catch (InterruptedException e) {
            }
            x.sendResponseHeaders(200, body.length());
            x.getResponseBody().write(body.getBytes());
            x.close();
        });
        s.start();
        // Points the proxy at this server, replacing the one set up in setUp.
        proxy(s.getAddress().getPort());
        return s;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work land for the given tenths of a second. */
    static void settle(int tenths) throws Exception {
        // Fixed wait: 10 tenths is one second, with the main looper drained after every 100 ms.
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        // Polls up to 300 times at 100 ms, about 30 seconds, then asserts, so a condition that is
        // never met fails the test.
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(c.getAsBoolean());
    }

    void start(boolean list) throws Exception {
        a = Robolectric.setupActivity(GalleryActivity.class);
        // When list is true, it waits until the three template rows have been laid out.
        if (list) waitFor(() -> a.videoList.getChildCount() == 3);
    }

    TextView button(int pos) {
        // findViewHolderForAdapterPosition only finds rows that are currently bound, so pos must
        // refer to a visible row.
        return a.videoList.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.btnDownload);
    }

    ShadowDownloadManager.ShadowRequest request() {
        // The private downloadId field, read by reflection, identifies the request the activity
        // queued in the shadow DownloadManager.
        long id = ReflectionHelpers.getField(a, "downloadId");
        return Shadow.extract(shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
    }

    int masks() {
        int n = 0;
        // Drains the queue of started activities and counts those aimed at MaskImageActivity.
        // Since the queue is consumed, each call counts only the starts since the previous call.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) if (new ComponentName(a, MaskImageActivity.class).equals(i.getComponent())) n++;
        return n;
    }

    @Test
    public void appStartsAndListsTemplates() throws Exception {
        // The application object must be an instance of MyApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        start(true);
        // With no clip saved yet, every row offers DOWNLOAD.
        for (int i = 0; i < 3; i++) assertEquals("DOWNLOAD", button(i).getText().toString());
        waitFor(() -> StartApp.previewShown(a.videoList.getChildAt(0)));
    }

    @Test
    public void listLeavesFirstPostOutShowsGifPreviewAndDownloadOrApply() throws Exception {
        // A pre-existing clip02.mp4 in the clip folder makes the second row offer APPLY instead of
        // DOWNLOAD.
        temp.mkdirs();
        new File(temp, "clip02.mp4").createNewFile();
        start(true);
        assertEquals(3, a.videoList.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Each gif address is the prefix, then gifthumb, then the clip's base name with a .gif
            // ending.
            assertEquals(URL + "gifthumb/clip0" + (i + 1) + ".gif", GalleryActivity.gifItems.get(i).getPath());
            assertEquals(i == 1 ? "APPLY" : "DOWNLOAD", button(i).getText().toString());
        }
    }

    @Test
    public void noNetworkToastsAndRequestsNothing() throws Exception {
        // With no active network, the activity shows a toast, never shows its progress dialog and
        // never sets an adapter.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(false);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getShownDialogs().contains(a.progressDialog));
        assertNull(a.videoList.getAdapter());
    }

    @Test
    public void refusedListLeavesPagerEmpty() throws Exception {
        // With an empty password the list request is refused, so no adapter is set and gifItems
        // stays empty once the progress dialog closes.
        ApiCredentials.password = "";
        start(false);
        waitFor(() -> !a.progressDialog.isShowing());
        assertNull(a.videoList.getAdapter());
        assertTrue(GalleryActivity.gifItems.isEmpty());
    }

    @Test
    public void applyOpensMaskAtOnceAndDownloadOpensItOnceWhenDone() throws Exception {
        temp.mkdirs();
        File have = new File(temp, "clip02.mp4");
        have.createNewFile();
        start(true);
        // APPLY on a clip that is already saved opens the mask screen once and stores the row
        // position and the clip path at once.
        button(1).performClick();
        assertEquals(1, masks());
        assertEquals(1, MyApp.preferences.getInt("pos"));
        assertEquals(have.getPath(), MyApp.preferences.getString("video_path"));

        // DOWNLOAD queues the prefix plus the file name into the clip folder. It stores the
        // position and destination before anything arrives, shows the wait dialog and opens no
        // mask yet.
        button(0).performClick();
        ShadowDownloadManager.ShadowRequest r = request();
        File dest = new File(r.getDestination().getPath());
        assertEquals(URL + "clip01.mp4", r.getUri().toString());
        assertEquals(new File(temp, "clip01.mp4"), dest);
        assertEquals(0, MyApp.preferences.getInt("pos"));
        assertEquals(dest.getPath(), MyApp.preferences.getString("video_path"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, masks());

        TextView per = a.downloader.findViewById(R.id.txtPer);
        // 512 of 2048 bytes gives 25%; an unknown total of -1 then shows 0% instead of a division
        // result.
        r.setBytesSoFar(512);
        r.setTotalSize(2048);
        r.setStatus(DownloadManager.STATUS_RUNNING);
        waitFor(() -> per.getText().toString().equals("Applying..  25%"));
        r.setTotalSize(-1);
        waitFor(() -> per.getText().toString().equals("Applying..  0%"));

        // Gives the destination some content before the status turns successful.
        Files.write(dest.toPath(), new byte[]{1});
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Thread.sleep(500);
        // On success the downloader view goes away and the mask screen opens exactly once.
        waitFor(() -> a.downloader.getVisibility() == View.GONE);
        assertEquals(1, masks());
    }

    @Test
    public void failedDownloadClosesTheWaitDialog() throws Exception {
        start(true);
        button(0).performClick();
        // A failed status closes the wait dialog, shows a toast and opens no mask.
        request().setStatus(DownloadManager.STATUS_FAILED);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, masks());
    }

    @Test
    public void destroyedWhileListingDropsTheList() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The gated server holds the list response until the activity has been destroyed. Two
        // seconds then let the late answer arrive, and it must not fill gifItems.
        HttpServer s = serve("{\"data\":{\"posts\":[{\"file_name\":\"a.mp4\"},{\"file_name\":\"b.mp4\"}]}}", gate, new ArrayList<>());
        try {
            Robolectric.buildActivity(GalleryActivity.class).setup().destroy();
            gate.countDown();
            settle(20);
            assertTrue(GalleryActivity.gifItems.isEmpty());
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void exitSheetShowsSixServicesOpensLinkNoClosesYesFinishes() throws Exception {
        start(false);
        // A visible top section means the service list has loaded.
        waitFor(() -> a.topLayout.getVisibility() == View.VISIBLE);
        // Back shows the exit dialog instead of finishing.
        a.onBackPressed();
        idle();
        assertTrue(a.exitDialog.isShowing());
        String[] names = {"One", "Two", "Three", "Four", "Five", "Six"};
        assertEquals(6, a.serviceList.getChildCount());
        for (int i = 0; i < 6; i++) {
            View row = a.serviceList.getChildAt(i);
            assertEquals("App " + names[i], ((TextView) row.findViewById(R.id.txtName)).getText().toString());
            assertTrue(row.findViewById(R.id.imgLogo) instanceof ImageView);
        }
        // Clicking the third row opens its link with ACTION_VIEW.
        a.serviceList.getChildAt(2).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/app3"), view.getData());
        // No closes the sheet and keeps the activity; Yes on a second Back finishes it.
        a.exitDialog.findViewById(R.id.btnNo).performClick();
        assertFalse(a.exitDialog.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        a.exitDialog.findViewById(R.id.btnYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void servicesNotJsonLeaveTopSectionGone() throws Exception {
        List<String> hits = new CopyOnWriteArrayList<>();
        // A gate of zero answers every path at once with a body that is not JSON.
        HttpServer s = serve("not json", new CountDownLatch(0), hits);
        try {
            start(false);
            // Waits for the services request, then allows one more second for it to be handled;
            // the top section must stay hidden.
            waitFor(() -> hits.stream().anyMatch(p -> p.endsWith("musiccreator.php")));
            settle(10);
            assertEquals(View.GONE, a.topLayout.getVisibility());
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void previewAddressAndSixItemCap() {
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).get();
        // parseVideoList is private, so it is called by reflection.
        ArrayList<MusicTrack> v = ReflectionHelpers.callInstanceMethod(g, "parseVideoList",
                ClassParameter.from(String.class, "{\"data\":{\"posts\":[{\"file_name\":\"a/b/c.mp4\"},{\"file_name\":\"c.mp4\"}]}}"));
        // The directory part of file_name is kept and gifthumb is inserted before the base name,
        // so "a/b/c.mp4" becomes "a/b/gifthumb/c.gif". A name with no directory gives
        // "gifthumb/c.gif".
        assertEquals("a/b/gifthumb/c.gif", v.get(0).getPath());
        assertEquals("gifthumb/c.gif", v.get(1).getPath());
        ArrayList<ServiceItem> s = new ArrayList<>(Collections.nCopies(9, new ServiceItem("n", "i", "l")));
        // AdsAdapter shows at most six items: nine items give 6. After subList(5, 9) is cleared,
        // five remain and all five are shown.
        assertEquals(6, new AdsAdapter(g, s, null).getItemCount());
        s.subList(5, 9).clear();
        assertEquals(5, new AdsAdapter(g, s, null).getItemCount());
    }
}
