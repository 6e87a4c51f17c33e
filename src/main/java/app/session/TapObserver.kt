package app.session

import android.os.Bundle
import android.util.Log
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.enums.NotificationActionState
import com.sailthru.mobile.sdk.model.ActionTapped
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
                collect { bundle ->
                    val notificationBundle =
                        NotificationBundle(bundle.second as Bundle)
                    tapState.notificationId.set(notificationBundle.notificationId)
                    val category = notificationBundle.category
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
                collect { bundle ->
                    val actionTapped = bundle.third as ActionTapped
                    if (actionTapped.actionState == NotificationActionState.ACTION_STATE_FOREGROUND) {
                        tapState.notificationId.set(
                            NotificationBundle(bundle.second as Bundle).notificationId
                        )
                        tapState.notificationCategory.set("${actionTapped.category}&${actionTapped.title}")
                    }
                }
            } ?: Log.d("SailthruMobile", "Action Tapped Flow is null")
        }
    }
}
