package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SoundInfoDaoImpl implements SoundInfoDaoProxy {
  private final RoomDatabase database;

  private final android.arch.persistence.room.c insertionAdapter;

  private final android.arch.persistence.room.i deleteStatement;

  public SoundInfoDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new android.arch.persistence.room.c<SoundInfo>(database) {
      @Override
      public String a() {
        // INSERT OR REPLACE means a row that clashes on a primary or unique key is deleted and the
        // new row written in its place, so inserting the same key again overwrites instead of
        // failing.
        return "INSERT OR REPLACE INTO `SoundInfo`(`record_id`,`sound_info_id`,`sentence_id`,`start_time`,`end_time`,`type`,`id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.persistence.a.f stmt, SoundInfo value) {
        if (value.getRecordId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getRecordId());
        }
        // sound_info_id and sentence_id are bound without a null branch. The other five positions
        // take the one-argument a(index) form when their getter returns null.
        stmt.a(2, value.getSoundInfoId());
        stmt.a(3, value.getSentenceId());
        if (value.getStartTime() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getStartTime());
        }
        if (value.getEndTime() == null) {
          stmt.a(5);
        } else {
          stmt.a(5, value.getEndTime());
        }
        if (value.getType() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getType());
        }
        if (value.getId() == null) {
          stmt.a(7);
        } else {
          stmt.a(7, value.getId());
        }
      }
    };
    this.deleteStatement = new android.arch.persistence.room.i(database) {
      @Override
      public String a() {
        // Deletes every row with that record_id. A null recordId binds NULL, and "record_id =
        // NULL" is never true in SQL, so nothing is deleted.
        return "DELETE FROM SoundInfo WHERE  record_id = ?";
      }
    };
  }

  @Override
  public void insertSoundInfos(List<SoundInfo> soundInfo) {
    // h is reached only if the insertion returns normally. g runs in finally either way.
    database.f();
    try {
      insertionAdapter.a(soundInfo);
      database.h();
    } finally {
      database.g();
    }
  }

  @Override
  public void deleteSoundInfos(String recordId) {
    // The statement is taken before f and handed back to deleteStatement.a in finally, after g,
    // even if executing it throws.
    final android.arch.persistence.a.f stmt = deleteStatement.c();
    database.f();
    try {
      if (recordId == null) {
        stmt.a(1);
      } else {
        stmt.a(1, recordId);
      }
      stmt.a();
      database.h();
    } finally {
      database.g();
      deleteStatement.a(stmt);
    }
  }

  @Override
  public List<SoundInfo> getSoundInfos(String recordId) {
    // Rows come back sorted by sentence_id; rows sharing a sentence_id have no guaranteed order. A
    // null recordId matches no row and gives an empty list.
    final String _sql = "SELECT * FROM SoundInfo WHERE  record_id = ? ORDER BY sentence_id";
    final android.arch.persistence.room.h _statement = android.arch.persistence.room.h.a(_sql, 1);
    if (recordId == null) {
      _statement.a(1);
    } else {
      _statement.a(1, recordId);
    }
    final Cursor _cursor = database.a(_statement);
    try {
      // Each column position is looked up once before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if SELECT * no longer returns that column.
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("record_id");
      final int _cursorIndexOfSoundInfoId = _cursor.getColumnIndexOrThrow("sound_info_id");
      final int _cursorIndexOfSentenceId = _cursor.getColumnIndexOrThrow("sentence_id");
      final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
      final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // The list is presized to the row count. An empty cursor yields an empty list, never null.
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
      // Both cleanup calls sit in finally so they run even when building a SoundInfo throws.
      _cursor.close();
      _statement.b();
    }
  }
}
