/*
 * Persists Retransmission rows through Room. The constructor builds an insert, a delete and an
 * update adapter, plus two shared SQL statements, all on one database. Each write method opens a
 * transaction, runs its adapter or statement, and marks success before the finally block ends the
 * transaction, so a thrown exception rolls the change back. Each read binds arguments to a pooled
 * query and maps each cursor row into a new Retransmission. It then closes the cursor and releases
 * the query in finally. Rows with a NULL userId can only be read through
 * getAllExistedRetransmission.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RetransmissionDao_Impl implements RetransmissionDao {
  /**
   * Database used by every adapter and statement below; every transaction begins and ends on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfRetransmission;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRetransmission;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRetransmission;

  /**
   * Shared statements are compiled once and reused. Each acquire must be matched by a release,
   * which the methods using them do in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveBySessionId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateExistedDatabase;

  public RetransmissionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRetransmission = new EntityInsertionAdapter<Retransmission>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that conflicts on a key instead of failing, so addNew
        // also overwrites an existing entry.
        return "INSERT OR REPLACE INTO `Retransmission`(`sessionId`,`fileId`,`createOn`,`start`,`end`,`recognizedIndex`,`userId`,`id`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Retransmission value) {
        // Positions 1 to 8 follow the column list in the query. The six numeric fields are always
        // bound as longs, while userId and id may be null and are then bound as SQL NULL.
        stmt.bindLong(1, value.getSessionId());
        stmt.bindLong(2, value.getFileId());
        stmt.bindLong(3, value.getCreateOn());
        stmt.bindLong(4, value.getStart());
        stmt.bindLong(5, value.getEnd());
        stmt.bindLong(6, value.getRecognizedIndex());
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
      }
    };
    this.__deletionAdapterOfRetransmission = new EntityDeletionOrUpdateAdapter<Retransmission>(__db) {
      @Override
      public String createQuery() {
        // An entity whose id is null binds NULL here, and id = NULL is never true in SQL, so no
        // row is deleted.
        return "DELETE FROM `Retransmission` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Retransmission value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfRetransmission = new EntityDeletionOrUpdateAdapter<Retransmission>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement. The row is found by its id in
        // the ninth parameter, and id is written back with that same value.
        return "UPDATE OR ABORT `Retransmission` SET `sessionId` = ?,`fileId` = ?,`createOn` = ?,`start` = ?,`end` = ?,`recognizedIndex` = ?,`userId` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Retransmission value) {
        stmt.bindLong(1, value.getSessionId());
        stmt.bindLong(2, value.getFileId());
        stmt.bindLong(3, value.getCreateOn());
        stmt.bindLong(4, value.getStart());
        stmt.bindLong(5, value.getEnd());
        stmt.bindLong(6, value.getRecognizedIndex());
        if (value.getUserId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserId());
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
        // Position 9 repeats the id for the WHERE clause; a null id updates no row.
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getId());
        }
      }
    };
    this.__preparedStmtOfRemoveBySessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes all rows of one session for one user. A null userId matches no row, so nothing
        // is removed.
        final String _query = "DELETE FROM Retransmission WHERE userId = ?  AND sessionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateExistedDatabase = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Numbered markers separate query order from binding order: ?1 takes id and ?2 takes
        // userId. For example, updateExistedDatabase("a1", "u7") runs SET userId='u7' WHERE
        // id='a1'.
        final String _query = "UPDATE Retransmission SET userId=?2 WHERE id=?1";
        return _query;
      }
    };
  }

  @Override
  public void addNew(Retransmission retransmission) {
    // setTransactionSuccessful is reached only if insert returns; if insert throws, endTransaction
    // in finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRetransmission.insert(retransmission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(Retransmission retransmission) {
    __db.beginTransaction();
    try {
      // handle binds the entity's id and runs the delete; matching zero rows is not an error.
      __deletionAdapterOfRetransmission.handle(retransmission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(Retransmission retransmission) {
    __db.beginTransaction();
    try {
      // Only changes an existing row. Unlike addNew, an id with no stored row stays absent instead
      // of being inserted.
      __updateAdapterOfRetransmission.handle(retransmission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeBySessionId(String userId, int sessionId) {
    // Acquired before the transaction and released after it ends, so the shared statement is
    // returned even if binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveBySessionId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 2;
      // The int sessionId is widened to long for binding without loss.
      _stmt.bindLong(_argIndex, sessionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveBySessionId.release(_stmt);
    }
  }

  @Override
  public void updateExistedDatabase(String id, String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExistedDatabase.acquire();
    __db.beginTransaction();
    try {
      // Indexes here match the ?1 and ?2 markers, not the order in which they appear in the query
      // text.
      int _argIndex = 1;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateExistedDatabase.release(_stmt);
    }
  }

  @Override
  public List<Retransmission> getRetransmissions(String userId, int sessionId) {
    // userId = ? never matches NULL, so a null userId returns an empty list, and rows stored
    // without a userId are never returned here. Results are ordered by start, earliest first.
    final String _sql = "SELECT * FROM Retransmission WHERE userId = ?  AND sessionId = ? ORDER by start ASC";
    // Pooled query sized for two arguments; the finally block releases it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, sessionId);
    // The read runs without a transaction, unlike the writes above.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // IllegalArgumentException before any row is mapped.
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // Sized to the row count; with no rows the method returns an empty list, never null.
      final List<Retransmission> _result = new ArrayList<Retransmission>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Retransmission _item;
        final int _tmpSessionId;
        // sessionId and fileId are read as int, while the other numeric columns are read as long.
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final long _tmpCreateOn;
        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        final long _tmpRecognizedIndex;
        _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // Argument order must stay aligned with the Retransmission constructor: sessionId, fileId,
        // createOn, start, end, recognizedIndex, userId, id.
        _item = new Retransmission(_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpStart,_tmpEnd,_tmpRecognizedIndex,_tmpUserId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are freed in finally, so both are returned even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Retransmission> getRetransmissions(String userId, int sessionId, int fileId) {
    // Same lookup as the two-argument version, narrowed to one fileId. Arguments bind to the three
    // markers from left to right.
    final String _sql = "SELECT * FROM Retransmission WHERE userId = ?  AND sessionId = ? AND fileId = ? ORDER by start ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, fileId);
    // Mapping below is identical to the other reads, so any change to columns or to the
    // constructor must be made in all three.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final List<Retransmission> _result = new ArrayList<Retransmission>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Retransmission _item;
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final long _tmpCreateOn;
        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        final long _tmpRecognizedIndex;
        _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new Retransmission(_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpStart,_tmpEnd,_tmpRecognizedIndex,_tmpUserId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Retransmission> getAllExistedRetransmission() {
    // Returns rows whose userId IS NULL, which the userId-scoped queries cannot reach.
    // updateExistedDatabase can give such a row a userId by its id. Without ORDER BY, SQLite
    // decides the row order.
    final String _sql = "SELECT * FROM Retransmission WHERE userId is NULL ";
    // Zero arguments are declared, since the query has no markers to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final List<Retransmission> _result = new ArrayList<Retransmission>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Retransmission _item;
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final long _tmpCreateOn;
        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        final long _tmpRecognizedIndex;
        _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new Retransmission(_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpStart,_tmpEnd,_tmpRecognizedIndex,_tmpUserId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed in finally, as in the other reads.
      _cursor.close();
      _statement.release();
    }
  }
}
