/*
 * Fires a PendingIntent, doing nothing for null and logging instead of throwing if it was
 * cancelled.
 */
package app.util

import android.app.PendingIntent
import app.session.SailthruMobileCore

internal fun PendingIntent?.send() {
    if (this == null) return
    try {
        // The member send() takes precedence over this extension, so this does not recurse.
        send()
    } catch (e: PendingIntent.CanceledException) {
        SailthruMobileCore.getAnInstance().logger.e("SailthruMobile", "PendingIntent cancelled " + e.localizedMessage)
    }
}

internal object PendingIntentSender {
    fun send(pendingIntent: PendingIntent?) = pendingIntent.send()
}
