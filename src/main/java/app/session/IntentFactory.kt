package app.session

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sailthru.mobile.sdk.model.Message

/** The app's launch intent, marked as a push launch, and the broadcasts that a tapped notification sends to the SDK. */
class IntentFactory {
    fun getLaunchIntent(context: Context, bundle: Bundle): Intent? =
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtras(bundle)?.putExtra("args_carnival_notification", true)

    fun buildIntent(context: Context, bundle: Bundle, action: String, messageId: String?, message: Message?): Intent =
        Intent(context, NotificationTapReceiver::class.java)
            .setAction(action)
            .putExtras(bundle)
            .putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", messageId ?: message?.messageID)
}
