package app.session

import org.json.JSONObject

/** A device attribute: its value (null removes it) and type. */
class AttributeValue<T>(val value: T?, val type: String) {
    fun toJson(): JSONObject = JSONObject().put("type", type).put("value", value ?: JSONObject.NULL)
}
