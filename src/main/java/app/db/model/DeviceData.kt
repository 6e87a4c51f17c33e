/*
 * Room entity for the single device row, keyed by device_id, with equality based on its values.
 */
package app.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "device")
class DeviceData(
    @JvmField @PrimaryKey val device_id: String,
    @JvmField val token: String?,
    @JvmField val notifications_enabled: Int
) {
    override fun toString(): String =
        "DeviceData(device_id=$device_id, token=$token, notifications_enabled=$notifications_enabled)"

    /**
     * Two objects are equal only when all three fields match; tokens compare with ==, so two null
     * tokens count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceData) return false

        if (device_id != other.device_id) return false
        if (token != other.token) return false
        if (notifications_enabled != other.notifications_enabled) return false

        return true
    }

    /**
     * The fields are folded with the multiplier 31, and a null token adds 0, so objects that
     * equals treats as equal get the same hash.
     */
    override fun hashCode(): Int {
        var result = device_id.hashCode()
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + notifications_enabled.hashCode()
        return result
    }
}
