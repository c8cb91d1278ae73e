// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a load error.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
