// Stand-in for com.facebook.ads.AdSettings: test devices are accepted and ignored (no ad is served).
package com.facebook.ads;

public final class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
