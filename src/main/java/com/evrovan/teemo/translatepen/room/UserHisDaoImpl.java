/*
 * Persists UserHis rows of equ_id and sn in the UserHis table and reads them all back.
 * insertHistory writes one row in its own transaction through an insert-or-replace adapter, and
 * getAllHistory turns each cursor row into a UserHis object.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserHisDaoImpl implements UserHisDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<UserHis> insertionAdapter;

  public UserHisDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<UserHis>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE removes the existing row when a new one breaks a constraint, and the new row
        // takes its place.
        return "INSERT OR REPLACE INTO `UserHis`(`equ_id`,`sn`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserHis value) {
        // equ_id binds as a long without a null branch, while sn binds NULL when it is absent.
        stmt.bindLong(1, value.getEqu_id());
        if (value.getSn() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSn());
        }
      }
    };
  }

  @Override
  public void insertHistory(UserHis userHis) {
    // A failed insert skips setTransactionSuccessful, so endTransaction rolls the write back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(userHis);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<UserHis> getAllHistory() {
    // There is no ORDER BY, so the list follows whatever order SQLite returns, and an empty table
    // yields an empty list.
    final String _sql = "SELECT * FROM UserHis";
    // The pooled query takes zero arguments and is released in the finally block after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfEquId = _cursor.getColumnIndexOrThrow("equ_id");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final List<UserHis> _result = new ArrayList<UserHis>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserHis _item;
        final long _tmpEqu_id;
        _tmpEqu_id = _cursor.getLong(_cursorIndexOfEquId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        _item = new UserHis(_tmpEqu_id,_tmpSn);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
