/*
 * Maps Memo objects to rows of the Memo table and back through a RoomDatabase, with one insert,
 * four single-column updates, two deletes and five reads. The constructor sets up the SQL text and
 * binding holders once. Each write method acquires its shared statement, binds parameters by
 * position, runs it inside a transaction and releases the statement in a finally block. Each read
 * method acquires a pooled query, binds its arguments, walks the returned Cursor into Memo objects
 * or single values, then closes the cursor and releases the query. A null string argument is bound
 * as SQL NULL, and because a comparison such as memo_id = NULL is never true, a null key matches
 * no rows.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class MemoDaoImpl implements MemoDao {
  /**
   * All statements, queries and transactions in this class go through this database, and every
   * adapter and shared statement below is tied to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and the Memo-to-parameter binding that insertMemo uses.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMemo;

  /**
   * Holds a whole-row UPDATE keyed on id. Its binding writes the id twice, once as the new value
   * and once as the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMemo;

  /**
   * A SharedSQLiteStatement hands out a compiled statement through acquire, reusing its cached one
   * when that is free, and each acquire must be matched by release. The six fields here back the
   * four update methods and the two delete methods.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMemoContent;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMemoStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMemoTitle;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMemoLastEditTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMemoById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMemo;

  /**
   * Only builds the adapters and statement holders; no SQL is executed here.
   */
  public MemoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMemo = new EntityInsertionAdapter<Memo>(__db) {
      @Override
      public String createQuery() {
        // There are fourteen placeholders in column order, and bind below fills them 1 to 14 in
        // that same order, so adding a column means changing both. OR REPLACE makes a row that
        // collides on a unique or primary key be deleted and replaced instead of raising a
        // constraint error.
        return "INSERT OR REPLACE INTO `Memo`(`user_id`,`memo_id`,`session_id`,`title`,`content`,`create_time`,`last_edit_time`,`extra_info`,`tranfer_state`,`tranfer_error_info`,`language`,`duration`,`inTrash`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Memo value) {
        // A null string field goes to bindNull rather than bindString, so it is stored as SQL
        // NULL.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getMemoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMemoId());
        }
        // sessionId here and inTrash at parameter 13 are bound as integers and have no null
        // branch.
        stmt.bindLong(3, value.getSessionId());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreateTime());
        }
        if (value.getLastEditTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastEditTime());
        }
        if (value.getExtraInfo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtraInfo());
        }
        if (value.getTranferState() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTranferState());
        }
        if (value.getTranferErrorInfo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTranferErrorInfo());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLanguage());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDuration());
        }
        stmt.bindLong(13, value.getInTrash());
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getId());
        }
      }
    };
    this.__updateAdapterOfMemo = new EntityDeletionOrUpdateAdapter<Memo>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops this statement and undoes its changes on a constraint violation.
        // Parameters 1 to 14 are the new column values, and parameter 15 is the id used in the
        // WHERE clause.
        return "UPDATE OR ABORT `Memo` SET `user_id` = ?,`memo_id` = ?,`session_id` = ?,`title` = ?,`content` = ?,`create_time` = ?,`last_edit_time` = ?,`extra_info` = ?,`tranfer_state` = ?,`tranfer_error_info` = ?,`language` = ?,`duration` = ?,`inTrash` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Memo value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getMemoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMemoId());
        }
        stmt.bindLong(3, value.getSessionId());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getContent());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCreateTime());
        }
        if (value.getLastEditTime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLastEditTime());
        }
        if (value.getExtraInfo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getExtraInfo());
        }
        if (value.getTranferState() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTranferState());
        }
        if (value.getTranferErrorInfo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTranferErrorInfo());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLanguage());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDuration());
        }
        stmt.bindLong(13, value.getInTrash());
        if (value.getId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getId());
        }
        // Parameter 15 repeats the id for the WHERE clause, so the row is found by the id the Memo
        // already carries; a null id matches no row.
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateMemoContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table is written as memo here and as Memo elsewhere, and SQLite matches table names
        // without regard to case. Parameters are 1 new content, 2 memo_id, 3 user_id.
        final String _query = "UPDATE memo SET content =? WHERE memo_id = ? AND user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMemoStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // inTrash is set to whatever int updateMemoStatus receives, and the row is chosen by
        // memo_id and user_id together.
        final String _query = "UPDATE memo SET inTrash =? WHERE memo_id = ? AND user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMemoTitle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE memo SET title =? WHERE memo_id = ? AND user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMemoLastEditTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE memo SET last_edit_time =? WHERE memo_id = ? AND user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMemoById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are chosen by session_id, so deleteMemoById removes every memo that shares that
        // session_id, for any user.
        final String _query = "DELETE FROM memo WHERE session_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMemo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with the given memo_id, whatever its user_id.
        final String _query = "DELETE FROM memo WHERE memo_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertMemo(Memo memo) {
    // __db.setTransactionSuccessful() is reached only when the insert returns without throwing, and __db.endTransaction() runs on
    // every path. Every write method below keeps this same order.
    __db.beginTransaction();
    try {
      // The adapter fills the statement through bind above and runs the insert inside the
      // transaction that is already open.
      __insertionAdapterOfMemo.insert(memo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMemoContent(String id, String memoId, String content) {
    // The statement is acquired before the transaction opens and is released only after
    // endTransaction, so it stays held for the whole write.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMemoContent.acquire();
    __db.beginTransaction();
    try {
      // Bind order follows the query: 1 content, 2 memoId, 3 id, which is compared with user_id. A
      // null memoId or id matches no row, so the call then changes nothing and still commits.
      int _argIndex = 1;
      if (content == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, content);
      }
      _argIndex = 2;
      if (memoId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, memoId);
      }
      _argIndex = 3;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the change
      // back. The count of changed rows that it returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction in the finally block, so the statement goes back to its
      // holder even when binding or execution throws.
      __preparedStmtOfUpdateMemoContent.release(_stmt);
    }
  }

  @Override
  public void updateMemoStatus(String id, String memoId, int inTrash) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMemoStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // inTrash is bound exactly as passed; no range is checked here.
      _stmt.bindLong(_argIndex, inTrash);
      _argIndex = 2;
      if (memoId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, memoId);
      }
      _argIndex = 3;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMemoStatus.release(_stmt);
    }
  }

  @Override
  public void updateMemoTitle(String id, String memoId, String title) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMemoTitle.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (title == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, title);
      }
      _argIndex = 2;
      if (memoId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, memoId);
      }
      _argIndex = 3;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMemoTitle.release(_stmt);
    }
  }

  @Override
  public void updateMemoLastEditTime(String id, String memoId, String lastEditTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMemoLastEditTime.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (lastEditTime == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, lastEditTime);
      }
      _argIndex = 2;
      if (memoId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, memoId);
      }
      _argIndex = 3;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMemoLastEditTime.release(_stmt);
    }
  }

  @Override
  public void deleteMemoById(int sessionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMemoById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // sessionId is an int widened to long for binding, and all rows with that session_id are
      // removed by one statement inside the transaction.
      _stmt.bindLong(_argIndex, sessionId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMemoById.release(_stmt);
    }
  }

  @Override
  public void deleteMemo(String memo_id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMemo.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null memo_id binds NULL, and memo_id = NULL matches nothing, so no row is deleted.
      if (memo_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, memo_id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMemo.release(_stmt);
    }
  }

  @Override
  public List<Memo> findMemosByUserId(String user_id) {
    // create_time is read and bound as text, so DESC sorts by string comparison; newest-first
    // order holds only when the stored strings sort the same way as the times they encode.
    final String _sql = "SELECT * FROM Memo WHERE user_id = ? ORDER BY create_time DESC";
    // The pooled query is sized for one argument and must be released after the cursor is closed,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    // The query runs on the calling thread and returns a Cursor over every matching row.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfMemoId = _cursor.getColumnIndexOrThrow("memo_id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("session_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfLastEditTime = _cursor.getColumnIndexOrThrow("last_edit_time");
      final int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("extra_info");
      final int _cursorIndexOfTranferState = _cursor.getColumnIndexOrThrow("tranfer_state");
      final int _cursorIndexOfTranferErrorInfo = _cursor.getColumnIndexOrThrow("tranfer_error_info");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfInTrash = _cursor.getColumnIndexOrThrow("inTrash");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // getCount presizes the list, and an empty result gives an empty list, never null.
      final List<Memo> _result = new ArrayList<Memo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Memo _item;
        final String _tmpUserId;
        // getString returns null for a NULL column, so nullable text fields reach the Memo as
        // null.
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMemoId;
        _tmpMemoId = _cursor.getString(_cursorIndexOfMemoId);
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        final String _tmpLastEditTime;
        _tmpLastEditTime = _cursor.getString(_cursorIndexOfLastEditTime);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final String _tmpTranferState;
        _tmpTranferState = _cursor.getString(_cursorIndexOfTranferState);
        final String _tmpTranferErrorInfo;
        _tmpTranferErrorInfo = _cursor.getString(_cursorIndexOfTranferErrorInfo);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        final int _tmpInTrash;
        _tmpInTrash = _cursor.getInt(_cursorIndexOfInTrash);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // Values go to the Memo constructor in the same column order the insert binding uses.
        _item = new Memo(_tmpUserId,_tmpMemoId,_tmpSessionId,_tmpTitle,_tmpContent,_tmpCreateTime,_tmpLastEditTime,_tmpExtraInfo,_tmpTranferState,_tmpTranferErrorInfo,_tmpLanguage,_tmpDuration,_tmpInTrash,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query returns to the pool, on both the normal and the
      // throwing path.
      _statement.release();
    }
  }

  @Override
  public Memo findMemoByIndex(String user_id, int indexId) {
    // Several rows can share user_id and session_id. The ORDER BY puts the greatest create_time
    // string first, and only that one row is read.
    final String _sql = "SELECT * FROM Memo WHERE user_id = ? AND session_id = ? ORDER BY create_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    _argIndex = 2;
    // indexId is compared with session_id.
    _statement.bindLong(_argIndex, indexId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfMemoId = _cursor.getColumnIndexOrThrow("memo_id");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("session_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfLastEditTime = _cursor.getColumnIndexOrThrow("last_edit_time");
      final int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("extra_info");
      final int _cursorIndexOfTranferState = _cursor.getColumnIndexOrThrow("tranfer_state");
      final int _cursorIndexOfTranferErrorInfo = _cursor.getColumnIndexOrThrow("tranfer_error_info");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfInTrash = _cursor.getColumnIndexOrThrow("inTrash");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final Memo _result;
      // moveToFirst is false on an empty result, so the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMemoId;
        _tmpMemoId = _cursor.getString(_cursorIndexOfMemoId);
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        final String _tmpLastEditTime;
        _tmpLastEditTime = _cursor.getString(_cursorIndexOfLastEditTime);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final String _tmpTranferState;
        _tmpTranferState = _cursor.getString(_cursorIndexOfTranferState);
        final String _tmpTranferErrorInfo;
        _tmpTranferErrorInfo = _cursor.getString(_cursorIndexOfTranferErrorInfo);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        final int _tmpInTrash;
        _tmpInTrash = _cursor.getInt(_cursorIndexOfInTrash);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result = new Memo(_tmpUserId,_tmpMemoId,_tmpSessionId,_tmpTitle,_tmpContent,_tmpCreateTime,_tmpLastEditTime,_tmpExtraInfo,_tmpTranferState,_tmpTranferErrorInfo,_tmpLanguage,_tmpDuration,_tmpInTrash,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countMemosByMemoId(String rUserId, String rMemoId) {
    // The result is the session_id of the first matching row, not a row count. A match with
    // session_id 7 returns 7, and no match returns 0, so a missing row cannot be told apart from a
    // stored session_id of 0. With no ORDER BY, which row comes first among several is not fixed.
    final String _sql = "SELECT session_id FROM Memo WHERE user_id = ? AND memo_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (rUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rUserId);
    }
    _argIndex = 2;
    if (rMemoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, rMemoId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String findMemoTitle(String user_id, int indexId) {
    // Returns the memo_id column of the first matching row, or null when nothing matches or the
    // stored memo_id is NULL; with no ORDER BY, the row chosen among several is not fixed.
    final String _sql = "SELECT memo_id FROM Memo WHERE user_id = ? AND session_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, indexId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> findMemoIdsByUserId(String user_id) {
    // There is no ORDER BY, so the list follows whatever order SQLite yields.
    final String _sql = "SELECT session_id FROM Memo WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is presized from getCount, and each row adds one entry, duplicates included.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // isNull is checked first so that a NULL session_id becomes a null Integer in the list
        // rather than a number.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
