/*
 * Room DAO for custom_events. Inserts bind each CustomEvent into an INSERT OR REPLACE row, reads
 * map cursor rows back in ascending date order, and a shared DELETE statement empties the table.
 * Each operation returns through its Continuation by way of CoroutinesRoom.execute, and every
 * write runs in a transaction. getAllAndDelete wraps the interface's default body in
 * withTransaction, so the DAO calls that body makes all share one transaction.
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

import app.db.model.CustomEvent;

import com.sailthru.mobile.sdk.enums.EventSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class CustomEventDaoImpl implements CustomEventDao {
  public final RoomDatabase database;

  /**
   * Binds positions 1 to 5 in the column order of the INSERT in createQuery.
   */
  public final EntityInsertionAdapter<CustomEvent> insertionAdapter;

  /**
   * One compiled statement reused across calls; deleteAll acquires it and always releases it.
   */
  public final DeleteCustomEventsStatement deleteStatement;

  public CustomEventDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CustomEvent>(database) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final CustomEvent entity) {
        // The UUID is stored as bytes, and getAll turns it back with convertByteToUUID.
        statement.bindBlob(1, UUIDUtil.convertUUIDToByte(entity.getId()));
        statement.bindLong(2, entity.getDate());
        statement.bindString(3, entity.getName());
        // A null source binds SQL NULL; otherwise the enum's name is stored, which getAll reverses
        // with EventSource.valueOf.
        if (entity.getSource() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSource().name());
        }
        if (entity.getVars() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVars());
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE means an event whose id is already stored overwrites the old row instead of
        // failing, so saving the same list twice leaves one row per id.
        return "INSERT OR REPLACE INTO `custom_events` (`id`,`date`,`name`,`source`,`vars`) VALUES (?,?,?,?,?)";
      }
    };
    this.deleteStatement = new DeleteCustomEventsStatement(database);
  }

  @Override
  public Object getAll(Continuation<? super List<CustomEvent>> $completion) {
    final String _sql = "SELECT * FROM custom_events ORDER BY date ASC";
    // The query has 0 bind arguments. It is taken from Room's pool and released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks the read as not needing a transaction. If the calling coroutine is cancelled,
    // the cancellation signal lets Room cancel the running query.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<CustomEvent>>() {
      @Override
      public List<CustomEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Throws IllegalArgumentException if the table lacks the column, before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfVars = CursorUtil.getColumnIndexOrThrow(_cursor, "vars");
          // Sized to the row count, so the list never has to grow.
          final List<CustomEvent> _result = new ArrayList<CustomEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // valueOf throws IllegalArgumentException for a stored name that EventSource no longer
            // has, which fails the whole read.
            final EventSource _tmpSource = _cursor.isNull(_cursorIndexOfSource)
                ? null : EventSource.valueOf(_cursor.getString(_cursorIndexOfSource));
            final String _tmpVars = _cursor.isNull(_cursorIndexOfVars) ? null : _cursor.getString(_cursorIndexOfVars);
            // id, date and name are read without null checks because their columns are NOT NULL.
            _result.add(new CustomEvent(UUIDUtil.convertByteToUUID(_cursor.getBlob(_cursorIndexOfId)),
                _cursor.getLong(_cursorIndexOfDate), _cursor.getString(_cursorIndexOfName), _tmpSource, _tmpVars));
          }
          return _result;
        } finally {
          // Closes the cursor and returns the statement to the pool even when mapping a row
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllAndDelete(Continuation<? super List<CustomEvent>> $completion) {
    // Runs the interface's default implementation inside one transaction.
    return RoomDatabaseKt.withTransaction(database, new Function1<Continuation<? super List<CustomEvent>>, Object>() {
      @Override
      public Object invoke(Continuation<? super List<CustomEvent>> $continuation) {
        // DefaultImpls is the static class through which Kotlin exposes an interface's default
        // body to Java, so this runs that body with this DAO as the receiver.
        return CustomEventDao.DefaultImpls.getAllAndDelete(CustomEventDaoImpl.this, $continuation);
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<CustomEvent> events, Continuation<? super Unit> $completion) {
    // true marks the write as transactional; the transaction itself is opened explicitly below.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(events);
          // Marked successful only after every entity is inserted. If an insert throws,
          // endTransaction rolls back and nothing from the list is kept.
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
        // Acquired before the transaction starts and released in finally, so the shared statement
        // is never left checked out.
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
