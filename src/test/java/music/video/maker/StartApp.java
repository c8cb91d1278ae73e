package music.video.maker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import audio.AudioSelection;
import com.facebook.drawee.drawable.FadeDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import music.video.maker.FirstPackage.GalleryActivity;
import music.video.maker.myalbum.AlbumTab;
import music.video.maker.myalbum.MusicVideoListFragment;
import music.video.maker.myalbum.VideoListFragment;
import music.video.maker.setimage.MaskImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import templateserver.TemplateServer;

/**
 * The app's start on its host here (Robolectric), against the template server stand-in: the
 * launcher GalleryActivity opens, what it shows is printed and the screen is written to
 * target/gallery.png (StartApp#start). StartApp#walk then takes the app through its jobs as a
 * person would: exit sheet, download, photo under the mask, making, playing, new music, album.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Starts the server stand-in once and points the JVM's HTTP proxy at it. */
    static TemplateServer server() throws Exception {
        TemplateServer server = TemplateServer.start(new File("target/templates"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Runs the main looper, its clock too, until done holds, or 60 s pass. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 100 ms make the 60 s limit; on timeout the loop just returns without
        // failing, so a condition that never held shows up in the caller's next step.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            // The real sleep lets worker threads such as downloads and ffmpeg runs progress;
            // idleFor then moves the looper clock 100 ms and runs whatever fell due, including
            // their posts.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until the gallery's list has rows. */
    static RecyclerView waitForTemplates(GalleryActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recVideo);
        // getChildCount counts laid-out rows only, so this holds once the adapter is set and a
        // first row is bound.
        until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** Whether a gallery row's preview holds its image: the hierarchy's actual-image layer is on. */
    public static boolean previewShown(View row) {
        SimpleDraweeView preview = row.findViewById(R.id.imgView);
        // Index 2 is the actual-image layer in Fresco's default hierarchy (background 0,
        // placeholder 1); isLayerOn turns true as soon as the image is set, before its fade-in
        // ends.
        return ((FadeDrawable) preview.getHierarchy().getTopLevelDrawable().getCurrent()).isLayerOn(2);
    }

    /** Draws the screen, moves the clock on a second so fade-ins end, and draws it again. */
    static void shot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // A zero width or height, as before the window is laid out, makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // This first draw starts the fades, because a FadeDrawable takes its start time when it is
        // drawn; without it the one-second looper step would leave them unfinished.
        screen.draw(new android.graphics.Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            // PNG is lossless, so the quality of 100 is ignored; the target folder must exist, or
            // FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/" + name);
    }

    /** Opens, as the system would, the activity of that type which from started. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so intents for other activities
        // are dropped while polling; if the limit passes first, started[0] holds null or another
        // activity's intent.
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        Intent intent = started[0];
        System.out.println("Opens " + intent.getComponent().getShortClassName());
        // setup() runs create, start, postCreate, resume and visible, so the activity's views are
        // attached before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs ffmpeg from PATH as "ffmpeg -y -v error", then the given arguments, then target/<name>;
     * it waits for the run and returns that file. The exit code is not read, so after a failed run
     * the file may be missing.
     */
    static File ffmpeg(String name, String... input) throws Exception {
        File out = new File("target", name).getAbsoluteFile();
        // Four fixed words, then the inputs, then the output: photo.png's 6 inputs give 11 slots,
        // with the output in cmd[10].
        String[] cmd = new String[input.length + 5];
        System.arraycopy(new String[]{"ffmpeg", "-y", "-v", "error"}, 0, cmd, 0, 4);
        System.arraycopy(input, 0, cmd, 4, input.length);
        cmd[cmd.length - 1] = out.getPath();
        new ProcessBuilder(cmd).inheritIO().start().waitFor();
        return out;
    }

    /**
     * Every visible row's preview is awaited before the shot, so the screenshot shows images
     * rather than placeholders.
     */
    @Test
    public void start() throws Exception {
        TemplateServer server = server();
        try {
            GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
            RecyclerView list = waitForTemplates(activity);
            System.out.println("Gallery shows " + GalleryActivity.gifItems.size() + " templates:");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                until(() -> previewShown(row));
                // Child index and adapter position differ once the list has scrolled; gifItems is
                // indexed by adapter position.
                int position = list.getChildAdapterPosition(row);
                TextView button = row.findViewById(R.id.btnDownload);
                System.out.println("  " + GalleryActivity.gifItems.get(position).getPath() + "  [" + button.getText() + "]");
            }
            shot(activity, "gallery.png");
        } finally {
            server.stop();
        }
    }

    @Test
    public void walk() throws Exception {
        TemplateServer server = server();
        try {
            // Every data source the media player shadow sees reports 2000 ms and prepares with no
            // delay.
            ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
            // The photo is one 720x1280 frame of ffmpeg's lavfi test pattern; the song below is a
            // 6 s, 440 Hz sine.
            File photo = ffmpeg("photo.png", "-f", "lavfi", "-i", "testsrc=size=720x1280", "-frames:v", "1");
            File song = ffmpeg("song.wav", "-f", "lavfi", "-i", "sine=f=440:duration=6");
            GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
            RecyclerView list = waitForTemplates(gallery);

            gallery.onBackPressed();
            // The latest dialog shown is taken to be the sheet that back opened.
            Dialog sheet = ShadowDialog.getLatestDialog();
            RecyclerView services = sheet.findViewById(R.id.recService);
            until(() -> services.getChildCount() > 0);
            for (int i = 0; i < services.getChildCount(); i++) {
                System.out.println("Exit sheet service: " + ((TextView) services.getChildAt(i).findViewById(R.id.txtName)).getText());
            }
            sheet.findViewById(R.id.btnNo).performClick();

            // Row 0 exists because waitForTemplates waited for bound rows and nothing has scrolled
            // the list; otherwise findViewHolderForAdapterPosition would give null.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDownload).performClick();
            DownloadManager manager = (DownloadManager) gallery.getSystemService("download");
            // The shadow manager only records requests; the id comes from the gallery's downloadId
            // field, read by reflection.
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(ReflectionHelpers.getField(gallery, "downloadId")));
            File clip = new File(request.getDestination().getPath());
            // The host does the system's part: it fetches the URI through the proxy and writes the
            // destination, replacing any file left from an earlier run. Only after that is the
            // request marked successful.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            System.out.println("The host downloaded " + request.getUri() + " to " + clip);
            MaskImageActivity mask = next(gallery, MaskImageActivity.class);

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // peek leaves the started intent queued, so getNextStartedActivity can hand that same
            // intent to receiveResult.
            until(() -> shadowOf(mask).peekNextStartedActivity() != null);
            shadowOf(mask).receiveResult(shadowOf(mask).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            ImageView maskImage = mask.findViewById(R.id.maskImg);
            until(() -> maskImage.getWidth() > 0 && ((ImageView) mask.findViewById(R.id.galImg)).getDrawable() != null);
            shot(mask, "mask.png");
            mask.findViewById(R.id.done).performClick();
            Make_Video make = next(mask, Make_Video.class);
            until(() -> make.saveDialog.isShowing());
            System.out.println("Made " + make.outputPath);
            // With -ss placed before -i, ffmpeg seeks the input to 1 s, and one frame is written.
            ffmpeg("made.png", "-ss", "1", "-i", make.outputPath, "-frames:v", "1");
            System.out.println("Its frame at 1 s written to target/made.png");

            make.watchButton.performClick();
            Video_Player player = next(make, Video_Player.class);
            VideoView video = player.findViewById(R.id.video_view);
            System.out.println("Plays " + shadowOf(video).getVideoPath());
            player.findViewById(R.id.btn_music).performClick();
            // The intent is kept before next takes it off the queue, because receiveResult looks
            // up the request code by this very intent.
            Intent cutterIntent = shadowOf(player).peekNextStartedActivity();
            AudioCutterClass cutter = next(player, AudioCutterClass.class);
            shadowOf(cutter).receiveResult(shadowOf(cutter).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
            until(() -> cutter.endPos > 0);
            cutter.findViewById(R.id.done).performClick();
            until(cutter::isFinishing);
            System.out.println("Cut " + AudioSelection.selected.path);
            // The result is given by hand because Robolectric doesn't pass a finished activity's
            // result to the activity that started it.
            shadowOf(player).receiveResult(cutterIntent, Activity.RESULT_OK, new Intent());
            until(() -> player.findViewById(R.id.btn_music).getVisibility() == View.GONE);
            System.out.println("Plays with the new music " + shadowOf(video).getVideoPath());

            gallery.findViewById(R.id.imgAlbum).performClick();
            next(gallery, AlbumTab.class);
            System.out.println("Album, videos: " + VideoListFragment.videoFiles);
            System.out.println("Album, music videos: " + MusicVideoListFragment.videoFiles);
        } finally {
            server.stop();
        }
    }
}
