/*
 * Runs the SDK end to end under Robolectric against SdkApiStandIn. It covers device registration
 * with its push token, storing events and uploading them on backgrounding, user and attribute
 * requests, the message stream, push notifications and their taps, retries with back-off, and
 * session hashes. setUp starts SdkApiStandIn and then calls restartSdk, which cancels the previous
 * engine's scope and clears the singleton, Device.current and the API client before startEngine
 * runs again; tearDown stops the SDK the same way. Most tests first wait in registeredDeviceId
 * until the server knows the device. await polls conditions and idles the main looper between
 * polls so that posted work can run.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.db.model.CustomEvent
import app.db.model.SessionEvent
import app.db.model.SessionEventCode
import app.util.ErrorCallback
import app.util.SuccessCallback
import app.util.launchRetrying
import app.util.toBase64
import com.google.firebase.messaging.RemoteMessage
import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.MessageActivity
import com.sailthru.mobile.sdk.MessageStream
import com.sailthru.mobile.sdk.NotificationCategory
import com.sailthru.mobile.sdk.enums.EventSource
import com.sailthru.mobile.sdk.internal.NotificationActivity
import com.sailthru.mobile.sdk.model.AttributeMap
import com.sailthru.mobile.sdk.model.Message
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.SdkApiStandIn
import standin.StandInServer

/** The SDK's jobs from the app's start (QualadexApplication.onCreate → startEngine), against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SdkJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use reads whichever instance the latest
     * restartSdk created.
     */
    private val sdk get() = SailthruMobileCore.getInstance()

    @Before
    fun setUp() {
        // The server is started before restartSdk, so requests the new engine sends from its start
        // have a server to reach.
        SdkApiStandIn.start()
        restartSdk()
    }

    @After
    fun tearDown() {
        stopSdk()
    }

    @Test
    fun deviceRegistersWithItsPushTokenAndASecondStartRestoresIt() {
        val id = registeredDeviceId()
        // registeredDeviceId only waits for the device record, so the token is awaited on its own,
        // and only its prefix is checked.
        await { SdkApiStandIn.device(id).optString("token").startsWith("push-") }
        assertEquals(1, SdkApiStandIn.device(id).getInt("notifications_allowed"))

        // A second start on a fresh engine must come back with the same device id instead of a new
        // one.
        restartSdk()
        assertEquals(id, registeredDeviceId())
    }

    @Test
    fun eventsAreStoredSentAndDeletedOnceSent() {
        val id = registeredDeviceId()
        // Despite its name, dao holds the whole database; each DAO is taken from it below.
        val dao = sdk.databaseManager.getDatabase()
        runBlocking {
            // join waits for the insert to finish, so the counts just after it see the stored
            // rows. vars is stored as base64 JSON, and the upload must carry it decoded as an
            // object, as asserted below.
            sdk.logCustomEvent(CustomEvent(name = "studied", source = EventSource.SOURCE_ST_MOBILE,
                vars = JSONObject().put("topic", "cardio").toBase64())).join()
            sdk.logSessionEvent(SessionEvent(code = SessionEventCode.MESSAGE_STREAM_VIEW)).join()
            assertEquals(1, dao.customEventDao().getAll().size)
            assertEquals(1, dao.sessionEventDao().getAll().size)
        }

        // Stopping the only started activity is what the test relies on to make the SDK upload its
        // stored events, which are awaited next.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        activity.stop()
        // Code 1000 showing up marks that the upload has arrived; the events are then read once
        // more, so every check below sees the same text.
        await { SdkApiStandIn.events(id).joinToString().contains("\"code\":\"1000\"") }
        val session = SdkApiStandIn.events(id).joinToString()
        assertTrue(session, session.contains("\"name\":\"studied\",\"source\":\"st_mobile\",\"vars\":{\"topic\":\"cardio\"}"))
        // Besides the custom event, all three session codes must appear in the upload.
        assertTrue(session, session.contains("\"code\":\"2000\"") && session.contains("\"code\":\"1100\"") && session.contains("\"code\":\"1000\""))
        // Once sent, both tables are empty, so uploaded rows are deleted rather than kept.
        runBlocking {
            assertTrue(dao.customEventDao().getAll().isEmpty())
            assertTrue(dao.sessionEventDao().getAll().isEmpty())
        }
    }

    @Test
    fun userIdEmailAndAttributesAreSetOnTheDevice() {
        val id = registeredDeviceId()
        runBlocking {
            // getOrThrow throws from a failed Result, so any request error fails the test at this
            // point.
            sdk.sendRequest(RequestRunnable.SetUserId("user-7")).getOrThrow()
            sdk.sendRequest(RequestRunnable.SetUserEmail("ana@example.com")).getOrThrow()
            sdk.sendRequest(RequestRunnable.UpdateAttributes(AttributeMap().apply {
                putString("exam", "NCLEX")
                putString("level", "3")
            })).getOrThrow()
            // UpdateAttribute with only a key removes that attribute, which is why level is
            // missing on the device below while exam remains.
            sdk.sendRequest(RequestRunnable.UpdateAttribute("level")).getOrThrow()
        }
        val device = SdkApiStandIn.device(id)
        assertEquals("user-7", device.getString("user_id"))
        assertEquals("ana@example.com", device.getString("user_email"))
        // The server stores each attribute as an object holding its type and value, with the type
        // taken from putString.
        assertEquals("{\"exam\":{\"type\":\"string\",\"value\":\"NCLEX\"}}", device.getJSONObject("attributes").toString())

        // merge rule 2 replaces all attributes; the device takes the server's set
        runBlocking {
            // RULE_REPLACE makes the device's attributes exactly the new map: exam is dropped on
            // the server, and the local Device's keys match.
            sdk.sendRequest(RequestRunnable.UpdateAttributes(AttributeMap().apply {
                putString("track", "RN")
                setMergeRules(AttributeMap.RULE_REPLACE)
            })).getOrThrow()
        }
        // names() gives a JSON array holding the quoted key; the quotes are stripped so it
        // compares as [track].
        assertEquals("[track]", SdkApiStandIn.device(id).getJSONObject("attributes").names().toString().replace("\"", ""))
        assertEquals(setOf("track"), Device.currentOrNull()!!.attributes.keys)
    }

    @Test
    fun messageStreamListsMessagesAndReadingOneDropsTheUnreadCount() {
        registeredDeviceId()
        val first = UUID.randomUUID().toString()
        // Random ids keep these messages apart from any left over from other runs. Only the first
        // is given a type, and it is later picked out by id.
        SdkApiStandIn.give(JSONObject().put("id", first).put("type", "text_message").put("title", "Exam tips"))
        SdkApiStandIn.give(JSONObject().put("id", UUID.randomUUID().toString()).put("title", "New deck"))
        val stream = MessageStream()

        val messages = result<ArrayList<Message>> { stream.getMessages(it) }
        val message = messages.single { it.messageID == first }
        assertEquals("Exam tips", message.title)
        // The count can exceed the two messages given here, so the later checks are made relative
        // to it.
        val unread = stream.getUnreadMessageCount()
        assertTrue(unread >= 2)

        result<Unit> { stream.setMessageRead(message, it) }
        // Both the direct count and the callback form must show exactly one fewer after the read.
        assertEquals(unread - 1, stream.getUnreadMessageCount())
        assertEquals(unread - 1, result<Int> { stream.getUnreadMessageCount(it) })
    }

    @Test
    fun notificationFromAPushIsShownAndTapsOpenTheRightIntentAndAreRecorded() {
        registeredDeviceId()
        val action = Intent(app, MessageActivity::class.java)
        // The study category gets one action whose intent opens MessageActivity; the push below
        // names this category, so its notification carries that action.
        sdk.getNotificationConfig().addCategory(NotificationCategory("study").addAction("Open", action))
        val push = Bundle().apply {
            putString("title", "Time to study")
            putString("alert", "20 new questions")
            putString("notification_id", "n-1")
            putString("category", "study")
            putString("message_id", "m-1")
        }
        // The push goes straight to the service's onMessageReceived, as a RemoteMessage built from
        // this bundle.
        Robolectric.buildService(PushService::class.java).create().get().onMessageReceived(RemoteMessage(push))

        val manager = app.getSystemService(NotificationManager::class.java)
        // single also asserts that exactly one notification was posted.
        val shown = shadowOf(manager).allNotifications.single()
        assertNotNull(shown.smallIcon)
        assertEquals("Time to study", shown.extras.getCharSequence("android.title").toString())

        // the tap goes through the SDK's trampoline, which records it and opens the message
        shown.contentIntent.send()
        // The content intent starts NotificationActivity, not the message screen. That activity
        // has to be created and the main looper idled before the activities it starts can be read.
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, tap.component!!.className)
        Robolectric.buildActivity(NotificationActivity::class.java, tap).create()
        ShadowLooper.idleMainLooper()
        // generateSequence drains every started activity until the first null, so the check passes
        // wherever MessageActivity falls in that list.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(opened.toString(), opened.any { it.component?.className == MessageActivity::class.java.name && it.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID") == "m-1" })
        // The tap is recorded off the main thread, so the category joined by & to the tap label is
        // awaited instead of read once.
        await { sdk.tapState!!.notificationCategory.get() == "study&notification_tapped" }
        assertEquals("n-1", sdk.tapState!!.notificationId.get())

        // its action opens the action's own intent
        shown.actions.single().actionIntent.send()
        // The action's intent also goes through NotificationActivity and carries the action's
        // title; the recorded category then ends in that title instead of notification_tapped.
        val actionTap = shadowOf(app).nextStartedActivity
        assertEquals("Open", actionTap.getStringExtra("action_title"))
        Robolectric.buildActivity(NotificationActivity::class.java, actionTap).create()
        ShadowLooper.idleMainLooper()
        val actionOpened = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertTrue(actionOpened.toString(), actionOpened.any { it.component?.className == MessageActivity::class.java.name && it.getStringExtra("notification_id") == "n-1" })
        await { sdk.tapState!!.notificationCategory.get() == "study&Open" }
    }

    @Test
    fun tappingAPushWithNoMessageLaunchesTheAppAsAPushLaunch() {
        registeredDeviceId()
        // This push has neither message_id nor category, so a tap has no message to open.
        val push = Bundle().apply { putString("alert", "Keep your streak"); putString("notification_id", "n-2") }
        Robolectric.buildService(PushService::class.java).create().get().onMessageReceived(RemoteMessage(push))
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        shown.contentIntent.send()
        Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(app).nextStartedActivity).create()
        ShadowLooper.idleMainLooper()
        // Of all the activities started, exactly one must be a launcher intent, and it must carry
        // the boolean extra set to true.
        val launch = generateSequence { shadowOf(app).nextStartedActivity }.toList().single { it.hasCategory(Intent.CATEGORY_LAUNCHER) }
        assertTrue(launch.getBooleanExtra("args_carnival_notification", false))
    }

    @Test
    fun aFailingRequestIsRetriedAndItsHttpErrorReachesTheCaller() {
        registeredDeviceId()
        val messageId = UUID.randomUUID().toString()
        val errors = ArrayList<Int>()
        val fetched = AtomicReference<Message>()
        // The callback can be called from the SDK's threads, so every add and read of the list is
        // made under the list's own lock.
        val onError = ErrorCallback { synchronized(errors) { errors.add(it.statusCode) } }
        val fetch = RequestRunnable.FetchMessageById(messageId)
        // No message has this id yet, so the fetch fails; launchRetrying keeps retrying and does
        // not call onError, as the empty list shows later.
        sdk.defaultScope.launchRetrying("fetch", fetch, SuccessCallback { fetched.set(it) }, onError)
        // retryDelayMillis growing past 500 shows that at least one attempt failed and the request
        // is backing off. Only then is the message given, so a later retry succeeds.
        await { fetch.retryDelayMillis > 500 } // its first attempt failed and it backs off

        SdkApiStandIn.give(JSONObject().put("id", messageId).put("title", "Late"))
        await { fetched.get() != null }
        assertEquals("Late", fetched.get().title)
        assertTrue(errors.toString(), synchronized(errors) { errors.isEmpty() })

        // one that has run out of time gives up, and only then its error reaches the caller
        val late = RequestRunnable.FetchMessageById(UUID.randomUUID().toString())
        // Through reflection, startNanos is moved back 200_000_000_000 ns, that is 200 seconds,
        // beyond the two minutes of retrying. The first failure then ends the request at once, and
        // its 404 goes to onError.
        RequestRunnable::class.java.getField("startNanos").apply { isAccessible = true }.setLong(late, late.startNanos - 200_000_000_000L)
        sdk.defaultScope.launchRetrying("late", late, null, onError)
        await { synchronized(errors) { errors.isNotEmpty() } }
        // Exactly one error, 404: the first fetch's failures were never reported, and the late
        // fetch was reported once.
        assertEquals(listOf(404), errors)

        // a failure that is not an HTTP answer reaches the caller as an HttpError carrying its cause, not a success code
        val local = runBlocking { sdk.sendRequest(RequestRunnable.UpdatePushToken(null)) }.exceptionOrNull() as HttpError
        assertTrue(local.cause is IllegalArgumentException)
        // Here the status is -1, and the cause is the IllegalArgumentException from the null
        // token.
        assertEquals(-1, local.statusCode)
    }

    @Test
    fun aLinkOnAnotherHostIsTrackedWithoutTheAppKey() {
        val auth = AtomicReference<String>()
        // The route answers requests for this host and path, recording the Authorization header,
        // or none when the header is absent.
        StandInServer.start().route("web-service.example", "/link/") {
            auth.set(it.header("Authorization") ?: "none")
            StandInServer.Reply.json(200, "{}")
        }
        // The link's host is not the SDK's API host, and the request must arrive with no
        // Authorization header at all.
        runBlocking { sdk.sendRequest(RequestRunnable.TrackOpen(Uri.parse("https://web-service.example/link/1"))).getOrThrow() }
        assertEquals("none", auth.get())
    }

    @Test
    fun aSessionEndKeepsItsOwnHashWhenTheAppComesBackAtOnce() {
        val id = registeredDeviceId()
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        // The hash of the session that the first activity started, which that session's end must
        // keep.
        val hash = sdk.sessionState.sessionHash
        // the SDK's threads are all busy while the app goes to the background and comes back
        val threads = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)
        val busy = CountDownLatch(threads)
        val release = CountDownLatch(1)
        repeat(threads) { sdk.defaultScope.launch { busy.countDown(); release.await() } }
        busy.await()
        // The stop and the new start both happen while the jobs hold the threads, so the SDK's
        // work for both runs only after release.
        first.stop()
        Robolectric.buildActivity(Activity::class.java).setup()
        release.countDown()
        await { SdkApiStandIn.events(id).joinToString().contains("\"code\":\"1000\"") }
        val sent = SdkApiStandIn.events(id).joinToString()
        // The session end must carry the first session's hash, even though a new session began
        // before the end was processed.
        assertTrue(sent, sent.contains("\"code\":\"1000\",\"session_hash\":\"$hash\""))
    }

    private fun registeredDeviceId(): String {
        // A device counts as registered only when the local Device has an id and SdkApiStandIn
        // holds a record for that id.
        await { Device.currentOrNull()?.deviceId?.let { SdkApiStandIn.device(it) } != null }
        return Device.currentOrNull()!!.deviceId!!
    }

    /**
     * Turns the callback API into a return value: the call receives a handler, the test waits for
     * either branch to fire, and a failure fails the test.
     */
    private fun <T> result(call: (MessageStream.MessageStreamHandler<T>) -> Unit): T {
        val result = AtomicReference<Any?>()
        call(object : MessageStream.MessageStreamHandler<T> {
            // The value is wrapped in a one-element list, so a Unit or null success still leaves
            // the reference non-null and await can end.
            override fun onSuccess(value: T) = result.set(listOf(value))

            override fun onFailure(error: Error) = result.set(error)
        })
        await { result.get() != null }
        assertFalse(result.toString(), result.get() is Error)
        @Suppress("UNCHECKED_CAST")
        return (result.get() as List<T>).single()
    }

    companion object {
        /**
         * Starts the SDK again as the app's start does, on an engine of its own: the engine is one per process, and
         * what earlier tests' applications left in its queue (retries for two minutes) must not hold this test's requests.
         */
        @JvmStatic
        fun restartSdk() {
            stopSdk()
            val app = RuntimeEnvironment.getApplication()
            SailthruMobileCore.getInstance().startEngine(app, app.getString(com.qualadex.android.R.string.sdk_app_key))
        }

        private fun stopSdk() {
            // Cancelling the scope ends the old engine's pending jobs and retries. Clearing the
            // instance, Device.current and apiClient leaves nothing of the old engine for the next
            // startEngine to reuse.
            SailthruMobileCore.instance?.defaultScope?.cancel()
            SailthruMobileCore.instance = null
            Device.current.set(null)
            RequestRunnable.apiClient = null
        }

        fun await(condition: () -> Boolean) {
            // Each wait allows 15 seconds. Between polls the main looper is idled so posted
            // callbacks run, then the thread sleeps 20 ms, which gives at most about 750 polls.
            val end = System.currentTimeMillis() + 15000
            while (!condition()) {
                assertTrue("timed out", System.currentTimeMillis() < end)
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
        }
    }
}
