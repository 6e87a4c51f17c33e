/*
 * Lazily builds the SDK's Room database and acts as the event store, which saves pending session
 * and custom events and hands them back on load. Each load goes through the DAO's getAllAndDelete,
 * so events that are loaded are also taken out of their table.
 */
package app.db

import androidx.room.Room
import app.db.model.CustomEvent
import app.db.model.SessionEvent
import app.session.EventStore
import app.session.SailthruMobileCore

/** Opens the SDK's database once, and keeps the events waiting for upload in its tables. */
class DatabaseManager : EventStore {
    private var database: SdkDatabase? = null

    /**
     * Synchronized so that two threads racing on first use cannot build two instances. The context
     * is force-unwrapped, so a first call before the core has a context throws
     * NullPointerException.
     */
    @Synchronized
    fun getDatabase(): SdkDatabase = database
        ?: Room.databaseBuilder(SailthruMobileCore.getInstance().context!!, SdkDatabase::class.java, "sailthru_mobile.db")
            .build().also { database = it }

    override suspend fun loadSessionEvents(): List<SessionEvent> = getDatabase().sessionEventDao().getAllAndDelete()

    override suspend fun saveSessionEvents(sessionEvents: List<SessionEvent>) =
        getDatabase().sessionEventDao().insertAll(sessionEvents)

    override suspend fun loadCustomEvents(): List<CustomEvent> = getDatabase().customEventDao().getAllAndDelete()

    override suspend fun saveCustomEvents(customEvents: List<CustomEvent>) =
        getDatabase().customEventDao().insertAll(customEvents)
}
