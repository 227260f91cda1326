/*
 * Stores FileTask records in a Room-managed SQLite table and reads them back. The constructor
 * builds the insert, delete and update adapters and the shared statements once. Each write method
 * acquires its statement, binds values in placeholder order, runs it inside a transaction and
 * releases it. Each read binds a pooled RoomSQLiteQuery, walks the Cursor and rebuilds FileTask
 * objects column by column, with the three status enums passing through one Converters instance as
 * text. Every targeted update, and every read but one, filters by sessionId and userId, some also
 * by fileId, while whole-entity delete and update and the userId assignment match on the id
 * column.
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
 * The only per-instance state is the adapters and prepared statements created in the constructor,
 * all bound to the one RoomDatabase the caller passes in.
 */
public class FileTaskDao_Impl implements FileTaskDao {
  /**
   * Every adapter and shared statement is created against this database; its transaction calls
   * wrap each write and its query method runs each read.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement that addNew runs.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFileTask;

  /**
   * One converter instance serves every bind and read path, turning SyncStatus, FrontStatus and
   * RecognizeStatus to stored text and back; when it yields null on the way in, SQL NULL is
   * written.
   */
  private final Converters __converters = new Converters();

  /**
   * Deletes a FileTask by matching only its id; used by remove.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileTask;

  /**
   * Rewrites every column of the row with the task's id; used by save.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFileTask;

  /**
   * Each SharedSQLiteStatement field wraps one fixed SQL string; acquire hands out a compiled
   * statement and release gives it back, so every method that acquires one releases it in its
   * finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWave;

  private final SharedSQLiteStatement __preparedStmtOfRemoveBySessionId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDuration;

  /**
   * Sets the same column as __preparedStmtOfUpdateSyncStatus, but its WHERE clause also requires
   * fileId, so it touches one file of a session instead of all of them.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFrontStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatusAndRecogined;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatusAndFrontStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusAndIndex;

  /**
   * Sets userId on the row with a given id; its SQL uses numbered placeholders, so argument
   * positions are fixed by number rather than by where they appear in the text.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateExistedDatabase;

  public FileTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileTask = new EntityInsertionAdapter<FileTask>(__db) {
      @Override
      public String createQuery() {
        // Seventeen columns map to seventeen placeholders that bind fills by position, so adding a
        // column means changing this list, the placeholder count and every index in bind together.
        // OR REPLACE means a row that collides with an existing one on a unique constraint
        // replaces it instead of raising an error.
        return "INSERT OR REPLACE INTO `FileTask`(`token`,`deviceId`,`sn`,`sessionId`,`fileId`,`createOn`,`duration`,`json`,`syncStatus`,`frontStatus`,`recognizeStatus`,`recognizing`,`wave`,`userId`,`id`,`recognizedIndex`,`processIndex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileTask value) {
        // Object-typed fields are checked for null and written as SQL NULL, because bindString and
        // bindBlob need a value; primitive getters such as getSessionId go straight to bindLong.
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getSn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSn());
        }
        // int and long getters both go through bindLong; an int sessionId of 42 is stored as the
        // integer 42.
        stmt.bindLong(4, value.getSessionId());
        stmt.bindLong(5, value.getFileId());
        stmt.bindLong(6, value.getCreateOn());
        stmt.bindLong(7, value.getDuration());
        if (value.getJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJson());
        }
        // Each status enum is converted to a string first, and the null check applies to the
        // converted string, so any value the converter maps to null is stored as NULL.
        final String _tmp;
        _tmp = __converters.fromSyncStatus(value.getSyncStatus());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.fromFrontStatus(value.getFrontStatus());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.fromRecognizeStatus(value.getRecognizeStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        stmt.bindLong(12, value.getRecognizing());
        if (value.getWave() == null) {
          stmt.bindNull(13);
        } else {
          // The wave bytes go into column 13 as a BLOB.
          stmt.bindBlob(13, value.getWave());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserId());
        }
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getId());
        }
        // The last two positions are the long index fields and are never null, since their getters
        // feed bindLong directly.
        stmt.bindLong(16, value.getRecognizedIndex());
        stmt.bindLong(17, value.getProcessIndex());
      }
    };
    this.__deletionAdapterOfFileTask = new EntityDeletionOrUpdateAdapter<FileTask>(__db) {
      @Override
      public String createQuery() {
        // Deletes by id only; the other fields of the passed FileTask play no part.
        return "DELETE FROM `FileTask` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileTask value) {
        // A null id binds NULL, and because `id = NULL` is never true in SQL, no row is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfFileTask = new EntityDeletionOrUpdateAdapter<FileTask>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all seventeen columns of the row whose id matches, with the id appearing both
        // as SET position 15 and as WHERE position 18. OR ABORT makes a constraint violation stop
        // this statement with an error instead of replacing rows.
        return "UPDATE OR ABORT `FileTask` SET `token` = ?,`deviceId` = ?,`sn` = ?,`sessionId` = ?,`fileId` = ?,`createOn` = ?,`duration` = ?,`json` = ?,`syncStatus` = ?,`frontStatus` = ?,`recognizeStatus` = ?,`recognizing` = ?,`wave` = ?,`userId` = ?,`id` = ?,`recognizedIndex` = ?,`processIndex` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileTask value) {
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
        if (value.getSn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSn());
        }
        stmt.bindLong(4, value.getSessionId());
        stmt.bindLong(5, value.getFileId());
        stmt.bindLong(6, value.getCreateOn());
        stmt.bindLong(7, value.getDuration());
        if (value.getJson() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJson());
        }
        final String _tmp;
        _tmp = __converters.fromSyncStatus(value.getSyncStatus());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.fromFrontStatus(value.getFrontStatus());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.fromRecognizeStatus(value.getRecognizeStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        stmt.bindLong(12, value.getRecognizing());
        if (value.getWave() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindBlob(13, value.getWave());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserId());
        }
        if (value.getId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getId());
        }
        stmt.bindLong(16, value.getRecognizedIndex());
        stmt.bindLong(17, value.getProcessIndex());
        // Position 18 feeds the WHERE clause, and with the same id bound at 15 the row keeps its
        // id; a null id matches no row, so save then writes nothing.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
      }
    };
    // Writes the new wave bytes to every row of one session for one user, not to a single file.
    this.__preparedStmtOfUpdateWave = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE FileTask SET wave=? WHERE sessionId = ? AND userId = ? ";
        return _query;
      }
    };
    // Removes every file row of one session for one user.
    this.__preparedStmtOfRemoveBySessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FileTask WHERE sessionId = ? AND userId = ? ";
        return _query;
      }
    };
    // Sets syncStatus on all files of one session for one user.
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE FileTask SET syncStatus=? WHERE sessionId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDuration = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is duration, sessionId, fileId, userId, and updateDuration binds in
        // exactly that order.
        final String _query = "UPDATE FileTask SET duration=? WHERE sessionId = ? AND fileId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncStatus_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order here is status, sessionId, userId, fileId, which differs from the
        // other per-file statements; the four-argument updateSyncStatus binds userId at 3 and
        // fileId at 4 to match.
        final String _query = "UPDATE FileTask SET syncStatus=? WHERE sessionId = ?  AND userId = ? AND fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFrontStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets frontStatus on one file, with placeholders status, sessionId, fileId, userId.
        final String _query = "UPDATE FileTask SET frontStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncStatusAndRecogined = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets two status columns of one file in a single statement, with five placeholders in
        // total.
        final String _query = "UPDATE FileTask SET syncStatus=?, recognizeStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncStatusAndFrontStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets syncStatus and frontStatus of one file together, placeholders ordered like the
        // recognize-status variant above.
        final String _query = "UPDATE FileTask SET syncStatus=?, frontStatus=? WHERE sessionId = ? AND fileId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusAndIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three SET placeholders followed by sessionId, userId, fileId, for six bindings in total.
        final String _query = "UPDATE FileTask SET syncStatus=?, recognizeStatus=? ,recognizedIndex=? WHERE sessionId = ? AND userId = ? AND fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateExistedDatabase = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // ?2 and ?1 are numbered parameters: index 1 is the WHERE id and index 2 the new userId,
        // whatever their order in the text.
        final String _query = "UPDATE FileTask SET userId=?2 WHERE id=?1";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one task inside a transaction; setTransactionSuccessful is reached only if
   * the insert does not throw, so endTransaction in finally commits on success and rolls back
   * otherwise.
   */
  @Override
  public void addNew(FileTask job) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileTask.insert(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row matching job's id; handle returns an affected-row count that this method
   * discards, so deleting a missing row raises nothing.
   */
  @Override
  public void remove(FileTask job) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFileTask.handle(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row with the same id using every field of job; if no row has that id,
   * nothing is written and no error is raised.
   */
  @Override
  public void save(FileTask job) {
    __db.beginTransaction();
    try {
      __updateAdapterOfFileTask.handle(job);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWave(String userId, int sessionId, byte[] wav) {
    // The statement is acquired before the transaction begins and released after it ends, both in
    // this method, and the release sits in finally so the statement is returned even when binding
    // or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWave.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null wav sets the column to NULL rather than leaving the old bytes in place.
      if (wav == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindBlob(_argIndex, wav);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 3;
      // A null userId binds NULL, and `userId = NULL` never matches, so the update then changes no
      // rows; rows without a userId are reached only through getAllExistedFileTask and the
      // id-based methods.
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      // executeUpdateDelete returns the number of changed rows, which is not used, so a call that
      // matches nothing is silent.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWave.release(_stmt);
    }
  }

  /**
   * Deletes all files of one session for one user in a transaction; for example sessionId 7 with
   * userId "u" removes every row holding both values, whatever its fileId.
   */
  @Override
  public void removeBySessionId(String userId, int sessionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveBySessionId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, sessionId);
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
      __preparedStmtOfRemoveBySessionId.release(_stmt);
    }
  }

  /**
   * Sets the same syncStatus on every file of the session for that user, in one UPDATE inside a
   * transaction.
   */
  @Override
  public void updateSyncStatus(String userId, int sessionId, SyncStatus status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      // The enum goes through the same converter as the entity adapters, so the stored text
      // matches what bind writes for a full FileTask.
      _tmp = __converters.fromSyncStatus(status);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 3;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncStatus.release(_stmt);
    }
  }

  /**
   * Binds duration first, then sessionId, fileId and userId, following the placeholder order of
   * its SQL; swapping two bindLong lines would silently write the wrong value or hit the wrong
   * row.
   */
  @Override
  public void updateDuration(String userId, int sessionId, int fileId, int duration) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDuration.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, duration);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, fileId);
      _argIndex = 4;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDuration.release(_stmt);
    }
  }

  /**
   * Narrows updateSyncStatus to one file; because its SQL lists userId before fileId, the bind
   * order differs from updateFrontStatus and updateDuration.
   */
  @Override
  public void updateSyncStatus(String userId, int sessionId, int fileId, SyncStatus status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = __converters.fromSyncStatus(status);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 3;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 4;
      _stmt.bindLong(_argIndex, fileId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncStatus_1.release(_stmt);
    }
  }

  /**
   * Sets frontStatus on one file of a session for one user, converting the enum to text first.
   */
  @Override
  public void updateFrontStatus(String userId, int sessionId, int fileId, FrontStatus status) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFrontStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = __converters.fromFrontStatus(status);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, fileId);
      _argIndex = 4;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFrontStatus.release(_stmt);
    }
  }

  /**
   * Sets syncStatus and recognizeStatus of one file in one statement, so both change together or
   * neither does.
   */
  @Override
  public void updateSyncStatusAndRecogined(String userId, int sessionId, int fileId,
      SyncStatus syncStatus, RecognizeStatus recognizeStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatusAndRecogined.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = __converters.fromSyncStatus(syncStatus);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      final String _tmp_1;
      _tmp_1 = __converters.fromRecognizeStatus(recognizeStatus);
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp_1);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, fileId);
      _argIndex = 5;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncStatusAndRecogined.release(_stmt);
    }
  }

  /**
   * Sets syncStatus and frontStatus of one file in one statement, binding the two converted
   * statuses at 1 and 2 before the three keys.
   */
  @Override
  public void updateSyncStatusAndFrontStatus(String userId, int sessionId, int fileId,
      SyncStatus syncStatus, FrontStatus frontStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatusAndFrontStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = __converters.fromSyncStatus(syncStatus);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      final String _tmp_1;
      _tmp_1 = __converters.fromFrontStatus(frontStatus);
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp_1);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, fileId);
      _argIndex = 5;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncStatusAndFrontStatus.release(_stmt);
    }
  }

  /**
   * Updates two statuses and recognizedIndex of one file in one statement; for example
   * recognizedIndex 120 with sessionId 3, userId "u" and fileId 5 binds 120 at 3, 3 at 4, "u" at 5
   * and 5 at 6.
   */
  @Override
  public void updateStatusAndIndex(String userId, int sessionId, int fileId, SyncStatus syncStatus,
      RecognizeStatus recognizeStatus, long recognizedIndex) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusAndIndex.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = __converters.fromSyncStatus(syncStatus);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      final String _tmp_1;
      _tmp_1 = __converters.fromRecognizeStatus(recognizeStatus);
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp_1);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, recognizedIndex);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, sessionId);
      _argIndex = 5;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 6;
      _stmt.bindLong(_argIndex, fileId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusAndIndex.release(_stmt);
    }
  }

  /**
   * Assigns userId to the row with the given id; binding id at 1 and userId at 2 gives SET userId
   * = the userId argument WHERE id = the id argument, even though userId comes first in the SQL
   * text.
   */
  @Override
  public void updateExistedDatabase(String id, String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExistedDatabase.acquire();
    __db.beginTransaction();
    try {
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

  /**
   * Returns every row whose userId is NULL; it is the only read here that uses IS NULL, so it
   * reaches rows that the other queries, which compare userId with =, cannot return.
   */
  @Override
  public List<FileTask> getAllExistedFileTask() {
    final String _sql = "SELECT * FROM FileTask WHERE userId is NULL ";
    // acquire takes a pooled RoomSQLiteQuery sized for zero arguments, and release in finally
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This query runs outside any transaction begun by this method.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once per query rather than per row; getColumnIndexOrThrow
      // throws if a name is missing from the result, so a table lacking any of these columns fails
      // before a row is read.
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
      final int _cursorIndexOfProcessIndex = _cursor.getColumnIndexOrThrow("processIndex");
      // getCount sizes the list to the row count so it does not grow while filling; an empty
      // result gives an empty list, never null.
      final List<FileTask> _result = new ArrayList<FileTask>(_cursor.getCount());
      // A fresh Cursor sits before the first row, so moveToNext visits each row once and returns
      // false after the last.
      while(_cursor.moveToNext()) {
        final FileTask _item;
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final long _tmpCreateOn;
        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        final SyncStatus _tmpSyncStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
        // Stored status text is turned back into the enum by the converter, the reverse of what
        // the insert and update adapters write.
        _tmpSyncStatus = __converters.toSyncStatus(_tmp);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_1);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_2);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        // getBlob returns the wave bytes written by updateWave or the entity adapters.
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpRecognizedIndex;
        _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
        final long _tmpProcessIndex;
        _tmpProcessIndex = _cursor.getLong(_cursorIndexOfProcessIndex);
        // Constructor arguments follow the same column order as the INSERT list, so a new column
        // must be added here in the matching position too.
        _item = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The Cursor is closed before the pooled query is released, and both happen in finally so an
      // exception while mapping leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all files of one session for one user sorted by fileId ascending; stored fileIds 3, 1,
   * 2 come back as 1, 2, 3.
   */
  @Override
  public List<FileTask> getBySessionId(String userId, int sessionId) {
    final String _sql = "SELECT * FROM FileTask WHERE sessionId = ? AND userId = ? ORDER by fileId ASC";
    // Two arguments: sessionId at 1 and userId at 2, the order the placeholders appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The mapping below repeats getAllExistedFileTask column for column; only the filter and
    // ordering differ.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
      final int _cursorIndexOfProcessIndex = _cursor.getColumnIndexOrThrow("processIndex");
      final List<FileTask> _result = new ArrayList<FileTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileTask _item;
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final long _tmpCreateOn;
        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        final SyncStatus _tmpSyncStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_1);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_2);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpRecognizedIndex;
        _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
        final long _tmpProcessIndex;
        _tmpProcessIndex = _cursor.getLong(_cursorIndexOfProcessIndex);
        _item = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like getBySessionId but keeps only rows whose recognizeStatus text is exactly 'Recognized',
   * and has no ORDER BY, so row order is whatever SQLite returns.
   */
  @Override
  public List<FileTask> getSyncedFiles(String userId, int sessionId) {
    // The status is compared as a literal string in the SQL, not through the converter, so the
    // match depends on the exact stored text.
    final String _sql = "SELECT * FROM FileTask WHERE sessionId = ? AND userId = ? AND recognizeStatus = 'Recognized'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
      final int _cursorIndexOfProcessIndex = _cursor.getColumnIndexOrThrow("processIndex");
      final List<FileTask> _result = new ArrayList<FileTask>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileTask _item;
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final long _tmpCreateOn;
        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        final SyncStatus _tmpSyncStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_1);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_2);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpRecognizedIndex;
        _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
        final long _tmpProcessIndex;
        _tmpProcessIndex = _cursor.getLong(_cursorIndexOfProcessIndex);
        _item = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the task for one file of a session and user, or null when no row matches.
   */
  @Override
  public FileTask getFileTask(String userId, int sessionId, int fileId) {
    final String _sql = "SELECT * FROM FileTask WHERE sessionId = ? AND fileId = ? AND userId = ? ";
    // Three arguments in placeholder order: sessionId, fileId, then userId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fileId);
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCreateOn = _cursor.getColumnIndexOrThrow("createOn");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfJson = _cursor.getColumnIndexOrThrow("json");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfRecognizedIndex = _cursor.getColumnIndexOrThrow("recognizedIndex");
      final int _cursorIndexOfProcessIndex = _cursor.getColumnIndexOrThrow("processIndex");
      final FileTask _result;
      // Only the first row is read; if several rows share sessionId, fileId and userId, the rest
      // are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final int _tmpSessionId;
        _tmpSessionId = _cursor.getInt(_cursorIndexOfSessionId);
        final int _tmpFileId;
        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
        final long _tmpCreateOn;
        _tmpCreateOn = _cursor.getLong(_cursorIndexOfCreateOn);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpJson;
        _tmpJson = _cursor.getString(_cursorIndexOfJson);
        final SyncStatus _tmpSyncStatus;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_1);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_2);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpRecognizedIndex;
        _tmpRecognizedIndex = _cursor.getLong(_cursorIndexOfRecognizedIndex);
        final long _tmpProcessIndex;
        _tmpProcessIndex = _cursor.getLong(_cursorIndexOfProcessIndex);
        _result = new FileTask(_tmpToken,_tmpDeviceId,_tmpSn,_tmpSessionId,_tmpFileId,_tmpCreateOn,_tmpDuration,_tmpJson,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpUserId,_tmpId,_tmpRecognizedIndex,_tmpProcessIndex);
      } else {
        // No matching row, including the case of a null userId, gives null rather than an
        // exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
