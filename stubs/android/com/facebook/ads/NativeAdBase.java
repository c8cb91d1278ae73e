// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): common part of native ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class NativeAdBase implements Ad {
    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {
            if (view != null) {
                view.setTag(tag);
            }
        }
    }

    final Context context;
    final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    View registeredView;

    NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main looper: a test ad if AdSettings.setTestFill(true), else no fill. */
    public void loadAd() {
        final boolean fill = AdSettings.testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded(NativeAdBase.this);
                } else {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void unregisterView() {
        registeredView = null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdvertiserName() {
        return loaded ? "Test advertiser" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Test social context" : null;
    }

    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Test ad body text" : null;
    }
}
