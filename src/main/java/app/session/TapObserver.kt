/*
 * Launches two collectors in the given scope, one for plain notification taps and one for action
 * taps, both read from the core's intentHandler. Each tap writes a notification id and a derived
 * category into the shared TapState, replacing whatever the previous tap stored. If intentHandler
 * or its flow is null when a coroutine starts, that collector only logs and ends, so run must
 * follow the intentHandler's creation.
 */
package app.session

import android.util.Log
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.enums.NotificationActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Listens to notification taps and foreground action taps and records the id and category
 * of the tapped notification in the tap state.
 */
class TapObserver(private val tapState: TapState) {

    fun run(scope: CoroutineScope): Unit = scope.run {
        launch {
            SailthruMobileCore.asInstance().intentHandler?.tapFlow?.run {
                collect { tap ->
                    val notificationBundle =
                        NotificationBundle(tap.second)
                    // The bundle is built from the second element of the tap pair.
                    tapState.notificationId.set(notificationBundle.notificationId)
                    val category = notificationBundle.category
                    // A category "promo" becomes "promo&notification_tapped"; a missing category
                    // yields just "notification_tapped".
                    val newCategory = when (category != null) {
                        true -> "$category&notification_tapped"
                        else -> "notification_tapped"
                    }
                    tapState.notificationCategory.set(newCategory)
                }
            } ?: Log.d("SailthruMobile", "Tapped Flow is null")
        }

        launch {
            SailthruMobileCore.asInstance().intentHandler?.actionTapFlow?.run {
                collect { tap ->
                    val actionTapped = tap.third
                    // Only foreground actions are recorded; other action states leave the previous
                    // id and category in place. A category "c" with title "Open" is stored as
                    // "c&Open".
                    if (actionTapped.actionState == NotificationActionState.ACTION_STATE_FOREGROUND) {
                        tapState.notificationId.set(
                            NotificationBundle(tap.second).notificationId
                        )
                        tapState.notificationCategory.set("${actionTapped.category}&${actionTapped.title}")
                    }
                }
            } ?: Log.d("SailthruMobile", "Action Tapped Flow is null")
        }
    }
}
