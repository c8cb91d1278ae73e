// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): global ad settings.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    static final List<String> testDevices = new ArrayList<>();
    static boolean testFill;

    public static void addTestDevice(String deviceHash) {
        // The hashes are only stored; in the SDK, listed devices get test ads.
        testDevices.add(deviceHash);
    }

    /** Test hook: when true, loads started afterwards deliver a test ad instead of "no fill". */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }
}
