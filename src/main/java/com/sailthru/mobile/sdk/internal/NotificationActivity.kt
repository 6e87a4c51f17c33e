package com.sailthru.mobile.sdk.internal

import android.app.Activity
import android.os.Bundle
import app.session.SailthruMobileCore

/** Handles a notification tap where the system no longer lets a broadcast start an activity (API 31+). */
class NotificationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no handler set, the tap is dropped. finish() runs either way, so this activity
        // shows nothing of its own.
        SailthruMobileCore.getInstance().intentHandler?.handleIntent(intent)
        finish()
    }
}
