package com.sailthru.mobile.sdk.model

import org.json.JSONObject

/** A message of the message stream, as the SDK's server sends it. */
class Message(json: JSONObject) {
    val messageID: String = json.getString("id")
    val type: String? = json.optString("type").ifEmpty { null }
    val title: String? = json.optString("title").ifEmpty { null }
    val text: String? = json.optString("text").ifEmpty { null }
    val imageURL: String? = json.optString("image_url").ifEmpty { null }
    val contentURL: String? = json.optString("url").ifEmpty { null }
}
