/*
 * Stores and loads Cloud rows in the cloud table of a Room database, mapping each of its twenty
 * columns to and from the fields of the Cloud entity. Writes go through three entity adapters
 * (insert-or-replace, delete by cloudId, full-row update by cloudId) and one shared statement that
 * rewrites only the metadata column, and each write runs in its own transaction on the shared
 * RoomDatabase. Reads bind their arguments into a pooled RoomSQLiteQuery, run it, resolve every
 * column index by name and build Cloud objects with the twenty-argument constructor, turning the
 * status text back into a CloudStatus through Converters. Every lookup filters on userId, so rows
 * are scoped per user, and each read closes its cursor and releases its pooled query in a finally
 * block.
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
 * Implements CloudDao on one RoomDatabase; unchecked warnings are suppressed because the adapter
 * fields are declared with raw types while the instances assigned to them are parameterised on
 * Cloud.
 */
@SuppressWarnings("unchecked")
public class CloudDao_Impl implements CloudDao {
  /**
   * Database on which every statement and query runs; the transactions opened by the write methods
   * are begun and ended on this same object.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose statement lists all twenty columns; because of OR REPLACE, inserting a
   * row that clashes with an existing unique key deletes the old row and stores the new one
   * instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCloud;

  /**
   * Delete adapter that matches rows only by cloudId, so no other field of the passed Cloud
   * affects which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCloud;

  /**
   * Update adapter that overwrites all twenty columns of the row whose cloudId equals the entity's
   * cloudId; fields that are null on the entity are written as NULL, not skipped.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCloud;

  /**
   * One compiled metadata-only UPDATE that is reused across calls; updateMetadata acquires it
   * before use and releases it afterwards instead of building a new statement each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMetadata;

  /**
   * Converts a CloudStatus to the text stored in the status column and back again; both write
   * adapters and every read method use this one instance.
   */
  private final Converters __converters = new Converters();

  /**
   * Builds the three entity adapters and the shared metadata statement up front against the given
   * database; the read methods instead build their queries on each call.
   */
  public CloudDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloud = new EntityInsertionAdapter<Cloud>(__db) {
      @Override
      public String createQuery() {
        // The twenty placeholders are filled by position in bind below, so the column order here
        // and the index numbers there must change together; for example status is the fourteenth
        // column and is bound at index 14, cloudId is the twentieth and is bound at index 20.
        return "INSERT OR REPLACE INTO `cloud`(`equ_session_id`,`remote_id`,`id`,`voice_id`,`voice_version`,`voice_url`,`voice_info`,`voice_info_url`,`content_id`,`content_version`,`content_url`,`mp3_id`,`mp3_url`,`status`,`metadata`,`created_at`,`updated_at`,`userId`,`sn`,`cloudId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cloud value) {
        // Nullable text columns bind NULL explicitly when the getter returns null, because
        // bindString does not accept a null value.
        if (value.getEquSessionId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEquSessionId());
        }
        // remote_id and id, like updated_at further down, are bound with no null check, so these
        // three columns always receive a number from the entity.
        stmt.bindLong(2, value.getRemoteId());
        stmt.bindLong(3, value.getId());
        if (value.getVoiceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVoiceId());
        }
        // Nullable numeric columns such as voice_version follow the same pattern and store NULL
        // rather than a default number when the value is absent.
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
        // The status is first converted to its stored text, and NULL is bound when the converter
        // yields null, so the enum-like value never reaches the statement directly.
        _tmp = __converters.fromCloudStatus(value.getStatus());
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
        if (value.getCreatedAt() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getCreatedAt());
        }
        // updated_at is bound directly as a long; unlike created_at it has no NULL branch, so
        // every inserted row gets a concrete update time value.
        stmt.bindLong(17, value.getUpdatedAt());
        if (value.getUserId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUserId());
        }
        if (value.getSn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSn());
        }
        if (value.getCloudId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCloudId());
        }
      }
    };
    this.__deletionAdapterOfCloud = new EntityDeletionOrUpdateAdapter<Cloud>(__db) {
      @Override
      public String createQuery() {
        // The row is found by cloudId alone, so two Cloud objects that differ in every other field
        // but share a cloudId delete the same row.
        return "DELETE FROM `cloud` WHERE `cloudId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cloud value) {
        // A null cloudId binds NULL, and since a comparison with NULL is never true in SQL, such
        // an entity deletes nothing.
        if (value.getCloudId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCloudId());
        }
      }
    };
    this.__updateAdapterOfCloud = new EntityDeletionOrUpdateAdapter<Cloud>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement and undoes its own change on a constraint violation;
        // the first twenty placeholders are the new column values and the twenty-first is the
        // WHERE key.
        return "UPDATE OR ABORT `cloud` SET `equ_session_id` = ?,`remote_id` = ?,`id` = ?,`voice_id` = ?,`voice_version` = ?,`voice_url` = ?,`voice_info` = ?,`voice_info_url` = ?,`content_id` = ?,`content_version` = ?,`content_url` = ?,`mp3_id` = ?,`mp3_url` = ?,`status` = ?,`metadata` = ?,`created_at` = ?,`updated_at` = ?,`userId` = ?,`sn` = ?,`cloudId` = ? WHERE `cloudId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cloud value) {
        // The SET part is bound exactly like the insert adapter, index for index, so the two bind
        // methods must be kept in step whenever a column is added or moved.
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
        _tmp = __converters.fromCloudStatus(value.getStatus());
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
        if (value.getCreatedAt() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getCreatedAt());
        }
        // updated_at is again written without a null check, so every saved row has its update time
        // overwritten with the entity's value.
        stmt.bindLong(17, value.getUpdatedAt());
        if (value.getUserId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUserId());
        }
        if (value.getSn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSn());
        }
        if (value.getCloudId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCloudId());
        }
        // Index 21 repeats the cloudId for the WHERE clause: the row is found by its current
        // cloudId, and writing the same value to column 20 leaves the key unchanged.
        if (value.getCloudId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCloudId());
        }
      }
    };
    this.__preparedStmtOfUpdateMetadata = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the metadata of rows that match both remote_id and userId; the placeholders
        // are metadata, remote_id and userId in that order, which updateMetadata follows when
        // binding.
        final String _query = "Update Cloud SET metadata=? WHERE remote_id = ? AND userId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one row inside its own transaction; if the insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the change back.
   */
  @Override
  public void addNew(Cloud entity) {
    __db.beginTransaction();
    try {
      // The adapter binds the entity through its bind method above and executes the
      // insert-or-replace statement.
      __insertionAdapterOfCloud.insert(entity);
      // Success must be marked after the write and before endTransaction; without this call the
      // insert would be rolled back when the transaction ends.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose cloudId matches the entity; the count of removed rows returned by handle
   * is not used, so removing a row that does not exist is not reported to the caller.
   */
  @Override
  public void remove(Cloud entity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfCloud.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites every column of the existing row with the same cloudId inside a transaction; unlike
   * addNew it adds no row when none matches.
   */
  @Override
  public void save(Cloud entity) {
    __db.beginTransaction();
    try {
      // handle binds the entity, runs the UPDATE and returns the number of changed rows, which is
      // not used here.
      __updateAdapterOfCloud.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets the metadata of one user's rows with the given remote id and leaves all other columns
   * alone; a null metadata clears the column to NULL.
   */
  @Override
  public void updateMetadata(String userid, int remote, String metadata) {
    // The shared statement is taken before the transaction begins and handed back in the finally
    // block after the transaction ends, so it is returned even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMetadata.acquire();
    __db.beginTransaction();
    try {
      // Binding follows the placeholders, not the parameter list: metadata at 1, remote at 2,
      // userid at 3; for example updateMetadata("u1", 7, "{}") runs SET metadata='{}' WHERE
      // remote_id=7 AND userId='u1'.
      int _argIndex = 1;
      if (metadata == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, metadata);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remote);
      _argIndex = 3;
      // A null userid binds NULL, and because userId = NULL never holds in SQL, the update then
      // changes no rows.
      if (userid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userid);
      }
      // The affected-row count is not used; if several rows match the user and remote id, all of
      // them get the new metadata.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is returned only once the database
      // work on it is finished.
      __preparedStmtOfUpdateMetadata.release(_stmt);
    }
  }

  /**
   * Returns the first row for this user and remote id, or null when none matches; if several rows
   * match, only the first one the cursor yields is mapped and the rest are ignored.
   */
  @Override
  public Cloud getBySessionId(String userId, int remote) {
    final String _sql = "SELECT * FROM cloud WHERE remote_id=? AND userId = ?";
    // Takes a pooled query sized for two arguments; it must be released once the cursor is
    // finished, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // remote goes to the first placeholder and userId to the second, matching the order in the
    // WHERE clause rather than the parameter order.
    _statement.bindLong(_argIndex, remote);
    _argIndex = 2;
    // A null userId binds NULL, which matches no row, so the method then returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name; getColumnIndexOrThrow throws
      // IllegalArgumentException when the result lacks a column, so a table missing any of these
      // twenty columns fails here before any row is read.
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
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfCloudId = _cursor.getColumnIndexOrThrow("cloudId");
      final Cloud _result;
      // moveToFirst is false on an empty result, which leads to the null return below instead of
      // an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpEquSessionId;
        _tmpEquSessionId = _cursor.getString(_cursorIndexOfEquSessionId);
        final int _tmpRemoteId;
        // remote_id, id and updated_at are read with getInt or getLong and no null check, so a
        // NULL stored in one of these columns would come back as 0.
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpVoiceId;
        _tmpVoiceId = _cursor.getString(_cursorIndexOfVoiceId);
        final Long _tmpVoiceVersion;
        // Nullable numbers check isNull first so that a missing version stays null instead of
        // reading as 0.
        if (_cursor.isNull(_cursorIndexOfVoiceVersion)) {
          _tmpVoiceVersion = null;
        } else {
          _tmpVoiceVersion = _cursor.getLong(_cursorIndexOfVoiceVersion);
        }
        final String _tmpVoiceUrl;
        // getString returns null for a NULL column, so the text fields need no separate isNull
        // check.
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
        final CloudStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        // The stored status text is turned back into a CloudStatus by the same Converters instance
        // the write adapters use, so written and read values stay in step.
        _tmpStatus = __converters.toCloudStatus(_tmp);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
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
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final String _tmpCloudId;
        _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        // The constructor receives the values in table column order, equ_session_id first and
        // cloudId last; any change to the Cloud constructor must keep this argument order.
        _result = new Cloud(_tmpEquSessionId,_tmpRemoteId,_tmpId,_tmpVoiceId,_tmpVoiceVersion,_tmpVoiceUrl,_tmpVoiceInfo,_tmpVoiceInfoUrl,_tmpContentId,_tmpContentVersion,_tmpContentUrl,_tmpMp3Id,_tmpMp3Url,_tmpStatus,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserId,_tmpSn,_tmpCloudId);
      } else {
        // No match is reported as null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every path, including when a
      // getter above throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same SQL and bindings as getBySessionId with the parameters declared in the opposite
   * order, and likewise returns the first matching row or null.
   */
  @Override
  public Cloud getBySessionIdAndUserId(int remote, String userId) {
    final String _sql = "SELECT * FROM cloud WHERE remote_id=? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // As above, the int remote id fills the first placeholder even though it is also the first
    // parameter here, and userId fills the second.
    _statement.bindLong(_argIndex, remote);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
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
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfCloudId = _cursor.getColumnIndexOrThrow("cloudId");
      final Cloud _result;
      if(_cursor.moveToFirst()) {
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
        final CloudStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.toCloudStatus(_tmp);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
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
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final String _tmpCloudId;
        _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        _result = new Cloud(_tmpEquSessionId,_tmpRemoteId,_tmpId,_tmpVoiceId,_tmpVoiceVersion,_tmpVoiceUrl,_tmpVoiceInfo,_tmpVoiceInfoUrl,_tmpContentId,_tmpContentVersion,_tmpContentUrl,_tmpMp3Id,_tmpMp3Url,_tmpStatus,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserId,_tmpSn,_tmpCloudId);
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
   * Looks up a row by its numeric id for one user and returns the first match or null; the column
   * mapping is the same as in the two lookups above.
   */
  @Override
  public Cloud getById(String userId, long id) {
    final String _sql = "SELECT * FROM cloud WHERE id=? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // id is bound as a long at position 1 and userId at position 2; a null userId binds NULL and
    // therefore finds nothing.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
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
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfCloudId = _cursor.getColumnIndexOrThrow("cloudId");
      final Cloud _result;
      if(_cursor.moveToFirst()) {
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
        final CloudStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.toCloudStatus(_tmp);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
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
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final String _tmpCloudId;
        _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        _result = new Cloud(_tmpEquSessionId,_tmpRemoteId,_tmpId,_tmpVoiceId,_tmpVoiceVersion,_tmpVoiceUrl,_tmpVoiceInfo,_tmpVoiceInfoUrl,_tmpContentId,_tmpContentVersion,_tmpContentUrl,_tmpMp3Id,_tmpMp3Url,_tmpStatus,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserId,_tmpSn,_tmpCloudId);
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
   * Returns every row of one user, highest remote id first; an unknown or null userId gives an
   * empty list, never null.
   */
  @Override
  public List<Cloud> getAllCloud(String userId) {
    // Sorted by remote_id descending, so for example rows with remote ids 3, 9 and 5 come back as
    // 9, 5, 3; getMoreCloud continues from the end of this same order.
    final String _sql = "SELECT * FROM Cloud WHERE userId = ? ORDER BY remote_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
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
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfCloudId = _cursor.getColumnIndexOrThrow("cloudId");
      // The list is sized from getCount so appending every row does not have to grow the backing
      // array.
      final List<Cloud> _result = new ArrayList<Cloud>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // does not run at all on an empty result.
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
        final CloudStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.toCloudStatus(_tmp);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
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
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final String _tmpCloudId;
        _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        _item = new Cloud(_tmpEquSessionId,_tmpRemoteId,_tmpId,_tmpVoiceId,_tmpVoiceVersion,_tmpVoiceUrl,_tmpVoiceInfo,_tmpVoiceInfoUrl,_tmpContentId,_tmpContentVersion,_tmpContentUrl,_tmpMp3Id,_tmpMp3Url,_tmpStatus,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserId,_tmpSn,_tmpCloudId);
        // Each row becomes a new Cloud appended in cursor order, which keeps the descending
        // remote_id order in the returned list.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the next page of one user's rows whose remote_id is below the given one, highest
   * first, with at most pageSize rows.
   */
  @Override
  public List<Cloud> getMoreCloud(int remote, int pageSize, String userId) {
    // Keyset paging: pass the smallest remote_id already shown to get the rows after it; with
    // remote ids 10 down to 1 and pageSize 4, remote 11 gives 10, 9, 8, 7, then remote 7 gives 6,
    // 5, 4, 3, then remote 3 gives 2, 1, and a page shorter than pageSize shows the end was
    // reached.
    final String _sql = "SELECT * FROM Cloud WHERE remote_id < ? AND userId = ? ORDER BY remote_id DESC limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Binding order is remote, userId, pageSize to match the three placeholders, which differs
    // from the order of the method's parameters.
    _statement.bindLong(_argIndex, remote);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    // pageSize fills the LIMIT; 0 returns an empty list, and in SQLite a negative limit means no
    // limit, so every remaining row below remote would be returned.
    _statement.bindLong(_argIndex, pageSize);
    final Cursor _cursor = __db.query(_statement);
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
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updated_at");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfCloudId = _cursor.getColumnIndexOrThrow("cloudId");
      // Capacity comes from the cursor count, which cannot exceed pageSize when the limit is
      // non-negative.
      final List<Cloud> _result = new ArrayList<Cloud>(_cursor.getCount());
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
        final CloudStatus _tmpStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStatus);
        _tmpStatus = __converters.toCloudStatus(_tmp);
        final String _tmpMetadata;
        _tmpMetadata = _cursor.getString(_cursorIndexOfMetadata);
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
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final String _tmpCloudId;
        _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        // Each row is mapped column by column exactly as in getAllCloud and appended in the
        // descending remote_id order of the query.
        _item = new Cloud(_tmpEquSessionId,_tmpRemoteId,_tmpId,_tmpVoiceId,_tmpVoiceVersion,_tmpVoiceUrl,_tmpVoiceInfo,_tmpVoiceInfoUrl,_tmpContentId,_tmpContentVersion,_tmpContentUrl,_tmpMp3Id,_tmpMp3Url,_tmpStatus,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserId,_tmpSn,_tmpCloudId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled three-argument query released whether the loop
      // finishes or a getter throws.
      _cursor.close();
      _statement.release();
    }
  }
}
