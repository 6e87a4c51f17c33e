/*
 * Room data access for stored custom events, which are inserted in batches, kept in date order,
 * and drained by getAllAndDelete.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.db.model.CustomEvent

@Dao
interface CustomEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(events: List<CustomEvent>)

    @Query("SELECT * FROM custom_events ORDER BY date ASC")
    suspend fun getAll(): List<CustomEvent>

    @Query("DELETE FROM custom_events")
    suspend fun deleteAll()

    /**
     * The read and the delete share one transaction, so no row inserted between them is deleted
     * unread.
     */
    @Transaction
    suspend fun getAllAndDelete(): List<CustomEvent> {
        val events = getAll()
        deleteAll()
        return events
    }
}
