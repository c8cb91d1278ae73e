package music.video.maker;

import com.facebook.soloader.SoLoader;

/**
 * The host's application: Fresco's SoLoader has no native library folder under Robolectric.
 */
public class TestApp extends MyApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
