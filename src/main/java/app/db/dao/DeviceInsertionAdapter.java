/*
 * Turns a DeviceData into the three bound parameters of an INSERT OR REPLACE on the device table,
 * used by DeviceDaoImpl.insert. A row that conflicts on a unique key is replaced instead of
 * failing the insert.
 */
package app.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.model.DeviceData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceInsertionAdapter extends EntityInsertionAdapter<DeviceData> {
    public DeviceInsertionAdapter(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `device` (`device_id`,`token`,`notifications_enabled`) VALUES (?,?,?)";
    }

    @Override
    public void bind(
            final SupportSQLiteStatement statement,
            final DeviceData entity) {
        if (entity.device_id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, entity.device_id);
        }
        if (entity.token == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, entity.token);
        }
        // notifications_enabled is an int and so cannot be null; it is bound as a long with its
        // value unchanged.
        statement.bindLong(3, entity.notifications_enabled);
    }
}
