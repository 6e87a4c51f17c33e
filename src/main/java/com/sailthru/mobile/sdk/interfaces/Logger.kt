/*
 * Logging sink with debug, warning and error levels, each tagged.
 */
package com.sailthru.mobile.sdk.interfaces

interface Logger {
    fun d(tag: String, message: String)
    fun w(tag: String, message: String)
    fun e(tag: String, message: String)
}
