/*
 * Single-method callback, usable as a lambda, that receives an HttpError through a suspending
 * call.
 */
package app.util

import com.sailthru.mobile.sdk.HttpError

fun interface ErrorCallback {
    suspend fun onError(error: HttpError)
}
