// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): ad callbacks, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Ad loaded. */
    public void a() {
    }

    /** Load failed; 3 = no fill. */
    public void a(int errorCode) {
    }

    /** Ad opened. */
    public void b() {
    }

    /** Ad closed. */
    public void c() {
    }

    /** User left the app. */
    public void d() {
    }
}
