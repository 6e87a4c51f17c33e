/*
 * Builds the PendingIntents a notification uses for its body tap and for its action buttons.
 * createTapBroadcast and createActionBroadcast normally return broadcasts carrying the
 * NOTIFICATION_TAPPED or NOTIFICATION_ACTION_TAPPED actions, which NotificationIntentHandler
 * handles. When trampolines are restricted and the real target would be an activity, they return
 * an intent for NotificationActivity instead. createContentIntent and createActionIntent pick the
 * real target, and several of their paths end in wrapWithBackStack or createPendingIntent. One
 * TaskStackBuilder is shared by all calls on an instance, so later back-stack calls append to the
 * intents added by earlier ones.
 */
package app.session

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.TaskStackBuilder
import app.util.ServiceFlags
import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.NotificationBundle
import com.sailthru.mobile.sdk.NotificationCategory
import com.sailthru.mobile.sdk.NotificationConfig
import com.sailthru.mobile.sdk.enums.NotificationActionState
import com.sailthru.mobile.sdk.internal.NotificationActivity
import com.sailthru.mobile.sdk.model.Message
import app.util.ForegroundActionResolver

class PendingIntentFactory(
    val context: Context,
    val config: NotificationConfig
) {

    /**
     * Supplies the launch intent and the tap broadcasts; it is read from the SDK singleton once,
     * at construction time.
     */
    val intentBuilder: IntentFactory
    val taskStackBuilder: TaskStackBuilder
    /**
     * FLAG_UPDATE_CURRENT passed through ServiceFlags.addFlag. It is used for the broadcast and
     * activity intents, so a reused request code refreshes the extras of the existing
     * PendingIntent.
     */
    val basePendingIntentFlags: Int

    init {
        this.intentBuilder = MobileSdk.getInstance().getIntentFactory()
        this.taskStackBuilder = TaskStackBuilder.create(context)
        this.basePendingIntentFlags = ServiceFlags.addFlag(PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Tries targets in this order: deep link, the configured content-intent builder, the
     * configured raw intent, a message screen, and finally the app's launch intent. It returns
     * null if none applies. Some branches write the message ID into the caller's bundle.
     */
    fun createContentIntent(notification: Bundle): PendingIntent? {
        val bundle = NotificationBundle(notification)
        val messageId = bundle.getMessageIdFromPayload()
        val customIntent = config.getRawContentIntent()

        var pendingIntent: PendingIntent? = null

        // The deep-link path is taken only when the flag is set and a link is present, and it
        // skips the configured builder altogether.
        if (bundle.isDeepLinkNotification() && bundle.getDeepLink() != null) {
            pendingIntent = createUrlIntent(bundle.getDeepLink()!!, notification)
        } else {
            val contentIntentBuilder = config.getContentIntentBuilder()
            pendingIntent = contentIntentBuilder?.build(context, notification)

            // A builder that returns null falls through to the remaining options, just as a
            // missing builder does.
            if (pendingIntent == null) {
                if (customIntent != null) {
                    // The ID is added only when it is non-empty. The custom intent is used even
                    // when there is no message ID.
                    if (!TextUtils.isEmpty(messageId)) {
                        notification.putString("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
                    }
                    pendingIntent = createPendingIntent(customIntent, notification)
                } else if (messageId != null && messageId.isNotEmpty() && "null" != messageId) {
                    notification.putString("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
                    val contentIntent = MessageActivity.intentForMessage(context, notification, messageId)
                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // NEW_TASK lets the message screen start outside an activity context, and the
                    // back stack puts the launcher activity beneath it when one exists.
                    pendingIntent = wrapWithBackStack(getRequestCode(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT, notification)
                } else {
                    val launchIntent = intentBuilder.getLaunchIntent(context, notification)
                    if (launchIntent != null) {
                        pendingIntent = createPendingIntent(launchIntent, notification)
                    }
                }
            }
        }

        return pendingIntent
    }

    /**
     * Chooses between a URL for a foreground action, the action's own intent, and the ordinary
     * content intent, in that order.
     */
    fun createActionIntent(action: NotificationCategory.Action, notification: Bundle): PendingIntent? {
        val bundle = NotificationBundle(notification)
        var pendingIntent: PendingIntent? = null

        // Looks up the URL as actions[category][title], defaulting to "" at each missing level.
        // For example, a category with no entry for this title yields "", which sends the action
        // to the next branch.
        val url = bundle.getActions()?.optJSONObject(action.category)?.optString(action.title.toString(), "") ?: ""
        if (ForegroundActionResolver.resolveActionState(action) == NotificationActionState.ACTION_STATE_FOREGROUND && !url.isBlank()) {
            pendingIntent = createUrlIntent(url, notification)
        } else if (action.intent != null) {
            val builder = ActionPendingIntentBuilder(action, context, bundle)
            pendingIntent = builder.pendingIntent
        } else {
            pendingIntent = createContentIntent(notification)
        }

        return pendingIntent
    }

    /**
     * The broadcast's request code is derived from the button title, so each button gets its own
     * PendingIntent, separate from the body tap's.
     */
    fun createActionBroadcast(action: NotificationCategory.Action, notification: Bundle, message: Message?): PendingIntent {
        val bundle = NotificationBundle(notification)

        // Here the action intent is built only to learn whether it targets an activity; if it
        // does, the NotificationActivity intent is returned in its place.
        if (BuildConfig.restrictsNotificationTrampolines()) {
            val pendingIntent = createActionIntent(action, bundle.getBundle())
            if (pendingIntent != null && pendingIntent.isActivity) {
                return createActivityIntent(bundle, action)
            }
        }

        val intent = intentBuilder.buildIntent(context, bundle.getBundle(), "com.sailthru.mobile.sdk.NOTIFICATION_ACTION_TAPPED", bundle.getMessageIdFromPayload(), message)
        // NotificationIntentHandler matches this extra against the configured action titles.
        intent.putExtra("action_title", action.title)
        val requestCode = bundle.generateAndroidNotificationActionID(action.title.toString())
        return PendingIntent.getBroadcast(context, requestCode, intent, basePendingIntentFlags)
    }

    /**
     * Mirrors createActionBroadcast for the body tap, using the notification ID as the request
     * code.
     */
    fun createTapBroadcast(notification: Bundle, message: Message?): PendingIntent {
        val bundle = NotificationBundle(notification)

        if (BuildConfig.restrictsNotificationTrampolines()) {
            val pendingIntent = createContentIntent(bundle.getBundle())
            if (pendingIntent != null && pendingIntent.isActivity) {
                return createActivityIntent(bundle, null)
            }
        }

        val intent = intentBuilder.buildIntent(context, bundle.getBundle(), "com.sailthru.mobile.sdk.NOTIFICATION_TAPPED", bundle.getMessageIdFromPayload(), message)
        val requestCode = bundle.generateAndroidNotificationID()
        return PendingIntent.getBroadcast(context, requestCode, intent, basePendingIntentFlags)
    }

    /**
     * The intent action and the "action_title" extra match what NotificationIntentHandler expects,
     * and the request codes equal those of the corresponding broadcasts.
     */
    fun createActivityIntent(bundle: NotificationBundle, action: NotificationCategory.Action?): PendingIntent {
        val notification = bundle.getBundle()
        val notificationIntent = Intent(context, NotificationActivity::class.java)
        notificationIntent.addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        notificationIntent.putExtras(notification)

        if (action != null) {
            notificationIntent.action = "com.sailthru.mobile.sdk.NOTIFICATION_ACTION_TAPPED"
            notificationIntent.putExtra("action_title", action.title)
        } else {
            notificationIntent.action = "com.sailthru.mobile.sdk.NOTIFICATION_TAPPED"
        }

        val requestCode = if (action == null) bundle.generateAndroidNotificationID() else bundle.generateAndroidNotificationActionID(action.title.toString())
        return PendingIntent.getActivity(context, requestCode, notificationIntent, basePendingIntentFlags)
    }

    /**
     * The URL is opened with ACTION_VIEW, carrying the notification extras, on top of the app's
     * launcher activity when one exists.
     */
    fun createUrlIntent(url: String, notification: Bundle): PendingIntent? {
        val urlIntent = Intent()
        urlIntent.putExtras(notification)
        urlIntent.action = Intent.ACTION_VIEW
        urlIntent.data = Uri.parse(url)
        urlIntent.addFlags(Intent.FLAG_FROM_BACKGROUND)
        return wrapWithBackStack(getRequestCode(), urlIntent, PendingIntent.FLAG_UPDATE_CURRENT, notification)
    }

    /**
     * The launcher activity, if any, is added first so that it becomes the bottom of the stack,
     * and the target intent is added last so that it is shown. Both are appended to the shared
     * builder.
     */
    fun wrapWithBackStack(requestCode: Int, intent: Intent, flags: Int, notification: Bundle): PendingIntent? {
        val launchIntent = intentBuilder.getLaunchIntent(context, notification)
        if (launchIntent != null) {
            taskStackBuilder.addNextIntent(launchIntent)
        }
        taskStackBuilder.addNextIntent(intent)
        return taskStackBuilder.getPendingIntent(requestCode, ServiceFlags.addFlag(flags))
    }

    /**
     * The intent can override the defaults with its own flags and request code extras:
     * FLAG_UPDATE_CURRENT and a time-based code. These extras are read before the notification
     * extras are merged in, so a notification key with the same name cannot replace them.
     */
    fun createPendingIntent(contentIntent: Intent, notification: Bundle): PendingIntent? {
        contentIntent.addFlags(Intent.FLAG_FROM_BACKGROUND)
        val flags = ServiceFlags.addFlag(contentIntent.getIntExtra("com.sailthru.mobile.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT))
        val requestCode = contentIntent.getIntExtra("com.sailthru.mobile.sdk.EXTRA_KEY_REQUEST_CODE", getRequestCode())
        contentIntent.putExtras(notification)

        var pendingIntent: PendingIntent? = null
        var targetClass: Class<*>? = null

        // An intent with no component leaves targetClass null, and the method then returns null.
        val component = contentIntent.component
        if (component != null) {
            try {
                targetClass = Class.forName(component.className)
            } catch (ex: ClassNotFoundException) {
                // If the named class cannot be loaded, the launcher activity is used instead.
                // targetClass stays null, so the type dispatch below is skipped.
                val launchIntent = intentBuilder.getLaunchIntent(context, notification)
                pendingIntent = PendingIntent.getActivity(context, requestCode, launchIntent, flags)
                MobileSdk.getInstance().logger.e(
                    "SailthruMobile",
                    "Failed to find class \"" + component.className +
                        "\" while building Notification PendingIntent, reverting to Application's Launcher Activity: " + launchIntent
                )
            }
        }

        // The kind of PendingIntent depends on the component class the intent targets
        if (targetClass != null) {
            // MessageActivity is checked before the general Activity case, so its subclasses get a
            // back stack instead of a plain activity PendingIntent.
            if (MessageActivity::class.java.isAssignableFrom(targetClass)) {
                pendingIntent = wrapWithBackStack(requestCode, contentIntent, flags, notification)
            } else if (Activity::class.java.isAssignableFrom(targetClass)) {
                pendingIntent = PendingIntent.getActivity(context, requestCode, contentIntent, flags)
            } else if (Service::class.java.isAssignableFrom(targetClass)) {
                pendingIntent = PendingIntent.getService(context, requestCode, contentIntent, flags)
            } else if (BroadcastReceiver::class.java.isAssignableFrom(targetClass)) {
                pendingIntent = PendingIntent.getBroadcast(context, requestCode, contentIntent, flags)
            } else {
                // A component class that is not an Activity, Service or BroadcastReceiver makes
                // this throw to the caller, and createContentIntent does not catch it.
                throw IllegalArgumentException("All Intents used in notifications should be explicitly defined with an Activity, Service or BroadcastReceiver class")
            }
        }

        return pendingIntent
    }

    /**
     * Keeps the low 28 bits of the current time, so the result lies in 0..268,435,455, is never
     * negative, and repeats about every 74.6 hours. For example, a time whose low 28 bits are
     * 0x0000001 gives 1.
     */
    fun getRequestCode(): Int {
        return (System.currentTimeMillis() and 0xFFFFFFFL).toInt()
    }
}
