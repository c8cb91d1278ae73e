/*
 * Static helpers that report network state, screen width and whether a file exists, plus one
 * shared mode flag. canShowAd does nothing but defer to the network check.
 */
package music.video.maker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * App-wide checks and the one flag that tells Video_Player how it was opened.
 */
public class AppConfig {

    /**
     * Set by AlbumTab (true) and Make_Video (false). When true, Video_Player closes on Back and
     * hides its music button.
     */
    public static boolean enabled = false;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network are both treated as offline rather
        // than as errors.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Activity activity) {
        // Returns the width of the activity's current display metrics in pixels, not in dp.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * An ad is only shown while the device is online.
     */
    public static boolean canShowAd(Context context) {
        return isNetworkAvailable(context);
    }
}
