/*
 * Declares the Room database over three entity tables at schema version 1, with no exported
 * schema, and gives one DAO accessor per table.
 */
package app.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.db.dao.CustomEventDao
import app.db.dao.DeviceDao
import app.db.dao.SessionEventDao
import app.db.model.CustomEvent
import app.db.model.DeviceData
import app.db.model.SessionEvent

@Database(entities = [DeviceData::class, SessionEvent::class, CustomEvent::class], version = 1, exportSchema = false)
abstract class SdkDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao
    abstract fun sessionEventDao(): SessionEventDao
    abstract fun customEventDao(): CustomEventDao
}
