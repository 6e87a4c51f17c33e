package app.session

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.NotificationCategory

/** The PendingIntent of an action that has its own intent, carrying the notification's payload. */
class ActionPendingIntentBuilder(action: NotificationCategory.Action, context: Context, notification: NotificationBundle) {
    /**
     * Null when the action has no intent of its own; the notification's bundle is the payload of
     * the tap.
     */
    val pendingIntent: PendingIntent? = action.intent?.let {
        PendingIntentFactory(context, MobileSdk.getInstance().getNotificationConfig())
            .createPendingIntent(Intent(it), notification.getBundle())
    }
}
