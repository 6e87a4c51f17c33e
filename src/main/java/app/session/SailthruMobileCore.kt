/*
 * Holds the SDK's process-wide state (context, API key, tap state, scopes, queues) in one lazily
 * created singleton, and wires it together in startEngine. Network work goes through sendRequest.
 * It refuses calls made from a listener holding the lock or from Application onCreate. Otherwise
 * it wraps the request in a lazily started Deferred, hands it to the requests channel and awaits
 * it. The consumer launched in startEngine joins each Deferred in turn, so requests run one at a
 * time in send order. Event logging launches on the default scope and does nothing while tapState
 * is unset.
 */
package app.session

import android.app.Application
import android.content.Context
import app.coroutines.DispatcherProvider
import app.db.DatabaseManager
import app.db.model.CustomEvent
import app.db.model.SessionEvent
import app.queue.EventQueue
import app.request.RequestFactory
import app.util.launchRetrying
import com.google.firebase.FirebaseApp
import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.NotificationConfig
import com.sailthru.mobile.sdk.interfaces.Logger
import java.util.concurrent.locks.ReentrantLock
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SailthruMobileCore {
    var deviceInfo: DeviceInfo? = null
    var trackerConfig: TrackerConfig = TrackerConfig()
    var sessionState: SessionState = SessionState()
    var tapState: TapState? = null
    var context: Context? = null
    val hasContext: Boolean
        get() = context != null
    private var notificationConfig: NotificationConfig? = null
    val eventQueue: EventQueue = EventQueue()
    var logger: Logger = AndroidLogger()
    var apiKey: String? = null
    val lock: ReentrantLock = ReentrantLock()
    var lifecycle: Lifecycle? = null
    @JvmField
    var active: Boolean = true
    var notificationHelper: NotificationHelper? = null
    var intentHandler: NotificationIntentHandler? = null
    var dispatchers: DispatcherProvider = DispatcherProvider()

    /**
     * Built on first access from whatever dispatchers holds at that moment, so dispatchers must be
     * replaced before either scope is first read.
     */
    val mainScope: CoroutineScope by lazy {
        CoroutineScope(dispatchers.main)
    }

    val defaultScope: CoroutineScope by lazy {
        CoroutineScope(dispatchers.default)
    }

    var settings: Settings? = null

    val databaseManager: DatabaseManager = DatabaseManager()

    private val intentFactoryImpl = IntentFactory()

    fun getIntentFactory() = intentFactoryImpl

    /**
     * Starts the SDK from the Application's onCreate: the consumer of [requests], the tap observer, the
     * session lifecycle, and the device's registration with the SDK's server.
     */
    fun startEngine(context: Context, appKey: String) {
        val application = context.applicationContext as Application
        this.context = application
        apiKey = appKey
        FirebaseApp.initializeApp(application)
        val tapState = TapState(databaseManager).also { this.tapState = it }
        intentHandler = NotificationIntentHandler(application)
        notificationHelper = NotificationHelper()
        lifecycle = Lifecycle(this).also { application.registerActivityLifecycleCallbacks(it) }
        // join starts each lazy Deferred and waits for it to finish before receiving the next one,
        // which serializes every request sent through sendRequest.
        defaultScope.launch(CoroutineName("requests")) {
            for (request in requests) request.join()
        }
        TapObserver(tapState).run(defaultScope)
        defaultScope.launchRetrying("sync", RequestRunnable.SyncDevice(), null, null)
        defaultScope.launchRetrying("notifications_allowed", RequestRunnable.UpdateNotificationsAllowed(), null, null)
    }

    /**
     * Built from trackerConfig on the first call and then cached, so later changes to
     * trackerConfig do not reach the returned config.
     */
    fun getNotificationConfig(): NotificationConfig {
        if (notificationConfig == null) {
            val config = NotificationConfig()
            trackerConfig.applyTo(config)
            notificationConfig = config
        }
        return notificationConfig!!
    }

    /**
     * Returns the launched Job. Before startEngine sets tapState, the event is silently dropped.
     */
    fun logSessionEvent(event: SessionEvent) =
        defaultScope.launch(CoroutineName("log_session_event")) {
            tapState?.logSessionEvent(event)
        }

    fun logCustomEvent(event: CustomEvent) =
        defaultScope.launch(CoroutineName("log_custom_event")) {
            tapState?.logCustomEvent(event)
        }

    companion object {
        /**
         * Creates the singleton on first use; getInstance and getAnInstance return the same
         * object.
         */
        fun asInstance(): SailthruMobileCore {
            if (instance == null) {
                instance = SailthruMobileCore()
            }
            return instance!!
        }

        @JvmField
        var instance: SailthruMobileCore? = null

        fun getInstance() = asInstance()

        fun getAnInstance() = asInstance()
    }

    /**
     * A default Channel() is rendezvous, so send suspends until the consumer from startEngine
     * receives. Without that consumer, sendRequest never returns.
     */
    var requests: Channel<Deferred<Result<*>>> = Channel()

    var requestFactory: RequestFactory = RequestFactory()

    internal suspend fun <T> sendRequest(request: RequestRunnable<T>): Result<T> {
        // The current thread holding lock marks a call from inside a listener, which fails
        // immediately with code -1 instead of queuing.
        if (lock.isHeldByCurrentThread) {
            return Result.failure(
                HttpError(
                    -1,
                    "Sailthru Mobile Requests cannot be made while executing a listener."
                )
            )
        }

        // Skips this frame and its caller, then looks at up to 20 frames for an
        // Application subclass running onCreate; an unresolvable class ends the search.
        val stackTrace = Throwable().stackTrace
        var calledFromOnCreate = false
        var index = 2
        while (index < 22 && index < stackTrace.size) {
            val element = stackTrace[index]
            try {
                // For example, a frame of class "a.App$onCreate$1" is loaded as "a.App". If that
                // is an Application subclass, the "onCreate" in the class name counts even though
                // the method name differs.
                val className = element.className
                val isApplication = Application::class.java.isAssignableFrom(
                    Class.forName(className.split("$").first())
                )
                if (isApplication && (element.methodName == "onCreate" || className.contains("onCreate"))) {
                    calledFromOnCreate = true
                    break
                }
            } catch (e: ClassNotFoundException) {
                break
            }
            index++
        }
        // Refused before anything is queued, so nothing reaches the channel.
        if (calledFromOnCreate) {
            return Result.failure(
                HttpError(-1, "Sailthru Mobile Device updates cannot be made during Application#onCreate().")
            )
        }

        // LAZY start keeps request.run() from beginning until the consumer joins it, so requests
        // are not run out of order. await then returns that request's own Result to the caller.
        return withContext(defaultScope.coroutineContext) {
            val result =
                defaultScope.async(start = CoroutineStart.LAZY) { request.run() }
            requests.send(result)
            result.await()
        }
    }
}
