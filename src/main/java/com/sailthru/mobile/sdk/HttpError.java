package com.sailthru.mobile.sdk;

/**
 * A failed SDK request as the caller's error handler receives it: its HTTP status, and for a local failure its cause.
 */
public class HttpError extends Error {
    private final int mStatusCode;

    public HttpError(int statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public HttpError(int statusCode, Throwable cause) {
        super(cause);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
