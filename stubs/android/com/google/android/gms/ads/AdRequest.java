// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): an ad request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static boolean testFill;

    private AdRequest() {
    }

    /** Test hook: when true, loads started afterwards deliver a test ad instead of "no fill". */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /** Answers later on the main looper through the loader's current listener. */
    static void answer(final Loader loader) {
        // Unlike the SDK, no request is sent: the answer is this flag as it stands when loadAd is
        // called.
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loader.loaded(fill);
            }
        });
    }

    /** The listener's loaded or no-fill callback. */
    static void deliver(AdListener listener, boolean fill) {
        if (listener == null) {
            return;
        }
        if (fill) {
            listener.a();
        } else {
            listener.a(ERROR_CODE_NO_FILL);
        }
    }

    interface Loader {
        void loaded(boolean fill);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }

        public AdRequest a() {
            return build();
        }
    }
}
