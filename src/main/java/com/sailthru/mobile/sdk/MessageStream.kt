/*
 * Wraps the SDK's request runner for the in-app message stream. Each call hands a RequestRunnable
 * to launchRequest on the default scope and maps the result in the success callback. It then posts
 * onSuccess or onFailure to the main scope, and a null handler just discards the outcome.
 * getMessages also replaces the shared MessageCache contents with the fetched list. The stored
 * unread count lives in a volatile companion field shared by every instance.
 */
package com.sailthru.mobile.sdk

import app.db.model.SessionEvent
import app.db.model.SessionEventCode
import app.session.MessageCache
import app.session.RequestRunnable
import app.session.SailthruMobileCore
import app.util.ErrorCallback
import app.util.SuccessCallback
import app.util.launchRequest
import com.sailthru.mobile.sdk.model.Message
import kotlinx.coroutines.launch

/** The device's in-app message stream on the SDK's server; handlers are called on the main thread. */
class MessageStream {

    interface MessageStreamHandler<T> {
        fun onSuccess(value: T)
        fun onFailure(error: Error)
    }

    enum class ImpressionType(internal val code: SessionEventCode) {
        STREAM_VIEW(SessionEventCode.MESSAGE_STREAM_VIEW),
        DETAIL_VIEW(SessionEventCode.MESSAGE_DETAIL_VIEW),
    }

    fun getMessages(handler: MessageStreamHandler<ArrayList<Message>>) =
        request("get_messages", RequestRunnable.FetchMessages(), handler) { messages ->
            ArrayList(messages.orEmpty().filterNotNull()).also {
                // Locks the cache so that clear and addAll happen together for other code
                // synchronizing on the same list.
                synchronized(MessageCache.messageCache) {
                    MessageCache.messageCache.clear()
                    MessageCache.messageCache.addAll(it)
                }
            }
        }

    fun getUnreadMessageCount(handler: MessageStreamHandler<Int>) =
        request("get_unread_count", RequestRunnable.FetchUnreadCount(), handler) { it }

    fun setMessageRead(message: Message, handler: MessageStreamHandler<Unit>?) =
        request("set_message_read", RequestRunnable.MarkMessagesRead(listOf(message)), handler) { it }

    fun deleteMessage(message: Message, handler: MessageStreamHandler<Unit>?) =
        request("delete_message", RequestRunnable.DeleteMessage(message.messageID), handler) { it }

    fun registerMessageImpression(type: ImpressionType, message: Message?) {
        val sdk = SailthruMobileCore.getInstance()
        // Logs the impression with the current session hash. A null message logs the event with no
        // message id.
        sdk.logSessionEvent(SessionEvent(code = type.code, sessionHash = sdk.sessionState.sessionHash, messageId = message?.messageID))
    }

    /** The last unread count the server gave. */
    fun getUnreadMessageCount(): Int = unreadMessageCount

    fun setUnreadMessageCount(count: Int) {
        unreadMessageCount = count
    }

    private fun <T, R> request(name: String, runnable: RequestRunnable<T>, handler: MessageStreamHandler<R>?, map: (T) -> R) {
        val sdk = SailthruMobileCore.getInstance()
        sdk.defaultScope.launchRequest(name, runnable, -1L,
            SuccessCallback { value -> map(value).let { sdk.mainScope.launch { handler?.onSuccess(it) } } },
            ErrorCallback { error -> sdk.mainScope.launch { handler?.onFailure(error) } })
    }

    private companion object {
        @Volatile
        var unreadMessageCount = 0
    }
}
