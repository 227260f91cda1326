/*
 * Stores and reads Cloud rows in the cloud table through a RoomDatabase, mapping 26 Cloud
 * properties to columns in one fixed order that the insert, update and read paths all share.
 * Writes go through one of three routes: an insert-or-replace adapter, a delete or update adapter
 * keyed on cloudId, or pooled shared statements keyed on remote_id and userId. Each write method
 * runs inside its own transaction. Reads bind a pooled RoomSQLiteQuery, walk the cursor into Cloud
 * objects, and release both cursor and query in a finally block. Several interface methods,
 * including the id lookup and paging, are built on getCloud and getClouds and filter in memory
 * instead of running their own SQL.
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

/**
 * Each adapter and shared statement is created once in the constructor against the same database
 * and reused by every later call.
 */
public class CloudDaoImpl implements CloudDao {
  /**
   * Owns the transactions and runs the read queries, and every adapter and shared statement below
   * is tied to this same instance.
   */
  private final RoomDatabase database;

  /**
   * Runs INSERT OR REPLACE for a whole Cloud, so a row that clashes on a key or unique constraint
   * is replaced rather than causing a failure.
   */
  private final EntityInsertionAdapter<Cloud> insertionAdapter;

  /**
   * Deletes by cloudId only, and every other property of the passed Cloud is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Cloud> deletionAdapter;

  /**
   * Overwrites every column of the row whose cloudId equals the passed Cloud's cloudId.
   */
  private final EntityDeletionOrUpdateAdapter<Cloud> updateAdapter;

  /**
   * Deletes by remote_id alone with no userId condition, so it removes matching rows for every
   * user.
   */
  private final SharedSQLiteStatement deleteByRemoteIdStatement;

  /**
   * Sets metadata on rows matching remote_id and userId, with placeholders bound in the order
   * metadata, remote_id, userId.
   */
  private final SharedSQLiteStatement updateMetadataStatement;

  /**
   * Sets recommendSpeaker on rows matching remote_id and userId, with placeholders bound in the
   * order value, remote_id, userId.
   */
  private final SharedSQLiteStatement updateRecommendSpeakerStatement;

  /**
   * Sets four columns in one statement, and its six placeholders bind in the order content_url,
   * selectSpeaker, speakersName, distinguishFlag, remote_id, userId.
   */
  private final SharedSQLiteStatement updateContentStatement;

  /**
   * Sets distinguishFlag on rows matching remote_id and userId, with placeholders bound in the
   * order value, remote_id, userId.
   */
  private final SharedSQLiteStatement updateDistinguishFlagStatement;

  /**
   * One converter turns CloudStatus into the String kept in the status column on write and turns
   * that String back into CloudStatus on read, so both directions go through the same instance.
   */
  private final RoomConverters statusConverter = new RoomConverters();

  /**
   * Builds every adapter and statement up front, and none of them runs any SQL until a DAO method
   * uses it.
   */
  public CloudDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Cloud>(database) {
      @Override
      public String createQuery() {
        // The 26 columns listed here fix the placeholder numbers used in bind, where column n gets
        // index n; a new column has to be added here, in both bind methods, in both cursor reads
        // and in the Cloud constructor calls, each time at the same position.
        return "INSERT OR REPLACE INTO `cloud`(`equ_session_id`,`remote_id`,`id`,`voice_id`,`voice_version`,`voice_url`,`voice_info`,`voice_info_url`,`content_id`,`content_version`,`content_url`,`mp3_id`,`mp3_url`,`status`,`metadata`,`language`,`created_at`,`updated_at`,`userId`,`speakers`,`speakersName`,`recommendSpeaker`,`selectSpeaker`,`sn`,`distinguishFlag`,`cloudId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cloud value) {
        // Nullable properties bind SQL NULL when they are null, while remote_id, id, updated_at,
        // recommendSpeaker, selectSpeaker and distinguishFlag are bound directly without a null
        // branch.
        if (value.getEquSessionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEquSessionId());
        }
        // Slot 2 is remote_id and slot 3 is id, matching the second and third entries of the
        // column list.
        stmt.bindLong(2, value.getRemoteId());
        stmt.bindLong(3, value.getId());
        if (value.getVoiceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVoiceId());
        }
        if (value.getVoiceVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVoiceVersion());
        }
        if (value.getVoiceUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVoiceUrl());
        }
        if (value.getVoiceInfo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVoiceInfo());
        }
        if (value.getVoiceInfoUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVoiceInfoUrl());
        }
        if (value.getContentId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentId());
        }
        if (value.getContentVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getContentVersion());
        }
        if (value.getContentUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContentUrl());
        }
        if (value.getMp3Id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMp3Id());
        }
        if (value.getMp3Url() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMp3Url());
        }
        final String _tmp;
        // The status is converted first, and the null check applies to the converted String rather
        // than to the CloudStatus value.
        _tmp = statusConverter.fromCloudStatus(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp);
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMetadata());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLanguage());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCreatedAt());
        }
        stmt.bindLong(18, value.getUpdatedAt());
        if (value.getUserId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getUserId());
        }
        if (value.getSpeakers() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSpeakers());
        }
        if (value.getSpeakersName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getSpeakersName());
        }
        stmt.bindLong(22, value.getRecommendSpeaker());
        stmt.bindLong(23, value.getSelectSpeaker());
        if (value.getSn() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSn());
        }
        stmt.bindLong(25, value.getDistinguishFlag());
        if (value.getCloudId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCloudId());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Cloud>(database) {
      @Override
      public String createQuery() {
        // Under SQL rules cloudId = NULL is never true, so a Cloud whose cloudId is null deletes
        // no row.
        return "DELETE FROM `cloud` WHERE `cloudId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cloud value) {
        if (value.getCloudId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCloudId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Cloud>(database) {
      @Override
      public String createQuery() {
        // The SET list repeats the insert's 26 columns in the same order and adds a 27th
        // placeholder for the WHERE clause; OR ABORT makes a constraint violation throw and undo
        // this statement.
        return "UPDATE OR ABORT `cloud` SET `equ_session_id` = ?,`remote_id` = ?,`id` = ?,`voice_id` = ?,`voice_version` = ?,`voice_url` = ?,`voice_info` = ?,`voice_info_url` = ?,`content_id` = ?,`content_version` = ?,`content_url` = ?,`mp3_id` = ?,`mp3_url` = ?,`status` = ?,`metadata` = ?,`language` = ?,`created_at` = ?,`updated_at` = ?,`userId` = ?,`speakers` = ?,`speakersName` = ?,`recommendSpeaker` = ?,`selectSpeaker` = ?,`sn` = ?,`distinguishFlag` = ?,`cloudId` = ? WHERE `cloudId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cloud value) {
        // Slots 1 to 26 bind exactly as the insert adapter binds them, and only slot 27 is new.
        if (value.getEquSessionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEquSessionId());
        }
        stmt.bindLong(2, value.getRemoteId());
        stmt.bindLong(3, value.getId());
        if (value.getVoiceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVoiceId());
        }
        if (value.getVoiceVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVoiceVersion());
        }
        if (value.getVoiceUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVoiceUrl());
        }
        if (value.getVoiceInfo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVoiceInfo());
        }
        if (value.getVoiceInfoUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVoiceInfoUrl());
        }
        if (value.getContentId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentId());
        }
        if (value.getContentVersion() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getContentVersion());
        }
        if (value.getContentUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContentUrl());
        }
        if (value.getMp3Id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMp3Id());
        }
        if (value.getMp3Url() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMp3Url());
        }
        final String _tmp;
        _tmp = statusConverter.fromCloudStatus(value.getStatus());
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp);
        }
        if (value.getMetadata() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMetadata());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLanguage());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCreatedAt());
        }
        stmt.bindLong(18, value.getUpdatedAt());
        if (value.getUserId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getUserId());
        }
        if (value.getSpeakers() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSpeakers());
        }
        if (value.getSpeakersName() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getSpeakersName());
        }
        stmt.bindLong(22, value.getRecommendSpeaker());
        stmt.bindLong(23, value.getSelectSpeaker());
        if (value.getSn() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSn());
        }
        stmt.bindLong(25, value.getDistinguishFlag());
        // Slot 26 writes cloudId back as its own value while slot 27 below selects the row, and
        // since both come from the same getter, save never changes a row's cloudId.
        if (value.getCloudId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCloudId());
        }
        // This is the WHERE key, and a null cloudId matches no row, so the update then changes
        // nothing.
        if (value.getCloudId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getCloudId());
        }
      }
    };
    this.deleteByRemoteIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The table is named Cloud here and `cloud` in the adapters, and since SQLite table names
        // ignore case, all of them refer to the same table.
        final String _query = "DELETE FROM Cloud WHERE remote_id = ?";
        return _query;
      }
    };
    this.updateMetadataStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "Update Cloud SET metadata=? WHERE remote_id = ? AND userId = ?";
        return _query;
      }
    };
    this.updateRecommendSpeakerStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "Update Cloud SET recommendSpeaker=? WHERE remote_id = ? AND userId = ?";
        return _query;
      }
    };
    this.updateContentStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "Update Cloud SET content_url=?, selectSpeaker=?, speakersName=?, distinguishFlag=? WHERE remote_id = ? AND userId = ?";
        return _query;
      }
    };
    this.updateDistinguishFlagStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "Update Cloud SET distinguishFlag=? WHERE remote_id = ? AND userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertCloud(Cloud cloud) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back; otherwise endTransaction commits it.
    database.beginTransaction();
    try {
      insertionAdapter.insert(cloud);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteCloud(Cloud cloud) {
    database.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is dropped here, so deleting a row that
      // does not exist raises no error.
      deletionAdapter.handle(cloud);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteClouds(int remoteId) {
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, so it returns to Room for reuse only once this call is completely done with
    // it.
    final SupportSQLiteStatement _stmt = deleteByRemoteIdStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // remoteId is widened from int to long for binding and fills the only placeholder, the
      // remote_id condition.
      _stmt.bindLong(_argIndex, remoteId);
      // The affected-row count is discarded, so a remote_id with no rows completes without error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByRemoteIdStatement.release(_stmt);
    }
  }

  @Override
  public Cloud getCloud(String userId, int remoteId) {
    // Matches on both remote_id and userId, and if several rows match, only the first one the
    // cursor returns is used.
    final String _sql = "SELECT * FROM cloud WHERE remote_id=? AND userId = ?";
    // The pooled query is sized for two arguments and is released in the finally block, so the
    // pool gets it back even when reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteId);
    _argIndex = 2;
    // A null userId binds NULL, and because userId = NULL never matches, the method then returns
    // null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up once by name, so the column order of SELECT * does not
      // matter, and a missing column throws IllegalArgumentException.
      final int _cursorIndexOfEquSessionId = _cursor.getColumnIndexOrThrow("equ_session_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVoiceId = _cursor.getColumnIndexOrThrow("voice_id");
      final int _cursorIndexOfVoiceVersion = _cursor.getColumnIndexOrThrow("voice_version");
      final int _cursorIndexOfVoiceUrl = _cursor.getColumnIndexOrThrow("voice_url");
      final int _cursorIndexOfVoiceInfo = _cursor.getColumnIndexOrThrow("voice_info");
      final int _cursorIndexOfVoiceInfoUrl = _cursor.getColumnIndexOrThrow("voice_info_url");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
      final int _cursorIndexOfContentVersion = _cursor.getColumnIndexOrThrow("content_version");
      final int _cursorIndexOfContentUrl = _cursor.getColumnIndexOrThrow("content_url");
      final int _cursorIndexOfMp3Id = _cursor.getColumnIndexOrThrow("mp3_id");
      final int _cursorIndexOfMp3Url = _cursor.getColumnIndexOrThrow("mp3_url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSpeakers = _cursor.getColumnIndexOrThrow("speakers");
      final int _cursorIndexOfSpeakersName = _cursor.getColumnIndexOrThrow("speakersName");
      final int _cursorIndexOfRecommendSpeaker = _cursor.getColumnIndexOrThrow("recommendSpeaker");
      final int _cursorIndexOfSelectSpeaker = _cursor.getColumnIndexOrThrow("selectSpeaker");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfDistinguishFlag = _cursor.getColumnIndexOrThrow("distinguishFlag");
      final int _cursorIndexOfCloudId = _cursor.getColumnIndexOrThrow("cloudId");
      final Cloud _result;
      // moveToFirst is false on an empty result, which is how a missing row becomes a null return.
      if(_cursor.moveToFirst()) {
        final String _tmpEquSessionId;
        _tmpEquSessionId = _cursor.getString(_cursorIndexOfEquSessionId);
        final int _tmpRemoteId;
        // remote_id is read as an int and id as a long, the types the locals pass to the Cloud
        // constructor.
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpVoiceId;
        _tmpVoiceId = _cursor.getString(_cursorIndexOfVoiceId);
        final Long _tmpVoiceVersion;
        // Long-typed columns check isNull first, so a stored NULL stays null instead of being read
        // as a number.
        if (_cursor.isNull(_cursorIndexOfVoiceVersion)) {
          _tmpVoiceVersion = null;
        } else {
          _tmpVoiceVersion = _cursor.getLong(_cursorIndexOfVoiceVersion);
        }
        final String _tmpVoiceUrl;
        _tmpVoiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
        final String _tmpVoiceInfo;
        _tmpVoiceInfo = _cursor.getString(_cursorIndexOfVoiceInfo);
        final String _tmpVoiceInfoUrl;
        _tmpVoiceInfoUrl = _cursor.getString(_cursorIndexOfVoiceInfoUrl);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final Long _tmpContentVersion;
        if (_cursor.isNull(_cursorIndexOfContentVersion)) {
          _tmpContentVersion = null;
        } else {
          _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        }
        final String _tmpContentUrl;
        _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
        final String _tmpMp3Id;
        _tmpMp3Id = _cursor.getString(_cursorIndexOfMp3Id);
        final String _tmpMp3Url;
        _tmpMp3Url = _cursor.getString(_cursorIndexOfMp3Url);
        final String _tmp;
        // Status is read as the stored String and passed to the same converter that produced it on
        // write.
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        final CloudStatus _tmpStatus;
        _tmpStatus = statusConverter.toCloudStatus(_tmp);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpSpeakers;
        _tmpSpeakers = _cursor.getString(_cursorIndexOfSpeakers);
        final String _tmpSpeakersName;
        _tmpSpeakersName = _cursor.getString(_cursorIndexOfSpeakersName);
        final int _tmpRecommendSpeaker;
        _tmpRecommendSpeaker = _cursor.getInt(_cursorIndexOfRecommendSpeaker);
        final int _tmpSelectSpeaker;
        _tmpSelectSpeaker = _cursor.getInt(_cursorIndexOfSelectSpeaker);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final int _tmpDistinguishFlag;
        _tmpDistinguishFlag = _cursor.getInt(_cursorIndexOfDistinguishFlag);
        final String _tmpCloudId;
        _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        // Arguments follow the same column order as the insert and update statements.
        _result = new Cloud(_tmpEquSessionId,_tmpRemoteId,_tmpId,_tmpVoiceId,_tmpVoiceVersion,_tmpVoiceUrl,_tmpVoiceInfo,_tmpVoiceInfoUrl,_tmpContentId,_tmpContentVersion,_tmpContentUrl,_tmpMp3Id,_tmpMp3Url,_tmpStatus,_tmpMetadata,_tmpLanguage,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserId,_tmpSpeakers,_tmpSpeakersName,_tmpRecommendSpeaker,_tmpSelectSpeaker,_tmpSn,_tmpDistinguishFlag,_tmpCloudId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Cloud> getClouds(String userId) {
    // Rows come back with the highest remote_id first, and getById and getMoreCloud both depend on
    // this ordering.
    final String _sql = "SELECT * FROM Cloud WHERE userId = ? ORDER BY remote_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfEquSessionId = _cursor.getColumnIndexOrThrow("equ_session_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVoiceId = _cursor.getColumnIndexOrThrow("voice_id");
      final int _cursorIndexOfVoiceVersion = _cursor.getColumnIndexOrThrow("voice_version");
      final int _cursorIndexOfVoiceUrl = _cursor.getColumnIndexOrThrow("voice_url");
      final int _cursorIndexOfVoiceInfo = _cursor.getColumnIndexOrThrow("voice_info");
      final int _cursorIndexOfVoiceInfoUrl = _cursor.getColumnIndexOrThrow("voice_info_url");
      final int _cursorIndexOfContentId = _cursor.getColumnIndexOrThrow("content_id");
      final int _cursorIndexOfContentVersion = _cursor.getColumnIndexOrThrow("content_version");
      final int _cursorIndexOfContentUrl = _cursor.getColumnIndexOrThrow("content_url");
      final int _cursorIndexOfMp3Id = _cursor.getColumnIndexOrThrow("mp3_id");
      final int _cursorIndexOfMp3Url = _cursor.getColumnIndexOrThrow("mp3_url");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMetadata = _cursor.getColumnIndexOrThrow("metadata");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSpeakers = _cursor.getColumnIndexOrThrow("speakers");
      final int _cursorIndexOfSpeakersName = _cursor.getColumnIndexOrThrow("speakersName");
      final int _cursorIndexOfRecommendSpeaker = _cursor.getColumnIndexOrThrow("recommendSpeaker");
      final int _cursorIndexOfSelectSpeaker = _cursor.getColumnIndexOrThrow("selectSpeaker");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfDistinguishFlag = _cursor.getColumnIndexOrThrow("distinguishFlag");
      final int _cursorIndexOfCloudId = _cursor.getColumnIndexOrThrow("cloudId");
      // The list is presized to the row count, and when no row matches, including when userId is
      // null, the result is an empty list and never null.
      final List<Cloud> _result = new ArrayList<Cloud>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once,
      // starting with the first.
      while(_cursor.moveToNext()) {
        final Cloud _item;
        final String _tmpEquSessionId;
        _tmpEquSessionId = _cursor.getString(_cursorIndexOfEquSessionId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpVoiceId;
        _tmpVoiceId = _cursor.getString(_cursorIndexOfVoiceId);
        final Long _tmpVoiceVersion;
        if (_cursor.isNull(_cursorIndexOfVoiceVersion)) {
          _tmpVoiceVersion = null;
        } else {
          _tmpVoiceVersion = _cursor.getLong(_cursorIndexOfVoiceVersion);
        }
        final String _tmpVoiceUrl;
        _tmpVoiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
        final String _tmpVoiceInfo;
        _tmpVoiceInfo = _cursor.getString(_cursorIndexOfVoiceInfo);
        final String _tmpVoiceInfoUrl;
        _tmpVoiceInfoUrl = _cursor.getString(_cursorIndexOfVoiceInfoUrl);
        final String _tmpContentId;
        _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
        final Long _tmpContentVersion;
        if (_cursor.isNull(_cursorIndexOfContentVersion)) {
          _tmpContentVersion = null;
        } else {
          _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
        }
        final String _tmpContentUrl;
        _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
        final String _tmpMp3Id;
        _tmpMp3Id = _cursor.getString(_cursorIndexOfMp3Id);
        final String _tmpMp3Url;
        _tmpMp3Url = _cursor.getString(_cursorIndexOfMp3Url);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        final CloudStatus _tmpStatus;
        _tmpStatus = statusConverter.toCloudStatus(_tmp);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpSpeakers;
        _tmpSpeakers = _cursor.getString(_cursorIndexOfSpeakers);
        final String _tmpSpeakersName;
        _tmpSpeakersName = _cursor.getString(_cursorIndexOfSpeakersName);
        final int _tmpRecommendSpeaker;
        _tmpRecommendSpeaker = _cursor.getInt(_cursorIndexOfRecommendSpeaker);
        final int _tmpSelectSpeaker;
        _tmpSelectSpeaker = _cursor.getInt(_cursorIndexOfSelectSpeaker);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final int _tmpDistinguishFlag;
        _tmpDistinguishFlag = _cursor.getInt(_cursorIndexOfDistinguishFlag);
        final String _tmpCloudId;
        _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        // Same constructor argument order as in getCloud.
        _item = new Cloud(_tmpEquSessionId,_tmpRemoteId,_tmpId,_tmpVoiceId,_tmpVoiceVersion,_tmpVoiceUrl,_tmpVoiceInfo,_tmpVoiceInfoUrl,_tmpContentId,_tmpContentVersion,_tmpContentUrl,_tmpMp3Id,_tmpMp3Url,_tmpStatus,_tmpMetadata,_tmpLanguage,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserId,_tmpSpeakers,_tmpSpeakersName,_tmpRecommendSpeaker,_tmpSelectSpeaker,_tmpSn,_tmpDistinguishFlag,_tmpCloudId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void addNew(Cloud cloud) {
    // Delegates to insertCloud, so an existing row with a clashing key is replaced.
    insertCloud(cloud);
  }

  @Override
  public void remove(Cloud cloud) {
    // Delegates to deleteCloud, which matches on cloudId only.
    deleteCloud(cloud);
  }

  /** Rewrites the row with the same cloudId. */
  @Override
  public void save(Cloud cloud) {
    // A Cloud with no matching cloudId leaves the table untouched and raises no error, since the
    // count returned by handle is ignored.
    database.beginTransaction();
    try {
      updateAdapter.handle(cloud);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateMetadata(String userId, int remoteId, String metadata) {
    // Placeholders bind in the statement's order, first metadata, then remote_id, then userId, and
    // a null metadata clears the column to NULL.
    final SupportSQLiteStatement _stmt = updateMetadataStatement.acquire();
    database.beginTransaction();
    try {
      if (metadata == null) _stmt.bindNull(1); else _stmt.bindString(1, metadata);
      _stmt.bindLong(2, remoteId);
      // A null userId binds NULL, which matches no row, so nothing is updated.
      if (userId == null) _stmt.bindNull(3); else _stmt.bindString(3, userId);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateMetadataStatement.release(_stmt);
    }
  }

  @Override
  public Cloud getBySessionId(String userId, int remoteId) {
    // Runs the same lookup as getCloud, matching on remote_id and userId.
    return getCloud(userId, remoteId);
  }

  @Override
  public Cloud getBySessionIdAndUserId(int remoteId, String userId) {
    // Takes its arguments in the opposite order and swaps them back before calling getCloud.
    return getCloud(userId, remoteId);
  }

  /** The user's cloud row with this server id, or null. */
  @Override
  public Cloud getById(String userId, long id) {
    // Loads every row of the user through getClouds and scans them in memory, so if several rows
    // share the id, the one with the highest remote_id is returned.
    for (Cloud cloud : getClouds(userId)) {
      if (cloud.getId() == id) return cloud;
    }
    return null;
  }

  @Override
  public List<Cloud> getAllCloud(String userId) {
    // Returns getClouds' list, ordered by remote_id from highest to lowest.
    return getClouds(userId);
  }

  /** The next page below remoteId: up to pageSize rows, highest remote_id first (getClouds' order). */
  @Override
  public List<Cloud> getMoreCloud(int remoteId, int pageSize, String userId) {
    // Example: with stored remote ids 9, 7, 5, 3, a remoteId of 7 and a pageSize of 2, the loop
    // skips 9 and 7 because only strictly smaller ids qualify, and it returns [5, 3].
    final List<Cloud> page = new ArrayList<Cloud>();
    for (Cloud cloud : getClouds(userId)) {
      // The size check comes before the add, so the page never exceeds pageSize, and a pageSize of
      // 0 or less returns an empty list at once.
      if (page.size() >= pageSize) break;
      // Because the input is in descending order, the rows that pass this test are the ones just
      // below remoteId, in order.
      if (cloud.getRemoteId() < remoteId) page.add(cloud);
    }
    return page;
  }
}
