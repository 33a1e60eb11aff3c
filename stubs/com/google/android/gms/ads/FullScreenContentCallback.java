// Stand-in for com.google.android.gms.ads.FullScreenContentCallback: callbacks of a shown
// full-screen ad. No ad is ever shown here, so they are never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
