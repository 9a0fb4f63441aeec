/*
 * Stores and reads Record rows through Room. Each query and write first checks that it is not
 * inside a suspending transaction, then runs its SQL on the shared database handle. Writes (insert
 * with replace-on-conflict, and delete by course_id) run inside explicit transactions that commit
 * only after setTransactionSuccessful. Reads bind arguments to a pooled query and map the cursor
 * to Record objects by column name. The insertion adapter and the delete statement are built once
 * in the constructor and reused by every call; the delete statement is borrowed with acquire and
 * handed back with release.
 */
package com.tencent.liteav.demo.superplayer.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tencent.liteav.demo.superplayer.database.entity.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RecordDao_Impl implements RecordDao {
  private final RoomDatabase __db;

  /**
   * Binds a Record's five values to the placeholders in the INSERT's column order, so the getter
   * used at each index must match that order.
   */
  private final EntityInsertionAdapter<Record> __insertionAdapterOfRecord;

  /**
   * One DELETE statement shared across calls; deleteRecord borrows it with acquire and must
   * release it after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecord;

  public RecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that breaks a uniqueness constraint of the table overwrite the
        // stored row instead of failing the insert.
        return "INSERT OR REPLACE INTO `Record` (`ct_id`,`intervals`,`lastTime`,`validDuration`,`course_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        // Placeholder indexes start at 1, and null strings are bound as SQL NULL instead of being
        // passed to bindString.
        if (value.getAiCourseItemId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAiCourseItemId());
        }
        if (value.getIntervals() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIntervals());
        }
        // lastTime and validDuration go in as integers, with no null branch.
        stmt.bindLong(3, value.getLastTime());
        stmt.bindLong(4, value.getValidDuration());
        if (value.getCourseId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCourseId());
        }
      }
    };
    this.__preparedStmtOfDeleteRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM record WHERE course_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRecord(final Record record) {
    // Room's guard against running this blocking call inside a suspending (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecord.insert(record);
      // Marks the transaction for commit; if insert throws, this is skipped and endTransaction
      // rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(final String courseId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecord.acquire();
    int _argIndex = 1;
    // A null courseId binds SQL NULL. Since `course_id = NULL` is never true, no row is deleted.
    if (courseId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, courseId);
    }
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows, which is dropped here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the next deleteRecord call can
      // reuse the statement.
      __preparedStmtOfDeleteRecord.release(_stmt);
    }
  }

  @Override
  public List<Record> queryRecord(final String courseId) {
    final String _sql = "SELECT * FROM record WHERE course_id = ?";
    // Borrows a pooled query sized for one argument; it goes back to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws here before any row is read.
      final int _cursorIndexOfAiCourseItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ct_id");
      final int _cursorIndexOfIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "intervals");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfValidDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "validDuration");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      // Pre-sized from the row count; with no matching rows the method returns an empty list, not
      // null.
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(_cursorIndexOfAiCourseItemId)) {
          _item = null;
        } else {
          _item = _cursor.getString(_cursorIndexOfAiCourseItemId);
        }
        final String _item_1;
        if (_cursor.isNull(_cursorIndexOfIntervals)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(_cursorIndexOfIntervals);
        }
        final long _item_2;
        _item_2 = _cursor.getLong(_cursorIndexOfLastTime);
        final long _item_3;
        _item_3 = _cursor.getLong(_cursorIndexOfValidDuration);
        final String _item_4;
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _item_4 = null;
        } else {
          _item_4 = _cursor.getString(_cursorIndexOfCourseId);
        }
        // Constructor arguments follow the order ct_id, intervals, lastTime, validDuration,
        // course_id.
        _result.add(new Record(_item,_item_1,_item_2,_item_3,_item_4));
      }
      return _result;
    } finally {
      // Runs on success and on any exception from the column lookups or row reads.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Record queryRecord(final String courseId, final String sectionId) {
    final String _sql = "SELECT * FROM record WHERE course_id = ? AND ct_id = ?";
    // Two arguments: course_id goes to placeholder 1 and sectionId, matched against ct_id, to
    // placeholder 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (courseId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, courseId);
    }
    _argIndex = 2;
    if (sectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAiCourseItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "ct_id");
      final int _cursorIndexOfIntervals = CursorUtil.getColumnIndexOrThrow(_cursor, "intervals");
      final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _cursorIndexOfValidDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "validDuration");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "course_id");
      final Record _result;
      // Only the first row is read: with two matching rows the second is ignored, and with none
      // the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpAiCourseItemId;
        if (_cursor.isNull(_cursorIndexOfAiCourseItemId)) {
          _tmpAiCourseItemId = null;
        } else {
          _tmpAiCourseItemId = _cursor.getString(_cursorIndexOfAiCourseItemId);
        }
        final String _tmpIntervals;
        if (_cursor.isNull(_cursorIndexOfIntervals)) {
          _tmpIntervals = null;
        } else {
          _tmpIntervals = _cursor.getString(_cursorIndexOfIntervals);
        }
        final long _tmpLastTime;
        _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
        final long _tmpValidDuration;
        _tmpValidDuration = _cursor.getLong(_cursorIndexOfValidDuration);
        final String _tmpCourseId;
        if (_cursor.isNull(_cursorIndexOfCourseId)) {
          _tmpCourseId = null;
        } else {
          _tmpCourseId = _cursor.getString(_cursorIndexOfCourseId);
        }
        _result = new Record(_tmpAiCourseItemId,_tmpIntervals,_tmpLastTime,_tmpValidDuration,_tmpCourseId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty, since Record's columns are mapped without any type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
