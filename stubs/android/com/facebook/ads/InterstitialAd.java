// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a full-screen ad, shown as a plain dialog.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class InterstitialAd extends LoadableAd {
    private final Context context;
    private final String placementId;
    private Dialog dialog;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        // The placement id is kept but never read, so every placement shows the same text dialog;
        // in the SDK the placement id picks which ad unit is served.
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        TextView text = new TextView(context);
        text.setText("Test interstitial ad");
        dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) {
                    ((InterstitialAdListener) listener).onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        dialog.show();
        if (listener != null) {
            ((InterstitialAdListener) listener).onInterstitialDisplayed(this);
        }
        return true;
    }

    /** Drops the listener and closes a dialog still open, without a dismiss callback. */
    public void destroy() {
        listener = null;
        loaded = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
