package app.session

object RetryPolicy {
    /** The first retry delay in ms (RequestRunnable.maxAttempts). */
    const val maxAttempts = 500
}
