/*
 * Builds the ad request that the ad loaders share. Each request marks a fixed set of devices as
 * test devices, so those devices get test ads from the ad library.
 */
package com.valrebex.lock.book.password.secret.privacy;

import com.google.android.gms.ads.AdRequest;

public class AdsHelper {
    /**
     * Every call builds a new request from a new builder, so the builder is never reused between
     * callers.
     */
    public static AdRequest getRequestId() {
        return new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"
        ).addTestDevice("0CD6744992843B2BC31951D024C40F09"
        ).addTestDevice("03A34AA735FEB046C38DB9C1E02474D5"
        ).addTestDevice("248F8B87565883DCF11ABEEAA0491CB3"
        ).addTestDevice("386E055990B804241985DB55BF7979F7"
        ).addTestDevice("41D06DEF3461D97026691DF88B30C670"
        ).addTestDevice("5A336D924A7792BD5CC51C6A226CE534"
        ).addTestDevice("FA504B49A1F565D8DC1C48FE05D80029").build();
    }
}
