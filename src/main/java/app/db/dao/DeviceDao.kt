/*
 * Room access to the device table, which the queries treat as a single row: reads take LIMIT 1,
 * and updates have no WHERE, so they change every row.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.db.model.DeviceData

@Dao
interface DeviceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(device: DeviceData)

    @Query("SELECT notifications_enabled FROM device LIMIT 1")
    suspend fun getNotificationsEnabled(): Int

    @Query("SELECT device_id FROM device LIMIT 1")
    suspend fun getDeviceId(): String?

    @Query("SELECT token FROM device LIMIT 1")
    suspend fun getToken(): String?

    @Query("SELECT * FROM device WHERE device_id LIKE :deviceId")
    suspend fun findByDeviceId(deviceId: String): DeviceData?

    @Query("UPDATE device SET notifications_enabled=:notificationsEnabled")
    suspend fun setNotificationsEnabled(notificationsEnabled: Int)

    /**
     * A null token stores NULL, and the getters then return null.
     */
    @Query("UPDATE device SET token=:token")
    suspend fun setToken(token: String?)

    @Query("DELETE from device")
    suspend fun deleteAll()

    /**
     * The table is cleared before the insert in one transaction, so it ends with only this device
     * even when its id differs from the stored one. REPLACE alone would keep the old row.
     */
    @Transaction
    suspend fun replace(device: DeviceData) {
        deleteAll()
        insert(device)
    }
}
