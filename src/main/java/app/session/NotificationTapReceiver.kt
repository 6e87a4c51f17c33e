package app.session

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Receives the tap broadcasts of the SDK's notifications (IntentFactory.buildIntent). */
class NotificationTapReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // With no intent handler set, the tap broadcast is ignored.
        MobileSdk.getInstance().intentHandler?.handleIntent(intent)
    }
}
