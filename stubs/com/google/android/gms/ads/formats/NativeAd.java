// Stand-in for com.google.android.gms.ads.formats.NativeAd: no native ad ever loads here, so no
// instance exists.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
