/*
 * Stores and reads session events in the session_events table through Room, mapping each
 * SessionEvent to eight columns and back. The insertion adapter built in the constructor writes an
 * event's UUID as a blob and its code as text; getAll reverses both with UUIDUtil and
 * __SessionEventCode_stringToEnum, so the two enum conversion switches must stay in step. Writes
 * run in explicit transactions through CoroutinesRoom.execute, getAll runs as a cancellable read,
 * and getAllAndDelete wraps the interface's default implementation in withTransaction so that its
 * steps commit together or not at all.
 */
package app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.model.SessionEvent;
import app.db.model.SessionEventCode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class SessionEventDaoImpl implements SessionEventDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<SessionEvent> insertionAdapter;

  public final DeleteSessionEventsStatement deleteStatement;

  public SessionEventDaoImpl(final RoomDatabase database) {
    this.database = database;
    // bind fills placeholders 1 to 8 in the same column order that createQuery lists them, so
    // changing either one means changing the other.
    this.insertionAdapter = new EntityInsertionAdapter<SessionEvent>(database) {
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SessionEvent entity) {
        // A non-null UUID is stored as a 16-byte blob from UUIDUtil; a null id is stored as SQL
        // NULL.
        final UUID _tmp = entity.id;
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindBlob(1, UUIDUtil.convertUUIDToByte(_tmp));
        }
        // date is a primitive long, so it is always bound and never NULL.
        statement.bindLong(2, entity.date);
        final SessionEventCode _tmp_1 = entity.code;
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          // A non-null code is stored as its constant name, which getAll turns back into the enum.
          statement.bindString(3, __SessionEventCode_enumToString(_tmp_1));
        }
        if (entity.sessionHash == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.sessionHash);
        }
        if (entity.notificationId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.notificationId);
        }
        if (entity.notificationAction == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.notificationAction);
        }
        if (entity.messageId == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.messageId);
        }
        // value is a boxed Long, so a missing value is stored as SQL NULL rather than 0.
        if (entity.value == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.value);
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE makes an event that conflicts on a unique key overwrite the stored row
        // instead of aborting the batch.
        return "INSERT OR REPLACE INTO `session_events` (`id`,`date`,`code`,`session_hash`,`notification_id`,`notification_action`,`message_id`,`value`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    this.deleteStatement = new DeleteSessionEventsStatement(database);
  }

  /**
   * Maps each listed constant to its own name, e.g. APP_OPEN to "APP_OPEN". bind calls this only
   * for a non-null code; a constant not listed here throws IllegalArgumentException and fails the
   * insert.
   */
  private String __SessionEventCode_enumToString(final SessionEventCode _value) {
    switch (_value) {
      case APP_OPEN:
        return "APP_OPEN";
      case SESSION_END:
        return "SESSION_END";
      case MESSAGE_STREAM_VIEW:
        return "MESSAGE_STREAM_VIEW";
      case MESSAGE_DETAIL_VIEW:
        return "MESSAGE_DETAIL_VIEW";
      case MESSAGE_IN_APP_NOTIFICATION_VIEW:
        return "MESSAGE_IN_APP_NOTIFICATION_VIEW";
      case MESSAGE_IN_APP_TAP:
        return "MESSAGE_IN_APP_TAP";
      default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * Reverses the method above: a NULL column gives a null code, and an unrecognised string throws,
   * which aborts getAll after its finally block has closed the cursor.
   */
  public static SessionEventCode __SessionEventCode_stringToEnum(final SessionEventDaoImpl dao,
      final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "MESSAGE_IN_APP_NOTIFICATION_VIEW":
        return SessionEventCode.MESSAGE_IN_APP_NOTIFICATION_VIEW;
      case "MESSAGE_STREAM_VIEW":
        return SessionEventCode.MESSAGE_STREAM_VIEW;
      case "MESSAGE_DETAIL_VIEW":
        return SessionEventCode.MESSAGE_DETAIL_VIEW;
      case "MESSAGE_IN_APP_TAP":
        return SessionEventCode.MESSAGE_IN_APP_TAP;
      case "APP_OPEN":
        return SessionEventCode.APP_OPEN;
      case "SESSION_END":
        return SessionEventCode.SESSION_END;
      default:
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  @Override
  public Object getAll(Continuation<? super List<SessionEvent>> $completion) {
    // Events come back oldest first; rows with equal dates have no defined order.
    final String _sql = "SELECT * FROM session_events ORDER BY date ASC";
    // The pooled query has no bind arguments and is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<SessionEvent>>() {
      @Override
      public List<SessionEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // All eight column indices are found once before the loop; a missing column throws
          // before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfSessionHash = CursorUtil.getColumnIndexOrThrow(_cursor, "session_hash");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_id");
          final int _cursorIndexOfNotificationAction = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_action");
          final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          // getCount only sets the list's initial size; an empty table gives an empty list, not
          // null.
          final List<SessionEvent> _result = new ArrayList<SessionEvent>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SessionEvent _item;
            final UUID _tmpSessionId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpSessionId = null;
            } else {
              // The blob is turned back into a UUID by UUIDUtil, the inverse of the conversion
              // bind uses.
              _tmpSessionId = UUIDUtil.convertByteToUUID(_cursor.getBlob(_cursorIndexOfId));
            }
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final SessionEventCode _tmpCode;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCode);
            }
            // A null _tmp passes through as a null code; an unknown string throws here.
            _tmpCode = __SessionEventCode_stringToEnum(SessionEventDaoImpl.this, _tmp);
            final String _tmpSessionHash;
            if (_cursor.isNull(_cursorIndexOfSessionHash)) {
              _tmpSessionHash = null;
            } else {
              _tmpSessionHash = _cursor.getString(_cursorIndexOfSessionHash);
            }
            final String _tmpNotificationId;
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _tmpNotificationId = null;
            } else {
              _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
            }
            final String _tmpNotificationAction;
            if (_cursor.isNull(_cursorIndexOfNotificationAction)) {
              _tmpNotificationAction = null;
            } else {
              _tmpNotificationAction = _cursor.getString(_cursorIndexOfNotificationAction);
            }
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
              _tmpMessageId = null;
            } else {
              _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final Long _tmpValue;
            // A NULL value stays null instead of becoming 0, matching how bind stores a missing
            // value.
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getLong(_cursorIndexOfValue);
            }
            _item = new SessionEvent(_tmpSessionId,_tmpDate,_tmpCode,_tmpSessionHash,_tmpNotificationId,_tmpNotificationAction,_tmpMessageId,_tmpValue);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Through withTransaction, DAO calls made by the default implementation share one transaction,
   * and an exception rolls back everything it wrote, including any deletes.
   */
  @Override
  public Object getAllAndDelete(Continuation<? super List<SessionEvent>> $completion) {
    // Runs the interface's default implementation inside one transaction.
    return RoomDatabaseKt.withTransaction(database, new Function1<Continuation<? super List<SessionEvent>>, Object>() {
      @Override
      public Object invoke(Continuation<? super List<SessionEvent>> $continuation) {
        return SessionEventDao.DefaultImpls.getAllAndDelete(SessionEventDaoImpl.this, $continuation);
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<SessionEvent> events,
      Continuation<? super Unit> $completion) {
    // One transaction covers the whole list, so either every event is stored or none is; an empty
    // list commits without writing anything.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The adapter runs its INSERT once for each element of the list.
          insertionAdapter.insert(events);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // As in DeviceDaoImpl.deleteAll, the shared DELETE is released only after the transaction
        // has ended.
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
}
