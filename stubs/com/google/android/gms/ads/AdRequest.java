// Stand-in for com.google.android.gms.ads.AdRequest: a request that carries nothing, since no ad
// is ever served here.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
