/*
 * Gives suspend-style access to the device table through Room: each method returns what
 * CoroutinesRoom.execute or withTransaction returns, and those run the query off the caller's
 * thread and resume the given Continuation. Writes pass true to execute and wrap their work in an
 * explicit begin, setTransactionSuccessful and end sequence, using the statement objects built
 * once in the constructor. Reads pass false with a CancellationSignal so cancelling the coroutine
 * can stop the query. Every read looks at the first returned row only, so with several device rows
 * the one SQLite yields first wins.
 */
package app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.model.DeviceData;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class DeviceDaoImpl implements DeviceDao {
  public final RoomDatabase database;

  public final DeviceInsertionAdapter insertionAdapter;

  public final DeleteDevicesStatement deleteStatement;

  public final UpdateTokenStatement updateTokenStatement;

  public final UpdateNotificationsStatement updateNotificationsStatement;

  /**
   * Each shared statement is created once per DAO and then acquired and released on every call, so
   * its compiled SQL can be reused instead of prepared again.
   */
  public DeviceDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new DeviceInsertionAdapter(database);
    this.deleteStatement = new DeleteDevicesStatement(database);
    this.updateTokenStatement = new UpdateTokenStatement(database);
    this.updateNotificationsStatement = new UpdateNotificationsStatement(database);
  }

  @Override
  public Object insert(final DeviceData deviceData, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the insert commit as a unit; if insert throws before
        // setTransactionSuccessful, endTransaction in finally rolls it back.
        database.beginTransaction();
        try {
          insertionAdapter.insert(deviceData);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * withTransaction suspends rather than blocking a thread, and DAO calls made by the default
   * implementation run within the same transaction; an exception from it rolls back all of its
   * writes.
   */
  @Override
  public Object replace(final DeviceData device, Continuation<? super Unit> $completion) {
    // Runs the interface's default implementation inside one transaction.
    return RoomDatabaseKt.withTransaction(database, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> $continuation) {
        return DeviceDao.DefaultImpls.replace(DeviceDaoImpl.this, device, $continuation);
      }
    }, $completion);
  }

  @Override
  public Object getToken(Continuation<? super String> $completion) {
    final String _sql = "SELECT token FROM device LIMIT 1";
    // The query comes from Room's pool with zero bind arguments; the finally block must release
    // it, or the pooled object is never returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final String _result;
          // An empty table and a row whose token is NULL both give null, so a null result does not
          // show whether a device row exists.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getDeviceId(Continuation<? super String> $completion) {
    // Same shape as getToken: an empty table or a NULL device_id both produce null.
    final String _sql = "SELECT device_id FROM device LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object setNotificationsEnabled(final int enabled, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the shared compiled UPDATE, or a fresh one if another call holds it;
        // release in finally returns it even when the update throws.
        final SupportSQLiteStatement _stmt = updateNotificationsStatement.acquire();
        int _argIndex = 1;
        // The int is bound as a long, so 1 stays 1 and 0 stays 0; the UPDATE has no WHERE, so
        // every device row gets the value and an empty table is left unchanged.
        _stmt.bindLong(_argIndex, enabled);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          updateNotificationsStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getNotificationsEnabled(Continuation<? super Integer> $completion) {
    final String _sql = "SELECT notifications_enabled FROM device LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // Column 0 is read with getInt, so the Integer result is built from a primitive.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            // With no device row the result is 0, so callers see the same value for an empty table
            // and for a stored 0.
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object setToken(final String token, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = updateTokenStatement.acquire();
        int _argIndex = 1;
        // A null token is bound as SQL NULL, clearing the token in every row; getToken then
        // returns null.
        if (token == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, token);
        }
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          updateTokenStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction opens and released only after
        // endTransaction, that is, after the delete has been committed or rolled back.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object findByDeviceId(final String deviceId,
      Continuation<? super DeviceData> $completion) {
    // LIKE in SQLite matches ASCII letters case-insensitively and treats % and _ in deviceId as
    // wildcards, so "ab_1" also matches "abc1".
    final String _sql = "SELECT * FROM device WHERE device_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes the LIKE test NULL for every row, so nothing matches and the method
    // returns null.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<DeviceData>() {
      @Override
      public DeviceData call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indices are looked up by name once; getColumnIndexOrThrow throws if SELECT *
          // does not return one of these columns.
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfNotificationsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "notifications_enabled");
          final DeviceData _result;
          // Only the first matching row is mapped; further matches are ignored, and no match gives
          // null.
          if (_cursor.moveToFirst()) {
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            final String _tmpToken;
            if (_cursor.isNull(_cursorIndexOfToken)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(_cursorIndexOfToken);
            }
            final int _tmpNotificationsEnabled;
            _tmpNotificationsEnabled = _cursor.getInt(_cursorIndexOfNotificationsEnabled);
            _result = new DeviceData(_tmpDeviceId,_tmpToken,_tmpNotificationsEnabled);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
