/*
 * Converts a JSONObject to and from Base64 text of its UTF-8 JSON string; decoding returns null on
 * any failure, logging it only in debug builds.
 */
package app.util

import android.util.Base64
import app.session.BuildConfig
import app.session.SailthruMobileCore
import org.json.JSONObject

fun JSONObject.toBase64(): String {

    // DEFAULT wraps the output into 76-character lines and ends it with a newline.
    return String(Base64.encode(this.toString().toByteArray(), Base64.DEFAULT), Charsets.UTF_8)
}

fun String.fromBase64(): JSONObject? {
    return try {
        JSONObject(String(Base64.decode(this, Base64.DEFAULT), Charsets.UTF_8))
    } catch (e: Exception) {
        if (BuildConfig.DEBUG) {
            SailthruMobileCore.getAnInstance().logger.e("SailthruMobile", "Failed to convert string: $this  from base64 to JSONObject. Error: $e")
        }
        null
    }
}

object JsonBase64 {
    fun fromBase64(string: String): JSONObject? = string.fromBase64()
}
