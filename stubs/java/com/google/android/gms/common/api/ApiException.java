package com.google.android.gms.common.api;

/** Stand-in for Play services' ApiException: a failed call with its status code (12501 = sign-in cancelled). */
public class ApiException extends Exception {

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
