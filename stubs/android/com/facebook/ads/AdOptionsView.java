// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the ad choices view.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        // Empty here; the SDK's view shows the AdChoices icon.
        super(context);
    }
}
