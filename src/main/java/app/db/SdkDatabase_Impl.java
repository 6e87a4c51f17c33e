/*
 * Implements SdkDatabase by giving Room an open helper that creates or drops the three tables from
 * fixed SQL, an invalidation tracker over the same names, a routine that empties every table, and
 * DAOs built lazily. Room's open helper calls the delegate to create the tables in a new file and
 * calls onOpen on each open, which hands the database to the base class and starts the tracker.
 * CREATE and TABLES must name the same tables: a table missing from TABLES would survive
 * dropAllTables and clearAllTables and be unknown to the tracker.
 */
package app.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.db.dao.CustomEventDao;
import app.db.dao.CustomEventDaoImpl;
import app.db.dao.DeviceDao;
import app.db.dao.DeviceDaoImpl;
import app.db.dao.SessionEventDao;
import app.db.dao.SessionEventDaoImpl;

/**
 * The database's implementation, written by hand as the DAO implementations are (there is no Room
 * compiler here): the three tables and the DAOs over them. Room finds it by the name SdkDatabase_Impl.
 */
public final class SdkDatabase_Impl extends SdkDatabase {
  private static final String[] TABLES = {"device", "session_events", "custom_events"};

  /**
   * The event ids are BLOB because the DAOs bind each UUID as a byte array.
   */
  private static final String[] CREATE = {
      "CREATE TABLE IF NOT EXISTS `device` (`device_id` TEXT NOT NULL, `token` TEXT, `notifications_enabled` INTEGER NOT NULL, PRIMARY KEY(`device_id`))",
      "CREATE TABLE IF NOT EXISTS `session_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `code` TEXT NOT NULL, `session_hash` TEXT, `notification_id` TEXT, `notification_action` TEXT, `message_id` TEXT, `value` INTEGER, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `custom_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `name` TEXT NOT NULL, `source` TEXT, `vars` TEXT, PRIMARY KEY(`id`))"};

  /**
   * Passed as both the identity hash and the legacy hash, so a single value identifies the schema.
   */
  private static final String HASH = "sdk-database-1";

  /**
   * Volatile so the unlocked first check in the getters sees a fully built DAO.
   */
  private volatile DeviceDao _deviceDao;

  private volatile SessionEventDao _sessionEventDao;

  private volatile CustomEventDao _customEventDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The version given here must match the version 1 declared on SdkDatabase.
    final RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        for (String sql : CREATE) {
          db.execSQL(sql);
        }
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        for (String table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      // Left empty, so no rows are seeded after the tables are created.
      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // Hands the open database to the base class before the invalidation tracker is set up on
        // it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Always reports the schema as valid, so no column check runs against the opened file.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    };
    final RoomOpenHelper callback = new RoomOpenHelper(config, delegate, HASH, HASH);
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(callback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps mean no shadow tables and no views, so the tracker watches only the names in
    // TABLES.
    return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, if one
      // delete fails, none is.
      super.beginTransaction();
      for (String table : TABLES) {
        db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the delete failed. The FULL checkpoint writes the log back into the main
      // file, and the cursor is closed at once because only that side effect is wanted.
      db.query("PRAGMA wal_checkpoint(FULL)").close();
    }
  }

  @Override
  public DeviceDao deviceDao() {
    // Double-checked locking: once the DAO exists, the unlocked check skips the lock, and the
    // second check inside the lock stops two racing threads from each building one. The other two
    // getters work the same way.
    if (_deviceDao == null) {
      synchronized (this) {
        if (_deviceDao == null) {
          _deviceDao = new DeviceDaoImpl(this);
        }
      }
    }
    return _deviceDao;
  }

  @Override
  public SessionEventDao sessionEventDao() {
    if (_sessionEventDao == null) {
      synchronized (this) {
        if (_sessionEventDao == null) {
          _sessionEventDao = new SessionEventDaoImpl(this);
        }
      }
    }
    return _sessionEventDao;
  }

  @Override
  public CustomEventDao customEventDao() {
    if (_customEventDao == null) {
      synchronized (this) {
        if (_customEventDao == null) {
          _customEventDao = new CustomEventDaoImpl(this);
        }
      }
    }
    return _customEventDao;
  }
}
