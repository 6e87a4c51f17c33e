/*
 * Builds a PendingIntent from a Context and Bundle, or returns null.
 */
package com.sailthru.mobile.sdk

import android.app.PendingIntent
import android.content.Context
import android.os.Bundle

fun interface ContentIntentBuilder {
    fun build(context: Context, bundle: Bundle): PendingIntent?
}
