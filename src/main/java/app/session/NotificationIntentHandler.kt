/*
 * Receives the broadcasts raised by notification taps and action-button taps and rebuilds the
 * notification from the intent extras. It reports each tap to the registered listeners and to two
 * shared flows, then fires the PendingIntent that PendingIntentFactory builds for it. The flow
 * emission and the listener calls happen while MobileSdk's lock is held, and the lock is released
 * before any PendingIntent is sent. For action taps it also matches the tapped button against the
 * configured category, and it cancels the notification unless the button has remote input.
 */
package app.session

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.interfaces.NotificationActionTappedListener
import com.sailthru.mobile.sdk.interfaces.NotificationTappedListener
import com.sailthru.mobile.sdk.model.ActionTapped
import app.util.ForegroundActionResolver
import app.util.PendingIntentSender
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class NotificationIntentHandler(val context: Context) {

    /**
     * Listeners are called synchronously from handleIntent while the SDK lock is held, and the
     * sets ignore a listener that is registered twice.
     */
    val tappedListeners = HashSet<NotificationTappedListener>()
    val actionListeners = HashSet<NotificationActionTappedListener>()
    /**
     * With five extra slots and DROP_OLDEST, tryEmit never fails: a sixth pending value evicts the
     * oldest for a slow collector, and when there are no collectors the value is not kept.
     */
    var tapFlow = MutableSharedFlow<Pair<Context, Bundle>>(
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    var actionTapFlow = MutableSharedFlow<Triple<Context, Bundle, ActionTapped>>(
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun handleIntent(intent: Intent) {
        // An intent without extras yields no notification, so the tap is ignored entirely.
        val notification = getNotification(intent) ?: return

        when (intent.action) {
            "com.sailthru.mobile.sdk.NOTIFICATION_TAPPED" -> {
                val extras = notification.getBundle()
                try {
                    // The unlock in finally runs even if a listener throws, so the exception
                    // reaches the caller without leaving the lock held.
                    MobileSdk.getInstance().lock.lock()
                    tapFlow.tryEmit(Pair(context, extras))
                    for (listener in tappedListeners) {
                        listener.onNotificationTapped(context, extras)
                    }
                } finally {
                    MobileSdk.getInstance().lock.unlock()
                }
                // The content intent is sent only after the lock is released, and it is built from
                // a fresh factory for each tap.
                val config = MobileSdk.getInstance().getNotificationConfig()
                PendingIntentSender.send(
                    PendingIntentFactory(context, config).createContentIntent(notification.getBundle())
                )
            }

            "com.sailthru.mobile.sdk.NOTIFICATION_ACTION_TAPPED" -> {
                // The action tap is dropped if there is no notification ID, no category name, or
                // no configured category with that name.
                if (notification.getNotificationId() == null) return
                val categoryName = notification.getCategory() ?: return
                val config = MobileSdk.getInstance().getNotificationConfig()
                val category = config.getCategories()[categoryName] ?: return

                for (action in category.getActions()) {
                    // The button is identified by the "action_title" extra that
                    // PendingIntentFactory puts on action intents. Every action whose title
                    // matches is handled, so two actions with the same title are both processed.
                    if (action.title == notification.getBundle().getString("action_title")) {
                        val extras = notification.getBundle()
                        val actionTapped = ActionTapped(
                            action.title.toString(), action.category,
                            ForegroundActionResolver.resolveActionState(action)
                        )

                        try {
                            MobileSdk.getInstance().lock.lock()
                            actionTapFlow.tryEmit(Triple(context, extras, actionTapped))
                            for (listener in actionListeners) {
                                listener.onNotificationActionTapped(
                                    context, extras,
                                    actionTapped.getTitle(),
                                    actionTapped.getCategory(),
                                    actionTapped.getActionState()
                                )
                            }
                        } finally {
                            MobileSdk.getInstance().lock.unlock()
                        }

                        val sdkConfig = MobileSdk.getInstance().getNotificationConfig()
                        PendingIntentSender.send(
                            PendingIntentFactory(context, sdkConfig).createActionIntent(action, notification.getBundle())
                        )
                        // Only buttons without remote input cancel the notification, using the
                        // same ID that createTapBroadcast uses as its request code. For a reply
                        // button the notification stays posted.
                        if (action.remoteInput == null) {
                            val notifId = notification.generateAndroidNotificationID()
                            val notificationManager =
                                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            notificationManager.cancel(notifId)
                            // The close-system-dialogs broadcast is sent only when
                            // BuildConfig.restrictsNotificationTrampolines() returns false.
                            if (!BuildConfig.restrictsNotificationTrampolines()) {
                                val closeDialogs = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                                context.sendBroadcast(closeDialogs)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getNotification(intent: Intent): NotificationBundle? {
        val bundle = intent.extras
        return if (bundle != null) {
            val notification = NotificationBundle(bundle)
            // getResultsFromIntent returns null when the intent carries no reply, and in that case
            // the bundle is left unchanged.
            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            if (remoteInput != null) {
                notification.setRemoteInputBundle(remoteInput)
            }
            notification
        } else null
    }
}
