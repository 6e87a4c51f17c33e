/*
 * Room data access for stored session events, which are inserted in batches, kept in date order,
 * and drained by getAllAndDelete.
 */
package app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.db.model.SessionEvent

@Dao
interface SessionEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(events: List<SessionEvent>)

    @Query("SELECT * FROM session_events ORDER BY date ASC")
    suspend fun getAll(): List<SessionEvent>

    @Query("DELETE FROM session_events")
    suspend fun deleteAll()

    /**
     * One transaction covers both steps, so no row added between the read and the delete is lost.
     */
    @Transaction
    suspend fun getAllAndDelete(): List<SessionEvent> {
        val events = getAll()
        deleteAll()
        return events
    }
}
