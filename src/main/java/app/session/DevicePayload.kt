/*
 * Builds the request body that describes a Device, and applies the server's reply back onto it.
 * Callers chain the with methods on one instance, each adding keys to the same fields object, then
 * call toJson to get the body wrapped under "device". updateFromJson goes the other way: it
 * replaces the id, user fields and attributes from the reply and stores the device row.
 */
package app.session

import app.db.model.DeviceData
import org.json.JSONObject

/** The device's JSON for the SDK's server (`{"device":{…}}`), and the device updated from the server's answer. */
class DevicePayload(val device: Device) {
    private val fields = JSONObject()

    fun withAllFields(): DevicePayload {
        // An unset user id or email is sent as an explicit JSON null, whereas the wrapper fields
        // below use putOpt and are left out when null.
        fields.put("user_id", device.userId.get() ?: JSONObject.NULL)
        fields.put("user_email", device.userEmail.get() ?: JSONObject.NULL)
        fields.putOpt("wrapper_name", device.wrapperName.get())
        fields.putOpt("wrapper_version", device.wrapperVersion.get())
        fields.put("disabled_geoip_tracking", device.geoIpTrackingDisabled.get())
        // Sent as 1 or 0, not as a boolean.
        fields.put("notifications_allowed", Device.notificationsEnabled())
        return withPushToken().withAttributes()
    }

    fun withPushToken(): DevicePayload = apply { fields.put("token", device.getPushToken() ?: JSONObject.NULL) }

    fun withAttributes(): DevicePayload =
        withAttributes(synchronized(device.attributes) { HashMap<String, Any>(device.attributes) })

    fun withAttributes(attributes: HashMap<String, Any>): DevicePayload = apply {
        val json = JSONObject()
        for ((key, value) in attributes) {
            // Throws ClassCastException if a caller passes a map whose values are not
            // AttributeValue.
            json.put(key, (value as AttributeValue<*>).toJson())
        }
        // Replaces the whole attributes object, so a second call overwrites the first rather than
        // merging.
        fields.put("attributes", json)
    }

    fun toJson(): JSONObject = JSONObject().put("device", fields)

    companion object {
        /** Takes the server's view of the device and stores the device row. */
        suspend fun updateFromJson(device: Device, json: JSONObject): Device {
            val fields = json.getJSONObject("device")
            // getString throws JSONException when the reply has no id; this happens before the
            // device is changed.
            val id = fields.getString("id")
            device.deviceId = id
            device.userId.set(fields.stringOrNull("user_id"))
            device.userEmail.set(fields.stringOrNull("user_email"))
            // optBoolean gives false when the key is absent.
            device.geoIpTrackingDisabled.set(fields.optBoolean("disabled_geoip_tracking"))
            val attributes = fields.optJSONObject("attributes") ?: JSONObject()
            synchronized(device.attributes) {
                // Cleared and then refilled, so any attribute the reply leaves out is dropped from
                // the device.
                device.attributes.clear()
                for (key in attributes.keys()) {
                    val attribute = attributes.getJSONObject(key)
                    // opt keeps JSONObject.NULL for a null value, and AttributeValue.toJson writes
                    // that object back out as JSON null.
                    device.attributes[key] = AttributeValue(attribute.opt("value"), attribute.getString("type"))
                }
            }
            // The push token comes from the device, not from the reply, and notifications_allowed
            // falls back to 0 when it is absent.
            Device.deviceDao().replace(DeviceData(id, device.getPushToken(), fields.optInt("notifications_allowed")))
            return device
        }

        // isNull is true both for a missing key and for a JSON null, so both become a Kotlin null.
        private fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else getString(key)
    }
}
