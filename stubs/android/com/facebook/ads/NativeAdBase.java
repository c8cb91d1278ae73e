// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): common part of native ads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public abstract class NativeAdBase extends LoadableAd {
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
    View registeredView;

    NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void unregisterView() {
        registeredView = null;
    }

    /**
     * These getters give fixed texts once loaded and null otherwise; the SDK returns the ad's own
     * data.
     */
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
