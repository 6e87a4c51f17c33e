/*
 * Supplies the DELETE that empties custom_events. As a SharedSQLiteStatement it lets deleteAll
 * reuse one compiled statement through acquire and release.
 */
package app.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteCustomEventsStatement extends SharedSQLiteStatement {
    public DeleteCustomEventsStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM custom_events";
        return _query;
    }
}
