// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): loading, common to every ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class LoadableAd implements Ad {
    AdListener listener;
    boolean loaded;

    /** Answers later on the main looper: a test ad if AdSettings.setTestFill(true), else no fill. */
    public void loadAd() {
        // Unlike the SDK, no request is sent: the answer is this flag, read now.
        final boolean fill = AdSettings.testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded(LoadableAd.this);
                } else {
                    listener.onError(LoadableAd.this, AdError.NO_FILL);
                }
            }
        });
    }
}
