package app.session

import androidx.core.app.NotificationManagerCompat
import app.db.dao.DeviceDao
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/** This install as a device of the SDK's server; its id and push token are kept in the Room `device` row. */
class Device {
    internal var deviceId: String? = null
    private var pushToken: String? = null
    val userId = AtomicReference<String?>(null)
    val userEmail = AtomicReference<String?>(null)
    val wrapperName = AtomicReference<String?>(null)
    val wrapperVersion = AtomicReference<String?>(null)
    val geoIpTrackingDisabled = AtomicBoolean(false)
    val attributes: MutableMap<String, AttributeValue<*>> = HashMap()

    fun getPushToken(): String? = pushToken

    fun setPushToken(token: String?) {
        pushToken = token
    }

    fun setAttribute(key: String, value: AttributeValue<*>) {
        synchronized(attributes) { attributes[key] = value }
    }

    /** Reads the stored device row; false when this install has not registered yet. */
    suspend fun restore(): Boolean {
        val dao = deviceDao()
        deviceId = dao.getDeviceId() ?: return false
        pushToken = dao.getToken()
        return true
    }

    suspend fun loadDeviceId(): String? = deviceId

    companion object {
        @JvmField
        val current = AtomicReference<Device?>(null)

        fun currentOrNull(): Device? = current.get()

        fun notificationsEnabled(): Int =
            if (NotificationManagerCompat.from(MobileSdk.getInstance().context!!).areNotificationsEnabled()) 1 else 0

        internal fun deviceDao(): DeviceDao = MobileSdk.getInstance().databaseManager.getDatabase().deviceDao()
    }
}
