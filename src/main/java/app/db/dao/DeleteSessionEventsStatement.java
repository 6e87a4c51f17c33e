/*
 * Supplies the SQL that empties session_events; SessionEventDaoImpl.deleteAll acquires this shared
 * statement and releases it after each run.
 */
package app.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteSessionEventsStatement extends SharedSQLiteStatement {
    public DeleteSessionEventsStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM session_events";
        return _query;
    }
}
