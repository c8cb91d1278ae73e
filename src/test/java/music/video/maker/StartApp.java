package music.video.maker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import music.video.maker.FirstPackage.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import templateserver.TemplateServer;

/**
 * The app's start on its host here (Robolectric), against the template server stand-in: the
 * launcher GalleryActivity opens, what it shows is printed and the screen is written to
 * target/gallery.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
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

    /** Runs the main looper until the gallery's list has rows, or 30 s pass. */
    static RecyclerView waitForTemplates(GalleryActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recVideo);
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void start() throws Exception {
        TemplateServer server = server();
        try {
            GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
            RecyclerView list = waitForTemplates(activity);
            System.out.println("Gallery shows " + GalleryActivity.gifItems.size() + " templates:");
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                int position = list.getChildAdapterPosition(row);
                TextView button = row.findViewById(R.id.btnDownload);
                System.out.println("  " + GalleryActivity.gifItems.get(position).getPath() + "  [" + button.getText() + "]");
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/gallery.png");
        } finally {
            server.stop();
        }
    }
}
