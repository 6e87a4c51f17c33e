/*
 * Posts a system notification for a push payload and checks whether a payload should be silenced.
 * showNotification skips payloads with neither alert nor title, picks a channel, builds the
 * notification and posts it under an ID generated from the payload. The silencer call and the loop
 * over configured extenders both run while holding the lock from MobileSdk. seenIds and tapEvents
 * are kept for other code to use.
 */
package app.session

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.NotificationConfig
import com.sailthru.mobile.sdk.NotificationExtender
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class NotificationHelper {
    val seenIds: HashSet<Any> = HashSet()
    /**
     * Holds up to five unconsumed tap events; a sixth pushes out the oldest instead of suspending
     * the sender.
     */
    val tapEvents = MutableSharedFlow<Pair<Context, Bundle>>(
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun getConfig(): NotificationConfig = MobileSdk.getInstance().getNotificationConfig()

    fun isSilenced(
        context: Context,
        extras: Bundle,
        config: NotificationConfig
    ): Boolean {
        // Without a silencer nothing is silenced; the lock is released in finally even if the
        // silencer throws.
        val silencer = config.getSilencer() ?: return false
        return try {
            MobileSdk.getInstance().lock.lock()
            silencer.isSilent(context, extras)
        } finally {
            MobileSdk.getInstance().lock.unlock()
        }
    }

    fun showNotification(
        context: Context,
        notification: NotificationBundle,
        extender: NotificationExtender
    ) {
        val alert = notification.getAlert()
        val title = notification.getTitle()
        // Returns only when both are empty; a title alone or an alert alone is enough to post.
        if (TextUtils.isEmpty(alert) && TextUtils.isEmpty(title)) return

        val notificationId = notification.generateAndroidNotificationID()
        val extras = notification.getBundle()
        val config = getConfig()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val defaultChannelId = "channel_default"
        // Fall back to the default channel when the payload's channel is missing or unregistered
        val channelId = if (BuildConfig.supportsNotificationChannels()) {
            // Registers the default channel before the lookup; Android treats re-creating an
            // existing channel ID as an update, not a duplicate.
            notificationManager.createNotificationChannel(config.getDefaultNotificationChannel())
            val assignedId = notification.getChannelId()
            if (assignedId != null && notificationManager.getNotificationChannel(assignedId) != null) {
                assignedId
            } else {
                defaultChannelId
            }
        } else {
            defaultChannelId
        }

        val builder = NotificationCompat.Builder(context, channelId)
        builder.setExtras(extras)

        // With configured extenders, the extender argument is ignored and tapping sends a
        // broadcast built from the payload extras.
        if (config.hasNotificationExtenders()) {
            val factory = PendingIntentFactory(context, config)
            builder.setContentIntent(factory.createTapBroadcast(extras, null))
            try {
                MobileSdk.getInstance().lock.lock()
                for (ext in getConfig().getExtenders()) {
                    builder.extend(ext)
                }
            } finally {
                MobileSdk.getInstance().lock.unlock()
            }
        } else {
            builder.extend(extender)
        }

        // Posting again with an ID that is already shown replaces that notification.
        notificationManager.notify(notificationId, builder.build())
    }
}
