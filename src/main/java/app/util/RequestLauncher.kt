/*
 * Launches named coroutines that send a RequestRunnable through SailthruMobileCore.sendRequest and
 * pass the Result to optional success or error callbacks. launchRetrying sends the request again
 * after each failure, waiting a jittered delay that grows each time, until two minutes have passed
 * since startNanos. launchRequest sends only once, after an optional wait. RequestLauncher first
 * writes a retry delay into the runnable, which the retry loop then reads and updates on every
 * pass.
 */
package app.util

import android.util.Log
import app.session.BuildConfig
import app.session.RequestRunnable
import app.session.SailthruMobileCore
import com.sailthru.mobile.sdk.HttpError
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun <T> CoroutineScope.launchRetrying(
    coroutineName: String,
    requestRunnable: RequestRunnable<T>,
    successCallback: SuccessCallback<T>?,
    errorCallback: ErrorCallback?
): Job {
    val job = launch(CoroutineName(coroutineName)) {
        if (BuildConfig.DEBUG) {
            Log.d("SailthruMobile", "Running Coroutine: " + coroutineContext[CoroutineName] + "   Runnable: " + requestRunnable::class.simpleName)
        }

        suspend fun send(): Result<T> = SailthruMobileCore.getAnInstance().sendRequest(requestRunnable)

        suspend fun dispatch(result: Result<T>) {
            if (result.isSuccess) successCallback?.onSuccess(result.getOrThrow())
            result.exceptionOrNull()?.let { errorCallback?.onError(it as HttpError) }
        }

        // The first attempt goes out at once, and only retries wait.
        var result = send()

        while (true) {
            // Jittered backoff; gives up once two minutes have passed since the request started.
            val elapsed = (System.nanoTime() - requestRunnable.startNanos) / 1000000
            // Past the deadline the loop exits and the last result is dispatched, whether it
            // succeeded or failed.
            val delayMillis = if (elapsed > 120000) {
                -1L
            } else {
                val retryDelay = requestRunnable.retryDelayMillis.toDouble()
                // The range works out to retryDelay + 1, so the wait falls between half and one
                // and a half times the delay. For a delay of 1000, range is 1001 and the wait is
                // 500 to 1500 ms.
                val range = ((retryDelay * 0.5) + retryDelay) - (retryDelay - (retryDelay * 0.5)) + 1
                // The stored delay grows by 1.5 times on every pass, even when the result has
                // already succeeded. For example 1000 becomes 1500, then 2250. Once the delay
                // reaches 40000 or more, it stays at 60000.
                requestRunnable.retryDelayMillis = if (retryDelay >= 40000.0) 60000 else (retryDelay * 1.5).toInt()
                (range * Math.random() + (retryDelay - (retryDelay * 0.5))).toInt().toLong()
            }

            if (delayMillis == -1L) break
            if (result.isFailure) {
                kotlinx.coroutines.delay(delayMillis)
                result = send()
                continue
            }

            break
        }
        // Exactly one callback runs per launch, for the final result only.
        dispatch(result)
    }

    return job
}

internal fun <T> CoroutineScope.launchRequest(
    coroutineName: String,
    requestRunnable: RequestRunnable<T>,
    delaySeconds: Long = -1L,
    successCallback: SuccessCallback<T>? = null,
    errorCallback: ErrorCallback? = null
): Job {
    val job = launch(CoroutineName(coroutineName)) {
        if (BuildConfig.DEBUG) {
            Log.d("SailthruMobile", "Running Coroutine: " + coroutineContext[CoroutineName].toString() + "   Runnable: " + requestRunnable::class.simpleName)
        }
        // The default of -1, or any value of zero or less, skips the wait and sends immediately.
        if (delaySeconds > 0) { delay(delaySeconds * 1000) }
        val result = SailthruMobileCore.getAnInstance().sendRequest(requestRunnable)
        if (BuildConfig.DEBUG) {
            Log.d(
                "SailthruMobile",
                "Running Coroutine: " + coroutineContext[CoroutineName].toString() + "   Result: " + result.toString()
            )
        }
        val error = result.exceptionOrNull()
        if (error == null) {
            successCallback?.onSuccess(result.getOrThrow())
        } else {
            errorCallback?.onError(error as HttpError)
        }
    }
    return job
}

internal object RequestLauncher {
    /**
     * The retryDelayMillis default is the runnable's own current value, so writing it back changes
     * nothing unless a value is given. Either way, the runnable passed in is modified.
     */
    fun <T> launchRetrying(
        scope: CoroutineScope,
        key: String,
        work: RequestRunnable<T>,
        onSuccess: SuccessCallback<T>?,
        onError: ErrorCallback? = null,
        retryDelayMillis: Int = work.retryDelayMillis
    ): Job = scope.launchRetrying(key, work.also { it.retryDelayMillis = retryDelayMillis }, onSuccess, onError)
}
