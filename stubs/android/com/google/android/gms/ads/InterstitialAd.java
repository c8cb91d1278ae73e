// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a full-screen ad, shown as a plain dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public final class InterstitialAd implements AdRequest.Loader {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The unit ID goes unchecked; the SDK throws IllegalStateException when it is not set before
     * loading.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answer(this);
    }

    @Override
    public void loaded(boolean fill) {
        loaded = fill;
        AdRequest.deliver(listener, fill);
    }

    /** Is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Show. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        TextView text = new TextView(context);
        text.setText("Test interstitial ad");
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.c();
                }
            }
        });
        dialog.show();
        if (listener != null) {
            listener.b();
        }
    }
}
