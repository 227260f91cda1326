/*
 * Stores, deletes and reads SoundInfo rows in a Room database, always selected by record_id. The
 * constructor builds one insert adapter and one shared delete statement, and both are reused on
 * every call. insertSoundInfos and deleteSoundInfos each run their write inside a transaction on
 * the same database. getSoundInfos takes a pooled one-parameter query and turns each cursor row
 * back into a SoundInfo, in sentence_id order. Each statement, query and cursor taken from the
 * library is released or closed in a finally block.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SoundInfoDaoImpl implements SoundInfoDao {
  /**
   * The database that owns the adapter, the delete statement and every query and transaction in
   * this class.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final SharedSQLiteStatement deleteStatement;

  public SoundInfoDaoImpl(RoomDatabase database) {
    this.database = database;
    // The placeholder numbers in bind follow the column order of this INSERT, with record_id at 1
    // and id at 7. Adding or moving a column means changing the query and bind together.
    this.insertionAdapter = new EntityInsertionAdapter<SoundInfo>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that clashes with an existing row on a unique constraint
        // replaces that row instead of failing the batch.
        return "INSERT OR REPLACE INTO `SoundInfo`(`record_id`,`sound_info_id`,`sentence_id`,`start_time`,`end_time`,`type`,`id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundInfo value) {
        if (value.getRecordId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecordId());
        }
        // sound_info_id and sentence_id are bound with bindLong and are never set to NULL. The
        // string columns become SQL NULL when their getter returns null.
        stmt.bindLong(2, value.getSoundInfoId());
        stmt.bindLong(3, value.getSentenceId());
        if (value.getStartTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEndTime());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
      }
    };
    // The statement is compiled once, taken with acquire and handed back with release, so later
    // deletes reuse it.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM SoundInfo WHERE  record_id = ?";
      }
    };
  }

  @Override
  public void insertSoundInfos(List<SoundInfo> soundInfo) {
    // All rows go in under one transaction. If the third of three inserts throws,
    // setTransactionSuccessful is skipped, endTransaction rolls back, and none of the three rows
    // stays.
    database.beginTransaction();
    try {
      insertionAdapter.insert(soundInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteSoundInfos(String recordId) {
    final SupportSQLiteStatement stmt = deleteStatement.acquire();
    database.beginTransaction();
    try {
      // A null recordId binds NULL, and record_id = NULL is never true in SQL, so the delete
      // removes nothing.
      if (recordId == null) {
        stmt.bindNull(1);
      } else {
        stmt.bindString(1, recordId);
      }
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The release comes after endTransaction inside finally, so the shared statement goes back
      // to the pool even when the delete throws.
      deleteStatement.release(stmt);
    }
  }

  @Override
  public List<SoundInfo> getSoundInfos(String recordId) {
    // An unknown or null recordId gives an empty list, not null.
    final String _sql = "SELECT * FROM SoundInfo WHERE  record_id = ? ORDER BY sentence_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (recordId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, recordId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws here,
      // before any row is read.
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("record_id");
      final int _cursorIndexOfSoundInfoId = _cursor.getColumnIndexOrThrow("sound_info_id");
      final int _cursorIndexOfSentenceId = _cursor.getColumnIndexOrThrow("sentence_id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // The cursor's row count sets the list's starting capacity.
      final List<SoundInfo> _result = new ArrayList<SoundInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        final int _tmpSoundInfoId;
        _tmpSoundInfoId = _cursor.getInt(_cursorIndexOfSoundInfoId);
        final int _tmpSentenceId;
        _tmpSentenceId = _cursor.getInt(_cursorIndexOfSentenceId);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpEndTime;
        _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final SoundInfo _item = new SoundInfo(_tmpRecordId,_tmpSoundInfoId,_tmpSentenceId,_tmpStartTime,_tmpEndTime,_tmpType,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
