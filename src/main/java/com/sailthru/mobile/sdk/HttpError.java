package com.sailthru.mobile.sdk;

/**
 * A failed SDK request as the caller's error handler receives it: the HTTP status, or -1 for a local failure.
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
