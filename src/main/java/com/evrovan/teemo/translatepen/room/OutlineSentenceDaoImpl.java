/*
 * Persists and reads OutlineSentence rows through Room's SQLite layer. The constructor prepares
 * three entity adapters and one shared delete statement, all bound to the same RoomDatabase. The
 * insert methods and deleteSentences run their statement inside a begin/setSuccessful/end
 * transaction on that database. The two finders bind remote_id, device_id, user_id and optionally
 * outline_id into a pooled query, then copy each cursor row into a new OutlineSentence through its
 * twelve-argument constructor. Column order in the SQL, the 1-based bind indices and the
 * constructor arguments must stay aligned.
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

public class OutlineSentenceDaoImpl implements OutlineSentenceDao{
  /**
   * Database every adapter and statement is created against; it also supplies the transactions and
   * cursors used below.
   */
  private final RoomDatabase db;

  /**
   * Writes whole OutlineSentence objects with INSERT OR REPLACE, either one entity or a list per
   * call.
   */
  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Reusable DELETE keyed by remote_id, device_id and user_id; every acquire must be paired with a
   * release so the shared statement can be handed out again.
   */
  private final SharedSQLiteStatement deleteByKeyStatement;

  public OutlineSentenceDaoImpl(RoomDatabase database) {
    this.db = database;
    // Each adapter gives its SQL through createQuery and fills the placeholders through bind, with
    // indices following the column order written in that SQL.
    this.insertAdapter = new EntityInsertionAdapter<OutlineSentence>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a unique or primary key is deleted and the new
        // one inserted, so re-inserting a sentence with an existing key overwrites it instead of
        // failing.
        return "INSERT OR REPLACE INTO `OutlineSentence`(`user_id`,`device_id`,`remote_id`,`outline_id`,`sentence_id`,`start`,`end`,`text`,`stop`,`speaker`,`multi_result_words`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutlineSentence value) {
        // Each nullable String field is checked so that a null becomes SQL NULL through bindNull
        // rather than being passed to bindString.
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        // Numeric fields are widened to long for bindLong; indices 3 to 7 and 9 must match
        // remote_id through end, and stop, in the column list.
        stmt.bindLong(3, value.getRemoteId());
        stmt.bindLong(4, value.getOutlineId());
        stmt.bindLong(5, value.getSentenceId());
        stmt.bindLong(6, value.getStart());
        stmt.bindLong(7, value.getEnd());
        if (value.getText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getText());
        }
        stmt.bindLong(9, value.getStop());
        if (value.getSpeaker() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSpeaker());
        }
        if (value.getMultiResultWords() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMultiResultWords());
        }
        // id is bound last, at 12, because it comes last in the column list, even though it is the
        // column the delete and update statements match on.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getId());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<OutlineSentence>(database) {
      @Override
      public String createQuery() {
        // Deletes by id only; a null id binds NULL, and id = NULL matches no row, so nothing is
        // removed.
        return "DELETE FROM `OutlineSentence` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutlineSentence value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<OutlineSentence>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and raise an error rather
        // than replace or skip the row.
        return "UPDATE OR ABORT `OutlineSentence` SET `user_id` = ?,`device_id` = ?,`remote_id` = ?,`outline_id` = ?,`sentence_id` = ?,`start` = ?,`end` = ?,`text` = ?,`stop` = ?,`speaker` = ?,`multi_result_words` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OutlineSentence value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        stmt.bindLong(3, value.getRemoteId());
        stmt.bindLong(4, value.getOutlineId());
        stmt.bindLong(5, value.getSentenceId());
        stmt.bindLong(6, value.getStart());
        stmt.bindLong(7, value.getEnd());
        if (value.getText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getText());
        }
        stmt.bindLong(9, value.getStop());
        if (value.getSpeaker() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSpeaker());
        }
        if (value.getMultiResultWords() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMultiResultWords());
        }
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getId());
        }
        // Index 13 is the WHERE placeholder and gets the same id as the SET at 12, so the matched
        // row keeps its id; an entity whose id is not in the table updates nothing.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getId());
        }
      }
    };
    this.deleteByKeyStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The WHERE order is remote_id, device_id, user_id, which is why deleteSentences binds
        // remoteId first even though userId is its first parameter.
        final String _query = "DELETE FROM OutlineSentence WHERE  remote_id = ? AND device_id=? AND user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertSentences(List<OutlineSentence> outlineSentenceBean) {
    // One transaction covers the whole list: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every row back, so the list is stored all or nothing.
    this.db.beginTransaction();
    try {
      this.insertAdapter.insert(outlineSentenceBean);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insertSentence(OutlineSentence outlineSentenceBean) {
    // Same transaction pattern as the list version, applied to one row.
    this.db.beginTransaction();
    try {
      this.insertAdapter.insert(outlineSentenceBean);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteSentences(String userId, String device, int remoteId) {
    // The shared statement is acquired before the transaction and released in the finally block,
    // so it goes back for reuse whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = this.deleteByKeyStatement.acquire();
    this.db.beginTransaction();
    try {
      long _tmp;
      // int to long widening for bindLong; it cannot overflow.
      _tmp = (long)remoteId;
      _stmt.bindLong(1, _tmp);
      // A null device or userId binds NULL; since = NULL is never true in SQL, such a call deletes
      // nothing.
      if (device == null) {
        _stmt.bindNull(2);
      } else {
        _stmt.bindString(2, device);
      }
      if (userId == null) {
        _stmt.bindNull(3);
      } else {
        _stmt.bindString(3, userId);
      }
      // executeUpdateDelete returns the number of rows removed, which is discarded here.
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteByKeyStatement.release(_stmt);
    }
  }

  @Override
  public List<OutlineSentence> findSentences(String userId, String device, int remoteId) {
    // The query has no ORDER BY, so rows come back in whatever order SQLite produces.
    final String _sql = "SELECT * FROM OutlineSentence WHERE  remote_id = ? AND device_id=? AND user_id = ? ";
    // acquire hands out a pooled query sized for three arguments; the finally block releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Example: findSentences("u1", "d1", 7) binds 7 at 1, "d1" at 2 and "u1" at 3, following the
    // WHERE order rather than the parameter order.
    _statement.bindLong(1, remoteId);
    if (device == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, device);
    }
    if (userId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, userId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a named column is absent from the result.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfOutlineId = _cursor.getColumnIndexOrThrow("outline_id");
      final int _cursorIndexOfSentenceId = _cursor.getColumnIndexOrThrow("sentence_id");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfStop = _cursor.getColumnIndexOrThrow("stop");
      final int _cursorIndexOfSpeaker = _cursor.getColumnIndexOrThrow("speaker");
      final int _cursorIndexOfMultiResultWords = _cursor.getColumnIndexOrThrow("multi_result_words");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // Presized to the row count; when nothing matches, the loop never runs and an empty list,
      // not null, is returned.
      final List<OutlineSentence> _result = new ArrayList<OutlineSentence>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutlineSentence _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        // remote_id, outline_id, sentence_id and stop are read as int while start and end are read
        // as long, matching the types the constructor takes.
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final int _tmpOutlineId;
        _tmpOutlineId = _cursor.getInt(_cursorIndexOfOutlineId);
        final int _tmpSentenceId;
        _tmpSentenceId = _cursor.getInt(_cursorIndexOfSentenceId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final int _tmpStop;
        _tmpStop = _cursor.getInt(_cursorIndexOfStop);
        final String _tmpSpeaker;
        _tmpSpeaker = _cursor.getString(_cursorIndexOfSpeaker);
        final String _tmpMultiResultWords;
        _tmpMultiResultWords = _cursor.getString(_cursorIndexOfMultiResultWords);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // Argument order must match the OutlineSentence constructor: user, device, remote,
        // outline, sentence, start, end, text, stop, speaker, multi-result words, id.
        _item = new OutlineSentence(_tmpUserId,_tmpDeviceId,_tmpRemoteId,_tmpOutlineId,_tmpSentenceId,_tmpStart,_tmpEnd,_tmpText,_tmpStop,_tmpSpeaker,_tmpMultiResultWords,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OutlineSentence> findSentencesPage(String userId, String device, int remoteId, int outlineId) {
    // Same filter as findSentences plus outline_id, bound at index 4, so only rows with that
    // outline_id for the given remote_id, device and user come back.
    final String _sql = "SELECT * FROM OutlineSentence WHERE  remote_id = ? AND device_id=? AND user_id = ? AND outline_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, remoteId);
    if (device == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, device);
    }
    if (userId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, userId);
    }
    _statement.bindLong(4, outlineId);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfOutlineId = _cursor.getColumnIndexOrThrow("outline_id");
      final int _cursorIndexOfSentenceId = _cursor.getColumnIndexOrThrow("sentence_id");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
      final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
      final int _cursorIndexOfStop = _cursor.getColumnIndexOrThrow("stop");
      final int _cursorIndexOfSpeaker = _cursor.getColumnIndexOrThrow("speaker");
      final int _cursorIndexOfMultiResultWords = _cursor.getColumnIndexOrThrow("multi_result_words");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // Row mapping is identical to findSentences; a change to one mapping has to be made in both.
      final List<OutlineSentence> _result = new ArrayList<OutlineSentence>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutlineSentence _item;
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final int _tmpOutlineId;
        _tmpOutlineId = _cursor.getInt(_cursorIndexOfOutlineId);
        final int _tmpSentenceId;
        _tmpSentenceId = _cursor.getInt(_cursorIndexOfSentenceId);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final int _tmpStop;
        _tmpStop = _cursor.getInt(_cursorIndexOfStop);
        final String _tmpSpeaker;
        _tmpSpeaker = _cursor.getString(_cursorIndexOfSpeaker);
        final String _tmpMultiResultWords;
        _tmpMultiResultWords = _cursor.getString(_cursorIndexOfMultiResultWords);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new OutlineSentence(_tmpUserId,_tmpDeviceId,_tmpRemoteId,_tmpOutlineId,_tmpSentenceId,_tmpStart,_tmpEnd,_tmpText,_tmpStop,_tmpSpeaker,_tmpMultiResultWords,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
