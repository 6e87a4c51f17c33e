package app.session

import com.sailthru.mobile.sdk.NotificationConfig

/** Notification settings given before the notification config exists; this app gives none. */
class TrackerConfig {
    fun applyTo(config: NotificationConfig) {
    }
}
