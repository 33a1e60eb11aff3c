// Stand-in helper for the AdMob SDK (com.google.android.gms.ads): no ad ever fills here. Load
// failures are reported later on the main looper, as a network answer would be.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    // AdRequest.ERROR_CODE_NO_FILL of the real SDK.
    static final int ERROR_CODE_NO_FILL = 3;
    // Delay of the "no fill" answer. Callers retry from their failure callbacks, so the answer
    // must not come at once.
    static final long ANSWER_DELAY_MS = 1000;

    private NoFill() {
    }

    static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, ANSWER_DELAY_MS);
    }
}
