// Stand-in for com.google.android.gms.ads.LoadAdError: the error a failed load reports (here
// always code 3, no fill). The app reads nothing from it.
package com.google.android.gms.ads;

public class LoadAdError {
    public LoadAdError(int code, String message) {
    }
}
