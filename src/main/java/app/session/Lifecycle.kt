/*
 * Counts started activities to tell when the app enters and leaves the foreground. The start that
 * moves the count from 0 to 1 begins a session with a fresh hash and logs an app open; the stop
 * that brings it back to 0 logs a session end under the same hash. Each event is saved through
 * TapState, and then an upload of the stored events is started.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.db.model.SessionEvent
import app.db.model.SessionEventCode
import app.util.launchRetrying
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * The app's foreground session: the first started activity logs an app open (with the last tapped
 * notification), the last stopped one a session end; each then sends the stored events.
 */
internal class Lifecycle(private val sdk: SailthruMobileCore) : Application.ActivityLifecycleCallbacks {
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        // The post-increment means only a start that finds no started activity opens a session.
        if (started++ == 0) {
            sdk.sessionState.sessionHash = UUID.randomUUID().toString()
            logAndSend(SessionEventCode.APP_OPEN, sdk.sessionState.sessionHash)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--started == 0) logAndSend(SessionEventCode.SESSION_END, sdk.sessionState.sessionHash)
    }

    private fun logAndSend(code: SessionEventCode, sessionHash: String) = sdk.defaultScope.launch {
        // Without a TapState nothing is logged and nothing is sent.
        val tapState = sdk.tapState ?: return@launch
        val open = code == SessionEventCode.APP_OPEN
        // getAndSet(null) hands the tapped notification to one app open only.
        tapState.logSessionEvent(
            SessionEvent(
                code = code,
                sessionHash = sessionHash,
                notificationId = if (open) tapState.notificationId.getAndSet(null) else null,
                notificationAction = if (open) tapState.notificationCategory.getAndSet(null) else null
            )
        )
        // Starts after the save returns, so the upload can include this event.
        launchRetrying("send_events", RequestRunnable.SendEvents(sdk.databaseManager), null, null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
