// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements AdRequest.Loader {
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The size and unit ID go unchecked; the SDK throws IllegalStateException when either is
     * missing.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answer(this);
    }

    @Override
    public void loaded(boolean fill) {
        AdRequest.deliver(listener, fill);
    }
}
