/*
 * Runs startup initialisation and Fresco, then creates the PrefsStore that Make_Video reads
 * through the static preferences field.
 */
package music.video.maker;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import startup.AppInitializer;

public class MyApp extends Application {

    public static PrefsStore preferences;
    @Override
    public void onCreate() {
        super.onCreate();

        AppInitializer.init(this);
        Fresco.initialize(this);

        preferences = new PrefsStore(this);
    }
}
