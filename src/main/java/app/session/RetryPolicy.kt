package app.session

/**
 * Shared retry timing; all delays here are in milliseconds.
 */
object RetryPolicy {
    /** The first retry delay in ms (RequestRunnable.retryDelayMillis). */
    const val FIRST_RETRY_DELAY_MILLIS = 500
}
