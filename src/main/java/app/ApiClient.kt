/*
 * Calls the SDK's REST server from coroutines. Each endpoint method names an HTTP method and a
 * path under BASE, then goes through json, which runs call and parses the answer into a
 * JSONObject. trackMessageClick, trackClick and trackOpen use call directly and return the raw
 * text instead. call runs the blocking request on the IO dispatcher, sends the bearer key only to
 * URLs under BASE, and turns any non-2xx status into a NetworkException.
 */
package app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The SDK's server, reached with the app's key. */
class ApiClient(apiKey: String) {
    val service = ApiService(apiKey)
}

class ApiService(private val apiKey: String) {
    /**
     * One client serves every call, so OkHttp can reuse its connection pool across requests.
     */
    private val client = OkHttpClient()

    suspend fun createDevice(payload: JSONObject) = json("POST", "devices", payload)
    suspend fun fetchDevice(deviceId: String) = json("GET", "devices/$deviceId")
    suspend fun updateDevice(deviceId: String, payload: JSONObject) = json("PUT", "devices/$deviceId", payload)
    suspend fun replaceDevice(deviceId: String, payload: JSONObject) = json("POST", "devices/$deviceId", payload)
    suspend fun clearDevice(deviceId: String, payload: JSONObject) = json("POST", "devices/$deviceId/clear", payload)
    suspend fun fetchVars(deviceId: String) = json("GET", "devices/$deviceId/vars")
    suspend fun setVars(deviceId: String, payload: JSONObject) = json("PUT", "devices/$deviceId/vars", payload)
    suspend fun fetchMessages(deviceId: String) = json("GET", "devices/$deviceId/messages")
    suspend fun fetchMessage(deviceId: String) = json("GET", "devices/$deviceId/message")
    suspend fun fetchMessageById(deviceId: String, messageId: String) = json("GET", "devices/$deviceId/messages/$messageId")
    suspend fun fetchUnreadCount(deviceId: String) = json("GET", "devices/$deviceId/unread_count")
    suspend fun markMessagesRead(deviceId: String, payload: JSONObject) = json("PUT", "devices/$deviceId/messages/read", payload)
    suspend fun deleteMessage(deviceId: String, messageId: String) = json("DELETE", "devices/$deviceId/messages/$messageId")
    /**
     * OkHttp refuses a POST without a body, so an empty JSON object is sent; the answer comes back
     * as raw text, not parsed.
     */
    suspend fun trackMessageClick(deviceId: String, messageId: String) =
        call("POST", BASE + "devices/$deviceId/messages/$messageId/click", JSONObject())
    /**
     * Takes a full URL; a URL outside BASE goes out without the Authorization header.
     */
    suspend fun trackClick(url: String) = call("GET", url, null)
    suspend fun trackOpen(url: String) = call("GET", url, null)
    suspend fun sendEvents(deviceId: String, payload: JSONObject) = json("POST", "devices/$deviceId/events", payload)
    suspend fun trackEvent(deviceId: String, params: JSONObject) = json("POST", "devices/$deviceId/track", params)
    suspend fun sendPurchase(deviceId: String, payload: JSONObject) = json("POST", "devices/$deviceId/purchases", payload)
    suspend fun postLocation(deviceId: String, payload: JSONObject) = json("POST", "devices/$deviceId/location", payload)
    suspend fun fetchRecommendations(deviceId: String, sectionId: String) =
        json("GET", "devices/$deviceId/recommendations/$sectionId")

    /**
     * An empty answer, such as that of a 204, is read as {} so that JSONObject does not throw on
     * an empty string.
     */
    private suspend fun json(method: String, path: String, body: JSONObject? = null) =
        JSONObject(call(method, BASE + path, body).ifEmpty { "{}" })

    /** One HTTPS call; an answer other than 2xx is thrown as a [NetworkException] with its status. */
    private suspend fun call(method: String, url: String, body: JSONObject?): String = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(url)
            .apply { if (url.startsWith(BASE)) header("Authorization", "Bearer $apiKey") }
            .method(method, body?.toString()?.toRequestBody(JSON))
            .build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: ""
            if (!response.isSuccessful) throw NetworkException(response.code, text)
            text
        }
    }

    private companion object {
        const val BASE = "https://sdk-api.example/v1/"
        val JSON = "application/json".toMediaType()
    }
}
