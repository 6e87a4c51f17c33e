/*
 * Supplies a one-parameter UPDATE with no WHERE clause, so setNotificationsEnabled writes its
 * value into every device row, or into none when the table is empty.
 */
package app.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateNotificationsStatement extends SharedSQLiteStatement {
    public UpdateNotificationsStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE device SET notifications_enabled=?";
        return _query;
    }
}
