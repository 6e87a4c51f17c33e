/*
 * Called with the Context, the payload Bundle, the tapped action's title and category, and its
 * foreground or background state.
 */
package com.sailthru.mobile.sdk.interfaces

import android.content.Context
import android.os.Bundle
import com.sailthru.mobile.sdk.enums.NotificationActionState

fun interface NotificationActionTappedListener {
    fun onNotificationActionTapped(
        context: Context,
        bundle: Bundle,
        title: String,
        category: String,
        actionState: NotificationActionState
    )
}
