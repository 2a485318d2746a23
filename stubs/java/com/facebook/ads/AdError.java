package com.facebook.ads;

/** Stand-in for the Audience Network SDK's AdError: an error code and message. */
public class AdError {

    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int INVALID_PLACEMENT_ERROR_CODE = 1002;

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
