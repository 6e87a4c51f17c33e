/*
 * Shows one stream message as plain text. onCreate reads the id from the launching intent and
 * fetches the message on the SDK's default scope. Then, on the main scope, it shows the title and
 * text, skipping null ones, joined by a blank line.
 */
package com.sailthru.mobile.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.session.RequestRunnable
import app.session.SailthruMobileCore
import app.util.SuccessCallback
import app.util.launchRequest
import com.sailthru.mobile.sdk.model.Message
import kotlinx.coroutines.launch

/** Shows one message of the stream, fetched by its id. */
open class MessageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        setContentView(text)
        // Without an id the screen stays blank: the view is already set and no request starts.
        val messageId = intent.getStringExtra(EXTRA_MESSAGE_ID) ?: return
        val sdk = SailthruMobileCore.getInstance()
        sdk.defaultScope.launchRequest("fetch_message", RequestRunnable.FetchMessageById(messageId), -1L,
            SuccessCallback { message: Message ->
                sdk.mainScope.launch { text.text = listOfNotNull(message.title, message.text).joinToString("\n\n") }
            })
    }

    companion object {
        private const val EXTRA_MESSAGE_ID = "com.sailthru.mobile.sdk.MESSAGE_ID"

        @JvmStatic
        fun intentForMessage(context: Context, bundle: Bundle?, messageId: String): Intent =
            Intent(context, MessageActivity::class.java).apply {
                // The bundle's extras go in first, so the message id put after them wins a key
                // clash.
                bundle?.let { putExtras(it) }
                putExtra(EXTRA_MESSAGE_ID, messageId)
            }
    }
}
