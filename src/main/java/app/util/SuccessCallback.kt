/*
 * Single-method callback, usable as a lambda, that receives a typed response through a suspending
 * call.
 */
package app.util

fun interface SuccessCallback<T> {
    suspend fun onSuccess(response: T)
}
