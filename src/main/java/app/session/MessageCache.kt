package app.session

import com.sailthru.mobile.sdk.model.Message

/** The last message stream fetched; cleared with the device's message stream. */
object MessageCache {
    val messageCache: MutableList<Message> = ArrayList()
}
