/*
 * Copies each push's data into a Bundle and lets the notification helper show it unless it is
 * silenced. Each new push token is sent to the server with retries.
 */
package app.session

import android.os.Bundle
import app.util.launchRetrying
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.NotificationExtender

/** Receives the pushes and new push tokens of Firebase messaging. */
class PushService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // Pushes that arrive before the helper exists are dropped.
        val helper = MobileSdk.getInstance().notificationHelper ?: return
        val extras = Bundle()
        for ((key, value) in message.data) {
            // Each data value goes in as a string, the type that the message data holds.
            extras.putString(key, value)
        }
        val config = helper.getConfig()
        if (helper.isSilenced(this, extras, config)) return
        val notification = NotificationBundle(extras)
        helper.showNotification(this, notification, NotificationExtender(this, notification, config))
    }

    override fun onNewToken(token: String) {
        MobileSdk.getInstance().defaultScope.launchRetrying("new_token", RequestRunnable.UpdatePushToken(token), null, null)
    }
}
