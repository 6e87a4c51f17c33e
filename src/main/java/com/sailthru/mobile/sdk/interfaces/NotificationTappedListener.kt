/*
 * A callback that receives the Context and payload Bundle of a tapped notification.
 */
package com.sailthru.mobile.sdk.interfaces

import android.content.Context
import android.os.Bundle

fun interface NotificationTappedListener {
    fun onNotificationTapped(context: Context, bundle: Bundle)
}
