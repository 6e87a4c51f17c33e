/*
 * Holds the reusable statement that deletes every row of the device table; DeviceDaoImpl.deleteAll
 * acquires and releases it.
 */
package app.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteDevicesStatement extends SharedSQLiteStatement {
    public DeleteDevicesStatement(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE from device";
        return _query;
    }
}
