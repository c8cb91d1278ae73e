// Stand-in for the ad SDKs' start-up call: records that it ran, nothing else.
package startup;

import android.content.Context;

public final class AppInitializer {
    static boolean initialized;

    private AppInitializer() {
    }

    public static void init(Context context) {
        initialized = true;
    }
}
