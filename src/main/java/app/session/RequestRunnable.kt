/*
 * Defines an abstract base for suspending backend requests and the concrete requests built on it,
 * each of which builds a JSON payload, resolves the device ID, calls the shared API service and
 * maps the response. run() makes sure the SDK singleton exists and has a context, then calls
 * execute() and turns any throwable into a failed Result holding an HttpError. The device helpers
 * share one flow: registerDevice returns the current device, or builds one through getDevice and
 * then launches a push-token fetch, and the update, replace and clear calls write the returned
 * device back into Device.current. Every request reaches the API through the companion's
 * apiClientProvider, which creates one ApiClient from the SDK API key on first use. Several
 * requests read typed JSON fields by checking the value's runtime type, logging and failing on a
 * mismatch.
 */
package app.session

import android.annotation.SuppressLint
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.google.firebase.messaging.FirebaseMessaging
import com.sailthru.mobile.sdk.HttpError
import com.sailthru.mobile.sdk.MessageStream
import com.sailthru.mobile.sdk.model.AttributeMap
import com.sailthru.mobile.sdk.model.ContentItem
import com.sailthru.mobile.sdk.model.Message
import com.sailthru.mobile.sdk.model.Purchase
import app.ApiClient
import app.NetworkException
import app.db.model.CustomEvent
import app.db.model.SessionEvent
import app.util.GeocoderUtils
import app.util.RequestLauncher
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Base class for all network requests. Extend this class and implement the
 * [execute] method; [run] wraps its result or failure in a [Result].
 */
abstract class RequestRunnable<T> {
    @JvmField
    var retryDelayMillis = RetryPolicy.FIRST_RETRY_DELAY_MILLIS
    /**
     * Captured once when the request object is constructed, not when run() is called;
     * System.nanoTime values only measure elapsed intervals and have no wall-clock meaning.
     */
    @JvmField
    val startNanos = System.nanoTime()

    /**
     * Creates the current device, restoring it from storage when possible and registering it otherwise.
     */
    suspend fun getDevice(): Device {
        // The new Device is published to Device.current before restore and any network call, so
        // code reading the current device during this work sees this instance.
        val current = Device()
        Device.current.set(current)

        // When restore() reports true, the device already has stored state and is refreshed from
        // the backend by its ID; otherwise the full payload is sent to create it.
        return if (current.restore()) {
            refreshDevice(current)
        } else {
            syncDevice(current)
        }
    }

    /**
     * Returns the current device. If there is none yet, it is created and a push token fetch is launched.
     */
    suspend fun registerDevice(): Device {
        // If a device is already current it is returned as is, with no network call and no token
        // fetch.
        Device.currentOrNull()?.let { return it }

        val currentDevice = getDevice()
        // The SDK singleton is created on demand because its defaultScope is needed for the
        // background token job.
        val sdk = MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it }

        // The token fetch runs as a separate retrying job under the key "get_token"; this method
        // returns without waiting for it, and PushTokenCallback is handed the token together with
        // the device.
        RequestLauncher.launchRetrying(
                scope = sdk.defaultScope,
                key = "get_token",
                work = FetchPushToken(),
                onSuccess = PushTokenCallback(currentDevice),
                retryDelayMillis = RetryPolicy.FIRST_RETRY_DELAY_MILLIS
        )

        return currentDevice
    }

    /**
     * May register or create the device first as a side effect; throws HttpError with code -1 when
     * the device still has no stored ID.
     */
    suspend fun getDeviceId(): String {
        val device = registerDevice()
        return device.loadDeviceId() ?: throw HttpError(-1, "Device ID is null")
    }

    /**
     * Subclasses do their request work here and let exceptions propagate; run() converts them.
     */
    abstract suspend fun execute(): T

    /**
     * Entry point for callers: the result is always a Result, and failures never escape as
     * exceptions.
     */
    suspend fun run(): Result<T> = try {
        if (MobileSdk.instance == null) { MobileSdk.instance = MobileSdk() }
        // The IllegalStateException thrown here is caught by the handler below and reported as
        // HttpError(-1, t), so a missing startEngine() call shows up as a failed Result.
        if (!MobileSdk.instance!!.hasContext) {
            throw IllegalStateException(
                "startEngine() must be called first. Make sure you're calling startEngine() from your "
                        + "Application's onCreate method."
            )
        }
        if (BuildConfig.DEBUG) {
            if (MobileSdk.instance == null) { MobileSdk.instance = MobileSdk() }
            MobileSdk.instance!!.logger.d("SailthruMobile", "Running RequestRunnable: " + javaClass.canonicalName)
        }

        Result.success(execute())
    }
    catch  (t: Throwable) {
        // An HttpError passes through unchanged; a NetworkException keeps its code, with an empty
        // message when it has none; anything else becomes code -1 wrapping the throwable. Example:
        // a NetworkException with code 404 becomes HttpError(404, its message).
        Result.failure(when(t){
            is HttpError -> t
            is NetworkException -> HttpError(t.code, t.message ?: "")
            else -> HttpError(-1, t)
        })
    }

    /**
     * Sends every device field to createDevice, merges the response into the device through
     * updateFromJson and stores the result as Device.current.
     */
    suspend fun syncDevice(device: Device): Device {
        val service = apiClientProvider.apiClient.service
        val payload = DevicePayload(device).withAllFields().toJson()

        val response = service.createDevice(payload)
        return DevicePayload.updateFromJson(device, response).also { Device.current.set(it) }
    }

    /**
     * Refreshes the device from the backend, registering it again if the backend no longer knows it.
     */
    @VisibleForTesting
    suspend fun refreshDevice(device: Device): Device {
        // Unlike syncDevice, the refreshed result is not written to Device.current here; getDevice
        // has already set it before this call.
        return try {
            val service = apiClientProvider.apiClient.service
            // Uses the device-taking getDeviceId overload, so a missing stored ID throws
            // HttpError, which is not a NetworkException and so propagates past the handler below.
            val response = service.fetchDevice(getDeviceId(device))
            DevicePayload.updateFromJson(device, response)
        } catch (e: NetworkException) {
            when (e.code) {
                // A 404 means the backend does not know this ID, so the device is created again
                // through syncDevice; every other code is rethrown.
                404 -> syncDevice(device)
                else -> throw e
            }
        }
    }

    /**
     * A null payload sends every field; callers pass a partial object such as
     * {"device":{"user_id":...}} to change only those fields.
     */
    suspend fun updateDevice(device: Device, payload: JSONObject?): Device {
        val json = payload ?: DevicePayload(device).withAllFields().toJson()
        val service = apiClientProvider.apiClient.service

        // Uses the device's own stored ID rather than registerDevice, so no registration is
        // attempted here.
        val response = service.updateDevice(getDeviceId(device), json)
        return DevicePayload.updateFromJson(device, response).also { Device.current.set(it) }
    }

    /**
     * Sends the payload to replaceDevice instead of updateDevice; UpdateAttributes uses it for its
     * replace rule.
     */
    suspend fun postDevice(device: Device, payload: JSONObject): Device {
        val service = apiClientProvider.apiClient.service

        val response = service.replaceDevice(getDeviceId(device), payload)
        return DevicePayload.updateFromJson(device, response).also { Device.current.set(it) }
    }

    /**
     * Reads the ID from the device only and never registers; throws HttpError code -1 when it is
     * absent.
     */
    suspend fun getDeviceId(device: Device): String {
        return device.loadDeviceId() ?: throw HttpError(-1, "Device ID is null")
    }

    /**
     * clearFlags is a bit mask: 1 adds "custom", 2 adds "message_stream", 4 adds "events".
     * Example: 5 gives ["custom","events"], and 0 still sends an empty "clear" array.
     */
    class ClearDevice(private val clearFlags: Int) : RequestRunnable<Device>() {
        override suspend fun execute(): Device {
            val json = JSONObject()
            val array = JSONArray()

            try {
                // The array is put into the object before it is filled; org.json keeps the array
                // reference, so entries added afterwards still appear in the payload.
                json.put("clear", array)

                if ((clearFlags and 1) == 1) {
                    array.put("custom")
                }

                if ((clearFlags and 2) == 2) {
                    array.put("message_stream")

                    // Also clear the local cache of messages
                    synchronized(MessageCache.messageCache) {
                        MessageCache.messageCache.clear()
                    }
                }

                if ((clearFlags and 4) == 4) {
                    array.put("events")
                }
            } catch (e: JSONException) {
                (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it }).logger.w(
                    "SailthruMobile", "Failed to clear device: " + e.localizedMessage
                )
            }

            // The device is resolved only after the payload is built, which can trigger
            // registration and device creation.
            val device = registerDevice()
            val service = apiClientProvider.apiClient.service
            val response = service.clearDevice(getDeviceId(device), json)
            // The backend's response is merged into the device and stored as the current device.
            return DevicePayload.updateFromJson(device, response).also { Device.current.set(it) }
        }
    }

    /**
     * Returns the "vars" object from the response, or null when that key is missing or is not a
     * JSON object, since optJSONObject does not throw.
     */
    class FetchVars : RequestRunnable<JSONObject?>() {
        override suspend fun execute(): JSONObject? {
            apiClientProvider.apiClient.service.run {
                // The also block returns from execute with only the vars object; the rest of the
                // response is discarded.
                fetchVars(getDeviceId()).also {
                    return it.optJSONObject("vars")
                }
            }
        }
    }

    /**
     * A message of type "link_message" is tracked by its content URL (an empty string when that
     * URL is null) and needs no device ID; every other type is tracked by device ID and message
     * ID.
     */
    class TrackMessageClick(private val message: Message) : RequestRunnable<String>() {
        override suspend fun execute(): String {
            apiClientProvider.apiClient.service.run {
                return when (message.type) {
                    "link_message" -> trackClick(message.contentURL ?: "")
                    else -> trackMessageClick(getDeviceId(), message.messageID)
                }
            }
        }
    }

    /**
     * The URI is converted to a string at construction, and tracking the open needs no device ID.
     */
    class TrackOpen(uri: Uri) : RequestRunnable<Unit>() {
        private val uri: String = uri.toString()

        override suspend fun execute() {
            apiClientProvider.apiClient.service.let {
                it.trackOpen(uri)
            }
        }
    }

    /**
     * The response must hold "recommendations" as a JSONArray: a missing key throws JSONException
     * from get, a wrong type gives IllegalArgumentException, and getOrThrow rethrows either so
     * run() reports a failure.
     */
    class FetchRecommendations(private val sectionID: String) : RequestRunnable<ArrayList<ContentItem>>() {
        override suspend fun execute(): ArrayList<ContentItem> {
            apiClientProvider.apiClient.service.let {
                return getDeviceId().let { deviceId ->
                    it.fetchRecommendations(deviceId, sectionID).let { json ->
                        // Typed read: a value of the wrong type is logged and treated as a failure
                        val recommendations = try {
                            val value = json.get("recommendations")
                            if (value is JSONArray) {
                                Result.success(value)
                            } else {
                                val error = "Requested JSON type \"" + JSONArray::class +
                                        "\" for key \"recommendations\" does not match actual \"" + value::class + "\""
                                (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                                    .logger.e("SailthruMobile", error)
                                Result.failure<JSONArray>(IllegalArgumentException(error))
                            }
                        } catch (e: JSONException) {
                            Result.failure<JSONArray>(e)
                        }.getOrThrow()

                        val items = ArrayList<ContentItem>()
                        // Entries that are not JSON objects are skipped; for example [{...}, 3,
                        // {...}] yields two ContentItems.
                        for (i in 0 until recommendations.length()) {
                            val item = recommendations.optJSONObject(i)
                            if (item != null) {
                                items.add(ContentItem(item))
                            } else if (BuildConfig.DEBUG) {
                                (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                                    .logger.d("SailthruMobile", "Recommendation JSON invalid: $item")
                            }
                        }
                        items
                    }
                }
            }
        }
    }

    /**
     * The geocoder is created on first use and reused afterwards; if it is set beforehand, that
     * instance is used instead.
     */
    class UpdateLocation(private val location: Location) : RequestRunnable<Unit>() {
        var geocoder: Geocoder? = null

        @SuppressLint("Range")
        @VisibleForTesting
        suspend fun buildLocationJson(): JSONObject {
            val attributes = JSONObject()

            // Perform geocoding first for city/country data
            var addresses: List<Address> = listOf()
            val context = (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it }).context
            // Geocoding is skipped when the platform has no Geocoder or the SDK has no context,
            // and then the payload carries only coordinates.
            if (Geocoder.isPresent() && context != null) {
                val currentGeocoder = geocoder ?: Geocoder(context).also { geocoder = it }

                addresses = GeocoderUtils.reverseGeocode(
                    currentGeocoder,
                    location.latitude,
                    location.longitude
                )
            }

            try {
                val locationObject = JSONObject()
                // Coordinates are sent as strings, not numbers. The resulting shape is
                // {"location":{"latitude":"...","longitude":"...","city":...,"country":...}}.
                locationObject.put("latitude", location.latitude.toString())
                locationObject.put("longitude", location.longitude.toString())
                if (addresses.isNotEmpty()) {
                    val address = addresses[0]
                    // Only the first address is used, and the city falls back to subAdminArea when
                    // locality is null or empty; putOpt leaves out any key whose value is null.
                    var cityString = address.locality
                    if (cityString.isNullOrEmpty()) {
                        cityString = address.subAdminArea
                    }

                    locationObject.putOpt("city", cityString)
                    locationObject.putOpt("country", address.countryName)
                }

                // If a JSONException occurs first, it is logged in debug builds and the attributes
                // object is returned without "location".
                attributes.put("location", locationObject)
            } catch (e: JSONException) {
                if (BuildConfig.DEBUG) {
                    (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                        .logger
                        .e(
                            "PostLocationRunnable",
                            "Failed to build JSON body for location POST: " + e.localizedMessage
                        )
                }
            }

            return attributes
        }

        override suspend fun execute() {
            val payload = buildLocationJson()
            apiClientProvider.apiClient.service.postLocation(getDeviceId(), payload)
        }
    }

    /**
     * Compares the system's notification setting with the locally stored value and sends an update
     * only when they differ.
     */
    class UpdateNotificationsAllowed : RequestRunnable<Unit>() {
        override suspend fun execute() {
            registerDevice().also { device ->
                val notificationsAllowed = Device.notificationsEnabled()
                val deviceDao = (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                    .databaseManager.getDatabase().deviceDao()

                // Send the update only if the value differs from the locally stored one
                val currentValue = deviceDao.getNotificationsEnabled()
                if (currentValue == notificationsAllowed) return

                val json = JSONObject()
                val deviceJson = JSONObject()
                deviceJson.put("notifications_allowed", Device.notificationsEnabled())
                json.put("device", deviceJson)

                updateDevice(device, json)
                // The stored value is written only after updateDevice returns; a failed update
                // throws first, so the next run sees the difference again and resends.
                deviceDao.setNotificationsEnabled(notificationsAllowed)
            }
        }
    }

    class SyncDevice : RequestRunnable<Device>() {
        /**
         * Registers the device if needed, then sends all of its fields, because the payload passed
         * is null.
         */
        override suspend fun execute(): Device = registerDevice().let { updateDevice(it, null) }
    }

    class FetchDevice : RequestRunnable<Device>() {
        /**
         * Returns the current device without any network call when one exists; otherwise it goes
         * through full registration.
         */
        override suspend fun execute(): Device = registerDevice()
    }

    /**
     * An empty message list still sends an empty "message_ids" array.
     */
    class MarkMessagesRead(private val messages: List<Message>) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            val requestData = JSONObject()
            try {
                val messageIds = JSONArray()
                for (msg in messages) {
                    messageIds.put(msg.messageID)
                }

                requestData.put("message_ids", messageIds)
            } catch (e: JSONException) {
                if (BuildConfig.DEBUG) {
                    (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                        .logger.w(
                            "PostMessagesMarkAsRead", "Failed convert Messages to JSON: " + e.localizedMessage
                        )
                }
            }

            // The read request itself succeeds even if "unread_count" is missing or is not an Int;
            // that case is only logged and the stored count is left unchanged.
            apiClientProvider.apiClient.service.markMessagesRead(getDeviceId(), requestData).let {
                val unreadCount = try {
                    val value = it.get("unread_count")
                    if (value is Int) {
                        Result.success(value)
                    } else {
                        val error = "Requested JSON type \"" + Int::class.javaObjectType.kotlin +
                                "\" for key \"unread_count\" does not match actual \"" + value::class + "\""
                        (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                            .logger.e("SailthruMobile", error)
                        Result.failure<Int>(IllegalArgumentException(error))
                    }
                } catch (e: JSONException) {
                    Result.failure<Int>(e)
                }

                // Only a successfully parsed Int updates the unread count in MessageStream.
                if (unreadCount.isSuccess) {
                    MessageStream().setUnreadMessageCount(unreadCount.getOrThrow())
                } else {
                    (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                        .logger.w("SailthruMobile", "Unable to update unread Message count.")
                }
            }
        }
    }

    /**
     * Loads the stored session and custom events, sends them as one payload, and on any failure
     * saves both lists back before rethrowing.
     */
    class SendEvents(private val storageManager: EventStore) : RequestRunnable<Unit>() {
        fun buildSessionJson(
            events: List<SessionEvent>,
            customEvents: List<CustomEvent>
        ): JSONObject {
            val wrapper = JSONObject()
            val session = JSONObject()

            try {
                // Empty lists leave their key out; when both are empty the payload is
                // {"session":{}}.
                if (events.isNotEmpty()) {
                    val jsonArray = JSONArray()
                    for (ev in events) {
                        jsonArray.put(ev.toJson())
                    }
                    session.put("events", jsonArray)
                }

                if (customEvents.isNotEmpty()) {
                    val eventsArray = JSONArray()
                    for (ev in customEvents) {
                        eventsArray.put(ev.toJson())
                    }
                    session.put("custom_events", eventsArray)
                }

                wrapper.put("session", session)
            } catch (e: JSONException) {
                if (BuildConfig.DEBUG) {
                    (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it }).logger
                        .e("SailthruMobile", "Error building event session JSON: " + e.localizedMessage)
                }
            }

            return wrapper
        }

        override suspend fun execute() {
            // Both loads run outside the try, so a failure while loading propagates without
            // anything being saved back.
            val events = storageManager.loadSessionEvents()
            val customEvents = storageManager.loadCustomEvents()

            try {
                val payload = buildSessionJson(events, customEvents)
                apiClientProvider.apiClient.service.sendEvents(getDeviceId(), payload)

                if (BuildConfig.DEBUG) {
                    (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                        .logger.d("SailthruMobile", "Events Sent: $payload")
                }
            } catch (t: Throwable) {
                if (BuildConfig.DEBUG) {
                    (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                        .logger.e("SailthruMobile", "Failed to send Events, saving back to cache...: " + t.localizedMessage)
                }
                // Put the unsent events back into storage
                storageManager.saveSessionEvents(events)
                storageManager.saveCustomEvents(customEvents)
                // Rethrown after saving so run() still reports the request as failed.
                throw t
            }
        }
    }

    class FetchUnreadCount : RequestRunnable<Int>() {
        override suspend fun execute(): Int {
            // runCatching holds any failure, from the network call or from parsing, so it can be
            // logged below before being rethrown by getOrThrow.
            val result = runCatching {
                apiClientProvider.apiClient.service.fetchUnreadCount(getDeviceId()).let {
                    val unreadCount = try {
                        val value = it.get("unread_count")
                        if (value is Int) {
                            Result.success(value)
                        } else {
                            val error = "Requested JSON type \"" + Int::class.javaObjectType.kotlin +
                                    "\" for key \"unread_count\" does not match actual \"" + value::class + "\""
                            (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                                .logger.e("SailthruMobile", error)
                            Result.failure<Int>(IllegalArgumentException(error))
                        }
                    } catch (e: JSONException) {
                        Result.failure<Int>(e)
                    }.getOrThrow()

                    // The count is pushed to MessageStream only after a successful parse, then
                    // returned.
                    MessageStream().setUnreadMessageCount(unreadCount)
                    unreadCount
                }
            }

            result.exceptionOrNull()?.let {
                (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                    .logger.w("SailthruMobile", "Unable to retrieve unread Message count: $it")
            }
            // On failure this rethrows the captured exception after the warning, so run() still
            // yields a failed Result.
            return result.getOrThrow()
        }
    }

    class FetchMessages : RequestRunnable<ArrayList<Message?>?>() {
        override suspend fun execute(): ArrayList<Message?> {
            apiClientProvider.apiClient.service.fetchMessages(getDeviceId()).let {
                // optInt yields 0 when the key is missing or unparseable, and that 0 is still set
                // as the unread count.
                val unreadCount = it.optInt("unread_count")
                // The unread count is set before "messages" is checked, so it changes even when
                // the request then fails.
                MessageStream().setUnreadMessageCount(unreadCount)

                val messages = ArrayList<Message?>()

                val messagesArray = try {
                    val value = it.get("messages")
                    if (value is JSONArray) {
                        Result.success(value)
                    } else {
                        val error = "Requested JSON type \"" + JSONArray::class +
                                "\" for key \"messages\" does not match actual \"" + value::class + "\""
                        (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                            .logger.e("SailthruMobile", error)
                        Result.failure<JSONArray>(IllegalArgumentException(error))
                    }
                } catch (e: JSONException) {
                    Result.failure<JSONArray>(e)
                }

                val error = messagesArray.exceptionOrNull()
                if (error == null) {
                    val array = messagesArray.getOrThrow()
                    // Array entries that are not JSON objects are skipped, so the list can be
                    // shorter than the array.
                    for (i in 0 until array.length()) {
                        val messageJson = array.optJSONObject(i)
                        if (messageJson != null) {
                            messages.add(Message(messageJson))
                        } else if (BuildConfig.DEBUG) {
                            (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                                .logger.d("SailthruMobile", "Message JSON invalid: $messageJson")
                        }
                    }

                    return messages
                }

                if (BuildConfig.DEBUG) {
                    (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                        .logger.d("SailthruMobile", "Messages JSON invalid: $it")
                }
                // Either a JSONException for a missing key or an IllegalArgumentException for a
                // wrong type is thrown here.
                throw error
            }
        }
    }

    class FetchMessage : RequestRunnable<Message?>() {
        override suspend fun execute(): Message? {
            apiClientProvider.apiClient.service.run {
                fetchMessage(getDeviceId()).let {
                    // "unread_count" is optional here, but when present it must be an Int;
                    // otherwise getOrThrow fails the request before the message is read.
                    if (it.has("unread_count")) {
                        val unreadCount = try {
                            val value = it.get("unread_count")
                            if (value is Int) {
                                Result.success(value)
                            } else {
                                val error = "Requested JSON type \"" + Int::class.javaObjectType.kotlin +
                                        "\" for key \"unread_count\" does not match actual \"" + value::class + "\""
                                (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                                    .logger.e("SailthruMobile", error)
                                Result.failure<Int>(IllegalArgumentException(error))
                            }
                        } catch (e: JSONException) {
                            Result.failure<Int>(e)
                        }.getOrThrow()
                        MessageStream().setUnreadMessageCount(unreadCount)
                    }
                    var message: Message? = null
                    // isNull is true both for a missing key and for a JSON null, and in either
                    // case execute returns null.
                    if (!it.isNull("message")) {
                        val messageJson = try {
                            val value = it.get("message")
                            if (value is JSONObject) {
                                Result.success(value)
                            } else {
                                val error = "Requested JSON type \"" + JSONObject::class +
                                        "\" for key \"message\" does not match actual \"" + value::class + "\""
                                (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                                    .logger.e("SailthruMobile", error)
                                Result.failure<JSONObject>(IllegalArgumentException(error))
                            }
                        } catch (e: JSONException) {
                            Result.failure<JSONObject>(e)
                        }.getOrThrow()
                        message = Message(messageJson)
                    }

                    return message
                }
            }
        }
    }

    /**
     * "message" must be present and must be a JSON object; otherwise JSONException or
     * IllegalArgumentException fails the request.
     */
    class FetchMessageById(private val messageId: String) : RequestRunnable<Message>() {
        override suspend fun execute(): Message {
            apiClientProvider.apiClient.service.run {
                fetchMessageById(getDeviceId(), messageId).let {
                    val messageJson = try {
                        val value = it.get("message")
                        if (value is JSONObject) {
                            Result.success(value)
                        } else {
                            val error = "Requested JSON type \"" + JSONObject::class +
                                    "\" for key \"message\" does not match actual \"" + value::class + "\""
                            (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it })
                                .logger.e("SailthruMobile", error)
                            Result.failure<JSONObject>(IllegalArgumentException(error))
                        }
                    } catch (e: JSONException) {
                        Result.failure<JSONObject>(e)
                    }.getOrThrow()

                    return Message(messageJson)
                }
            }
        }
    }

    class DeleteMessage(private val messageId: String) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            // Sends only the device ID and the message ID; there is no response handling.
            apiClientProvider.apiClient.service.deleteMessage(getDeviceId(), messageId)
        }
    }

    class UpdatePushToken(val fcmToken: String?) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            // A null or empty token throws IllegalArgumentException, which run() reports as
            // HttpError code -1.
            if (fcmToken.isNullOrEmpty()) {
                throw java.lang.IllegalArgumentException("No FCM token received")
            }

            registerDevice().let { device ->
                val currentToken = device.getPushToken()
                // If the token equals the one already on the device, no request is made.
                if (fcmToken == currentToken) return

                // The token is stored on the device before the request, and the payload carries
                // only the push token.
                device.setPushToken(fcmToken)
                val payload = DevicePayload(device).withPushToken().toJson()

                updateDevice(device, payload)
            }
        }
    }

    /**
     * Stores the name and version on the device, then builds the payload from the stored values;
     * putOpt leaves out any key whose value is null.
     */
    class SetWrapper(val wrapperName: String, val wrapperVersion: String) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            registerDevice().let { device ->
                device.wrapperName.set(wrapperName)
                device.wrapperVersion.set(wrapperVersion)
                val deviceJson = JSONObject().apply {
                    device.wrapperName.let { putOpt("wrapper_name", it.get()) }
                    device.wrapperVersion.let { putOpt("wrapper_version", it.get()) }
                }
                val payload = JSONObject().put("device", deviceJson)

                updateDevice(device, payload)
            }
        }

    }

    class SetGeoIpTracking(val trackingEnabled: Boolean) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            registerDevice().let { device ->
                device.geoIpTrackingDisabled.set(!trackingEnabled)
                val deviceJson = JSONObject().apply {
                    device.geoIpTrackingDisabled.let { put("disabled_geoip_tracking", it.get()) }
                }
                val payload = JSONObject().put("device", deviceJson)

                updateDevice(device, payload)
            }
        }
    }

    class TrackEvent(private val params: JSONObject) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            apiClientProvider.apiClient.service.let {
                // The caller's params are sent as given, with no validation.
                it.trackEvent(getDeviceId(), params)
            }
        }
    }

    class SendPurchase(private val purchase: Purchase) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            // The purchase is serialized through its own toJSON before the device ID is resolved.
            purchase.toJSON().let { data ->
                apiClientProvider.apiClient.service.sendPurchase(getDeviceId(), data)
            }
        }
    }

    class UpdateAttribute(private val key: String) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            val device = registerDevice()
            // The key's value on the device is overwritten with an AttributeValue holding null and
            // type "string" before the payload is built.
            device.setAttribute(key, AttributeValue<String>(null, "string"))

            var payload = DevicePayload(device)
            // Reads under the same lock on the attributes map that UpdateAttributes takes while
            // changing it.
            val attribute = synchronized(payload.device.attributes) {
                payload.device.attributes[key]
            }

            // Only include the attribute in the payload if the device holds a value for the key
            if (attribute != null) {
                val changed = HashMap<String, Any>()
                changed[key] = attribute
                payload = payload.withAttributes(changed)
            }

            updateDevice(device, payload.toJson())
        }
    }

    /**
     * User Attribute Set Runnable
     */
    class SetUserEmail(private val email: String?) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            registerDevice().let { device ->
                device.userEmail.set(email)
                val deviceJson = JSONObject().apply {
                    // A null email is sent as an explicit JSON null rather than being left out, so
                    // the backend receives the cleared value.
                    device.userEmail.let { put("user_email", it.get() ?: JSONObject.NULL) }
                }
                val payload = JSONObject().put("device", deviceJson)

                updateDevice(device, payload)
            }
        }
    }

    class SetUserId(private val userId: String?) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            registerDevice().let { device ->
                device.userId.set(userId)
                val deviceJson = JSONObject().apply {
                    // As with the email, a null user ID is sent as an explicit JSON null.
                    device.userId.let { put("user_id", it.get() ?: JSONObject.NULL) }
                }
                val payload = JSONObject().put("device", deviceJson)
                updateDevice(device, payload)
            }
        }
    }

    /**
     * User Attribute Runnable, which applies the given attributes to the device according to the
     * map's merge rules and sends the resulting attribute set to the backend.
     */
    class UpdateAttributes(private val attributes: AttributeMap) : RequestRunnable<Device>() {
        /**
         * With RULE_UPDATE, supplied keys overwrite matching ones and other keys stay; with
         * RULE_REPLACE, the device keeps only the supplied keys. Example: device {a,b} given {b,c}
         * ends up {a,b,c} after an update and {b,c} after a replace. Any other rule returns the
         * device with no request.
         */
        override suspend fun execute(): Device = registerDevice().let { device ->
            when (attributes.mergeRules) {
                AttributeMap.RULE_UPDATE -> {
                    // Add the host application's attributes directly to the current set of attributes.
                    synchronized(device.attributes) {
                        device.attributes.putAll(attributes.attributes)
                    }

                    val payload = DevicePayload(device).withAttributes().toJson()

                    updateDevice(device, payload)
                }
                AttributeMap.RULE_REPLACE -> {
                    // Clear all of the attributes currently on the device and add in
                    // those that the host application supplied.
                    synchronized(device.attributes) {
                        device.attributes.clear()
                        device.attributes.putAll(attributes.attributes)
                    }

                    val payload = DevicePayload(device).withAttributes().toJson()

                    // The replace path goes through replaceDevice, while the update path uses
                    // updateDevice.
                    postDevice(device, payload)
                }
                else -> device
            }
        }
    }

    class FetchPushToken() : RequestRunnable<String>() {
        override suspend fun execute(): String {
            // Suspends until the Firebase token task completes; a failed task throws from await,
            // and run() maps that to HttpError code -1.
            return FirebaseMessaging.getInstance().getToken().await()
        }
    }

    class SetVars(private val vars: JSONObject?) : RequestRunnable<Unit>() {
        override suspend fun execute() {
            // org.json's put with a null value removes the key, so null vars send an empty object.
            JSONObject().put("vars", vars).let {
                apiClientProvider.apiClient.service.setVars(getDeviceId(), it)
           }
        }
    }

    companion object {
        /**
         * Shared by every request; if it is set beforehand, the provider uses that client instead
         * of creating one.
         */
        @JvmField
        var apiClient: ApiClient? = null

        @JvmField
        val apiClientProvider = ApiClientProvider()
    }

    class ApiClientProvider() {
        @get:VisibleForTesting
        val apiClient: ApiClient
            get() {
                // The client is created on first access from the SDK API key; while the key is
                // null or empty, every access throws IllegalArgumentException.
                if (RequestRunnable.apiClient == null) {
                    val apiKey = (MobileSdk.instance ?: MobileSdk().also { MobileSdk.instance = it }).apiKey
                    if (apiKey.isNullOrEmpty())
                        throw java.lang.IllegalArgumentException("API Key was null or empty, please supply a valid API Key")
                    else
                        RequestRunnable.apiClient = ApiClient(apiKey)
                }

                return RequestRunnable.apiClient as ApiClient
            }
    }
}
