/*
 * Supplies the UPDATE that setToken binds a token or NULL to; with no WHERE clause it changes
 * every device row.
 */
package app.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateTokenStatement extends SharedSQLiteStatement {
    public UpdateTokenStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE device SET token=?";
        return _query;
    }
}
