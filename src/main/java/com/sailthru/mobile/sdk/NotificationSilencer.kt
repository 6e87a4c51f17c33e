/*
 * Answers, for a Context and payload Bundle, whether it is silent.
 */
package com.sailthru.mobile.sdk

import android.content.Context
import android.os.Bundle

fun interface NotificationSilencer {
    fun isSilent(context: Context, bundle: Bundle): Boolean
}
