/*
 * Classifies a notification action as foreground or background by checking whether its intent's
 * target class is an Activity subclass; the object wraps the extension for callers wanting a plain
 * function call.
 */
package app.util

import com.sailthru.mobile.sdk.NotificationCategory
import com.sailthru.mobile.sdk.enums.NotificationActionState

internal fun NotificationCategory.Action.resolveActionState(): NotificationActionState {
    // No intent at all counts as foreground, while an intent with no component or an unloadable
    // class counts as background.
    val intent = this.intent ?: return NotificationActionState.ACTION_STATE_FOREGROUND
    return try {
        val className = intent.component?.className
        if (className != null && android.app.Activity::class.java.isAssignableFrom(Class.forName(className))) {
            NotificationActionState.ACTION_STATE_FOREGROUND
        } else {
            NotificationActionState.ACTION_STATE_BACKGROUND
        }
    } catch (_: ClassNotFoundException) {
        NotificationActionState.ACTION_STATE_BACKGROUND
    }
}

internal object ForegroundActionResolver {
    fun resolveActionState(action: NotificationCategory.Action): NotificationActionState = action.resolveActionState()
}
