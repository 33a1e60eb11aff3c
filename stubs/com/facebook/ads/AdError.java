// Stand-in for com.facebook.ads.AdError: the error reported to onError.
package com.facebook.ads;

public class AdError {
    // NO_FILL_ERROR_CODE of the real SDK.
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
