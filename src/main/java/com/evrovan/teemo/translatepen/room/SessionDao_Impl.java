/*
 * Implements SessionDao on a Room database by turning each call into SQL against the `Session`
 * table and mapping result rows back into Session objects. The constructor builds every statement
 * holder once. Whole-object writes go through an insertion adapter and two deletion/update
 * adapters. Single-column changes go through shared statements that match a row on remoteId and
 * userId. Each write runs in its own transaction that commits only if the statement returned
 * normally. Reads bind a pooled query, walk the cursor by column name and convert the four
 * enum-like columns through one shared Converters instance; the LiveData variants re-run their
 * query whenever the invalidation tracker reports a change to `Session`.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Columns are bound by position and read by name, so adding a field to Session means changing
 * three things together: the column lists, the bind indexes and every read loop below.
 */
@SuppressWarnings("unchecked")
public class SessionDao_Impl implements SessionDao {
  /**
   * Database this DAO was built for. It supplies transactions, query execution and the
   * invalidation tracker that the LiveData queries register with.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Session with INSERT OR REPLACE. If the new row clashes with an existing row on
   * a unique or primary key, the old row is replaced instead of the insert failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSession;

  /**
   * One converter instance shared by every bind and read. It turns SessionType, SyncStatus,
   * FrontStatus and RecognizeStatus into the text stored in their columns, and turns that text
   * back into values.
   */
  private final Converters __converters = new Converters();

  /**
   * Deletes the row matching a Session's `id`; no other field of the object is consulted.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSession;

  /**
   * Rewrites every column of the row whose `id` equals the object's id. Because the statement is
   * UPDATE OR ABORT, a constraint violation cancels it with an exception.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSession;

  /**
   * Each shared statement holds one SQL string. acquire hands out the cached compiled statement
   * when it is free, and the caller must release it so the next call can reuse it. This one sets
   * recognizeTime.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecognizeTime;

  /**
   * UPDATE of summary, matched on remoteId and userId; updateSummary is its only user here.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSummary;

  /**
   * UPDATE of syncStatus alone. The value written is the converter's text, so status filters in
   * the read queries see whatever that text is.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncState;

  /**
   * UPDATE of recognizeStatus alone; summary and partResult keep their values.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecognizeState;

  /**
   * UPDATE of frontStatus alone, matched like the others on remoteId and userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFrontState;

  /**
   * UPDATE of the integer `recognizing` column, with no status columns involved.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecognizing;

  /**
   * Sets syncStatus and recognizeStatus together in one statement. The `recognizing` column is not
   * part of it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStateAndRecognizing;

  /**
   * UPDATE of the `offline` integer for one remoteId/userId pair.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateOffline;

  /**
   * Sets all three status columns in one statement, so they change as a unit.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  /**
   * Sets syncStatus and frontStatus together and leaves recognizeStatus alone.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStateAndFrontStatus;

  /**
   * Replaces the `wave` BLOB column for one remoteId/userId pair.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWave;

  /**
   * DELETE keyed on remoteId and userId, not on the `id` column that remove uses.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveById;

  /**
   * UPDATE of duration, whose column is nullable even though this path writes a number.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDuration;

  /**
   * UPDATE of title for one remoteId/userId pair.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTitle;

  /**
   * UPDATE of markPoints, which this DAO treats as an opaque string.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMarkPoints;

  /**
   * UPDATE of partResult on its own, without touching recognizeStatus.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePartResult;

  /**
   * UPDATE of the `isNew` column from an int.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNewStatus;

  /**
   * UPDATE of updatedAt, stored as a long.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUpdateTime;

  /**
   * Sets recognizeStatus, summary and partResult in one statement, so the three change atomically.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecognizeStateAndIndex;

  /**
   * UPDATE of the wordcount integer.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateWordCount;

  /**
   * Moves a row, found by `id`, to a user. It is the only shared statement that matches on `id`
   * rather than on remoteId and userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateExistedDatabase;

  /**
   * Builds every adapter and shared statement up front. Each createQuery supplies its SQL when
   * that holder first needs a compiled statement.
   */
  public SessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<com.evrovan.teemo.translatepen.room.Session>(__db) {
      @Override
      public String createQuery() {
        // The 24 column names and the 24 placeholders line up by position. bind must fill indexes
        // 1 to 24 in exactly this order, with `id` last at index 24.
        return "INSERT OR REPLACE INTO `Session`(`deviceId`,`remoteId`,`sn`,`type`,`title`,`summary`,`timestamp`,`syncStatus`,`frontStatus`,`recognizeStatus`,`recognizing`,`wave`,`duration`,`recognizeTime`,`partResult`,`isNew`,`isFrom`,`userId`,`markPoints`,`translateSessionId`,`updatedAt`,`wordcount`,`offline`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.evrovan.teemo.translatepen.room.Session value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        stmt.bindLong(2, value.getRemoteId());
        if (value.getSn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSn());
        }
        final String _tmp;
        // The enum is stored as the converter's string. If the converter returns null, the column
        // gets NULL instead of text.
        _tmp = __converters.fromSessionType(value.getType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSummary());
        }
        // timestamp is bound as a long with no null branch, so the column always receives a number
        // from this path.
        stmt.bindLong(7, value.getTimestamp());
        final String _tmp_1;
        // syncStatus text written here is what getLiveAll, getWaitSession and the other status
        // filters compare against their string literals.
        _tmp_1 = __converters.fromSyncStatus(value.getSyncStatus());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.fromFrontStatus(value.getFrontStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __converters.fromRecognizeStatus(value.getRecognizeStatus());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        // recognizing is bound with no null check, unlike isNew and isFrom further down, which may
        // be stored as NULL.
        stmt.bindLong(11, value.getRecognizing());
        if (value.getWave() == null) {
          stmt.bindNull(12);
        } else {
          // wave is stored as a BLOB, the only binary column in the table.
          stmt.bindBlob(12, value.getWave());
        }
        // duration is nullable. A null duration is stored as NULL and read back as null, not as 0.
        if (value.getDuration() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDuration());
        }
        stmt.bindLong(14, value.getRecognizeTime());
        if (value.getPartResult() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPartResult());
        }
        // isNew and isFrom are nullable integers. The null branch keeps "unknown" distinct from 0
        // when the row is read back.
        if (value.isNew() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.isNew());
        }
        if (value.isFrom() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.isFrom());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUserId());
        }
        if (value.getMarkPoints() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMarkPoints());
        }
        // Indexes 20 to 23 are numeric values bound without null checks.
        stmt.bindLong(20, value.getTranslateSessionId());
        stmt.bindLong(21, value.getUpdatedAt());
        stmt.bindLong(22, value.getWordcount());
        stmt.bindLong(23, value.getOffline());
        // The `id` value fills the last placeholder; a null id is bound as NULL.
        if (value.getId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getId());
        }
      }
    };
    this.__deletionAdapterOfSession = new EntityDeletionOrUpdateAdapter<com.evrovan.teemo.translatepen.room.Session>(__db) {
      @Override
      public String createQuery() {
        // Only `id` is matched. A Session whose id is null binds NULL, and since `= NULL` is never
        // true in SQL, it deletes nothing.
        return "DELETE FROM `Session` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.evrovan.teemo.translatepen.room.Session value) {
        // The single placeholder is the id; every other property of the object is ignored by the
        // delete.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfSession = new EntityDeletionOrUpdateAdapter<com.evrovan.teemo.translatepen.room.Session>(__db) {
      @Override
      public String createQuery() {
        // Indexes 1 to 24 set the columns and index 25 is the WHERE key. Both carry the same id,
        // so the row keeps its key, and a Session with no stored match changes nothing.
        return "UPDATE OR ABORT `Session` SET `deviceId` = ?,`remoteId` = ?,`sn` = ?,`type` = ?,`title` = ?,`summary` = ?,`timestamp` = ?,`syncStatus` = ?,`frontStatus` = ?,`recognizeStatus` = ?,`recognizing` = ?,`wave` = ?,`duration` = ?,`recognizeTime` = ?,`partResult` = ?,`isNew` = ?,`isFrom` = ?,`userId` = ?,`markPoints` = ?,`translateSessionId` = ?,`updatedAt` = ?,`wordcount` = ?,`offline` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, com.evrovan.teemo.translatepen.room.Session value) {
        // Indexes 1 to 24 are bound exactly as in the insertion adapter, so the two lists must be
        // changed together.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        stmt.bindLong(2, value.getRemoteId());
        if (value.getSn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSn());
        }
        final String _tmp;
        _tmp = __converters.fromSessionType(value.getType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSummary());
        }
        stmt.bindLong(7, value.getTimestamp());
        final String _tmp_1;
        _tmp_1 = __converters.fromSyncStatus(value.getSyncStatus());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.fromFrontStatus(value.getFrontStatus());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __converters.fromRecognizeStatus(value.getRecognizeStatus());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        stmt.bindLong(11, value.getRecognizing());
        if (value.getWave() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindBlob(12, value.getWave());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDuration());
        }
        stmt.bindLong(14, value.getRecognizeTime());
        if (value.getPartResult() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPartResult());
        }
        if (value.isNew() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.isNew());
        }
        if (value.isFrom() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.isFrom());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getUserId());
        }
        if (value.getMarkPoints() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMarkPoints());
        }
        stmt.bindLong(20, value.getTranslateSessionId());
        stmt.bindLong(21, value.getUpdatedAt());
        stmt.bindLong(22, value.getWordcount());
        stmt.bindLong(23, value.getOffline());
        // This binds the SET value for `id`, which rewrites the key with the same value it is
        // matched on.
        if (value.getId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getId());
        }
        // This second copy of the id feeds the WHERE clause. An unbound placeholder is NULL in
        // SQLite, so leaving it out would make the update match no row.
        if (value.getId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdateRecognizeTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Each single-column update below puts the new value at placeholder 1, remoteId at 2 and
        // userId at 3. The matching method binds in that order.
        final String _query = "UPDATE Session SET recognizeTime=? WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSummary = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET summary=? WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET syncStatus=? WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecognizeState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET recognizeStatus=? WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFrontState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET frontStatus=? WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecognizing = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET recognizing=?  WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStateAndRecognizing = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Four placeholders: syncStatus, recognizeStatus, remoteId and userId, bound in that order
        // by updateStateAndRecognizing.
        final String _query = "UPDATE Session SET syncStatus=?, recognizeStatus=?  WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOffline = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the other single-value updates: value at 1, remoteId at 2, userId at 3.
        final String _query = "UPDATE Session SET offline= ? WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Five placeholders: the three statuses come first, then remoteId and userId.
        final String _query = "UPDATE Session SET syncStatus=?, frontStatus=?, recognizeStatus=?  WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStateAndFrontStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Four placeholders: syncStatus and frontStatus, then remoteId and userId.
        final String _query = "UPDATE Session SET syncStatus=?, frontStatus=?  WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWave = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The value placeholder takes a BLOB here; the WHERE part matches the other updates.
        final String _query = "UPDATE Session SET wave=? WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only two placeholders, remoteId then userId. removeById binds them at indexes 1 and 2.
        final String _query = "DELETE FROM Session WHERE remoteId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDuration = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET duration=? WHERE remoteId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTitle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET title=? WHERE remoteId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMarkPoints = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET markPoints=? WHERE remoteId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePartResult = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET partResult=? WHERE remoteId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNewStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET isNew=? WHERE remoteId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Session SET updatedAt=? WHERE remoteId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecognizeStateAndIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Five placeholders in this order: recognizeStatus, summary, partResult, remoteId, userId.
        final String _query = "UPDATE Session SET recognizeStatus=? ,summary =? , partResult =? WHERE remoteId = ? AND userId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWordCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Value at 1, remoteId at 2, userId at 3, as bound by updateWordCount.
        final String _query = "UPDATE Session SET wordcount=? WHERE remoteId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateExistedDatabase = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders are numbered. ?1 is the id and ?2 is the userId, so the id binds at
        // index 1 even though it appears last in the text. Binding id "a" at 1 and userId "u" at 2
        // runs SET userId='u' WHERE id='a'.
        final String _query = "UPDATE Session SET userId=?2 WHERE id=?1 ";
        return _query;
      }
    };
  }

  /**
   * Inserts one Session inside its own transaction. With INSERT OR REPLACE, a clash on a unique
   * key replaces the stored row instead of throwing.
   */
  @Override
  public void addNew(final com.evrovan.teemo.translatepen.room.Session pojo) {
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the insert back. The exception still reaches the caller.
      __insertionAdapterOfSession.insert(pojo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id equals pojo's id, in a transaction. A Session with no matching row
   * deletes nothing and raises no error, because the affected count from handle is not checked.
   */
  @Override
  public void remove(final com.evrovan.teemo.translatepen.room.Session pojo) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSession.handle(pojo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the stored row with pojo's values. If no row has pojo's id, nothing
   * is written and no row is created, unlike addNew.
   */
  @Override
  public void save(final com.evrovan.teemo.translatepen.room.Session pojo) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but it is discarded, so the caller cannot tell
      // an update from a miss.
      __updateAdapterOfSession.handle(pojo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets recognizeTime for the row matching remoteId and userId. The statement is acquired before
   * the transaction and released in finally, so it goes back for reuse even when execution throws.
   */
  @Override
  public void updateRecognizeTime(String userId, int remoteId, long recognizeTime) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecognizeTime.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, recognizeTime);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
      _argIndex = 3;
      // A null userId is bound as NULL. Because `userId = NULL` is never true in SQL, the update
      // then matches no row, not even rows whose userId is NULL.
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      // The affected-row count is ignored, so a call that matches no row looks the same to the
      // caller as one that changed a row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release marks the compiled statement free so the next call to this method reuses it
      // instead of compiling a new one.
      __preparedStmtOfUpdateRecognizeTime.release(_stmt);
    }
  }

  /**
   * Writes summary for one remoteId/userId pair. A null summary clears the column to NULL instead
   * of being skipped.
   */
  @Override
  public void updateSummary(String userId, int remoteId, String summary) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSummary.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (summary == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, summary);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateSummary.release(_stmt);
    }
  }

  /**
   * Stores the converted syncStatus, and a null from the converter clears the column. getLiveAll
   * and the other status filters compare the stored text with fixed strings, so this value decides
   * which lists the row appears in afterwards.
   */
  @Override
  public void updateSyncState(String userId, int remoteId, SyncStatus syncStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      // Conversion happens before binding. An enum value the converter maps to null is written as
      // NULL, and that row then drops out of every `!=` filter in the read queries.
      _tmp = __converters.fromSyncStatus(syncStatus);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateSyncState.release(_stmt);
    }
  }

  /**
   * Replaces only recognizeStatus. summary and partResult stay as they were, unlike
   * updateRecognizeStateAndIndex.
   */
  @Override
  public void updateRecognizeState(String userId, int remoteId, RecognizeStatus recognizeStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecognizeState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = __converters.fromRecognizeStatus(recognizeStatus);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateRecognizeState.release(_stmt);
    }
  }

  /**
   * Replaces only frontStatus for the matched row; syncStatus and recognizeStatus are untouched.
   */
  @Override
  public void updateFrontState(String userId, int remoteId, FrontStatus frontStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFrontState.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = __converters.fromFrontStatus(frontStatus);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateFrontState.release(_stmt);
    }
  }

  /**
   * Writes the integer recognizing value as given. No range check happens here, so any int,
   * including a negative one, is stored.
   */
  @Override
  public void updateRecognizing(String userId, int remoteId, int recognizing) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecognizing.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, recognizing);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateRecognizing.release(_stmt);
    }
  }

  /**
   * Writes syncStatus and recognizeStatus in one UPDATE and one transaction, so a reader never
   * sees one changed without the other. The bind order follows the SQL: the two statuses at 1 and
   * 2, remoteId at 3, userId at 4.
   */
  @Override
  public void updateStateAndRecognizing(String userId, int remoteId, SyncStatus syncStatus,
      RecognizeStatus recognizeStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStateAndRecognizing.acquire();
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
      // remoteId moves to index 3 because two value placeholders come before it; the indexes here
      // must track the SQL text.
      _argIndex = 3;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateStateAndRecognizing.release(_stmt);
    }
  }

  /**
   * Stores offline as the given int for the matched row; no other column changes.
   */
  @Override
  public void updateOffline(String userId, int remoteId, int offline) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOffline.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, offline);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateOffline.release(_stmt);
    }
  }

  /**
   * Sets all three status columns at once. Each enum goes through its own converter method, and a
   * null result writes NULL to that column only.
   */
  @Override
  public void updateState(String userId, int remoteId, SyncStatus syncStatus,
      FrontStatus frontStatus, RecognizeStatus recognizeStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateState.acquire();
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
      final String _tmp_2;
      _tmp_2 = __converters.fromRecognizeStatus(recognizeStatus);
      if (_tmp_2 == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp_2);
      }
      // With three values in front, remoteId lands at 4 and userId at 5.
      _argIndex = 4;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateState.release(_stmt);
    }
  }

  /**
   * Writes syncStatus and frontStatus together and leaves recognizeStatus alone. userId sits at
   * index 4 because two values precede remoteId.
   */
  @Override
  public void updateStateAndFrontStatus(String userId, int remoteId, SyncStatus syncStatus,
      FrontStatus frontStatus) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStateAndFrontStatus.acquire();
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
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateStateAndFrontStatus.release(_stmt);
    }
  }

  /**
   * Replaces the wave BLOB for one remoteId/userId pair; a null array clears the column to NULL.
   */
  @Override
  public void updateWave(String userId, int remoteId, byte[] wave) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWave.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (wave == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindBlob(_argIndex, wave);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateWave.release(_stmt);
    }
  }

  /**
   * Deletes every row with this remoteId and userId, which can be more than one if nothing keeps
   * that pair unique. remove, by contrast, matches on id.
   */
  @Override
  public void removeById(String userId, int remoteId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveById.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // remoteId takes index 1 here, not 2, because the DELETE has no value placeholder in front
      // of it.
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfRemoveById.release(_stmt);
    }
  }

  /**
   * Takes a primitive int, so unlike the insert path this method cannot set duration to NULL.
   */
  @Override
  public void updateDuration(String userId, int remoteId, int duration) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDuration.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, duration);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateDuration.release(_stmt);
    }
  }

  /**
   * Sets title for the matched row. A null title is written as NULL, not left unchanged.
   */
  @Override
  public void updateTitle(String userId, int remoteId, String title) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTitle.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (title == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, title);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateTitle.release(_stmt);
    }
  }

  /**
   * Stores markPoints as one string. This DAO never parses it, so its format is the caller's
   * concern.
   */
  @Override
  public void updateMarkPoints(String userId, int remoteId, String markPoints) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMarkPoints.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (markPoints == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, markPoints);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateMarkPoints.release(_stmt);
    }
  }

  /**
   * Replaces partResult only. recognizeStatus and summary are left as they are;
   * updateRecognizeStateAndIndex changes all three together.
   */
  @Override
  public void updatePartResult(String userId, int remoteId, String partResult) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePartResult.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (partResult == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, partResult);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdatePartResult.release(_stmt);
    }
  }

  /**
   * Writes isNew from a primitive int. This path cannot restore the NULL that a Session with a
   * null isNew would store through addNew.
   */
  @Override
  public void updateNewStatus(String userId, int remoteId, int isNew) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNewStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, isNew);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateNewStatus.release(_stmt);
    }
  }

  /**
   * Stores updatedAt as a long for the matched row; nothing here compares it with the stored
   * value, so an older time can overwrite a newer one.
   */
  @Override
  public void updateUpdateTime(String userId, int remoteId, long updatedAt) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUpdateTime.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, updatedAt);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateUpdateTime.release(_stmt);
    }
  }

  /**
   * Writes recognizeStatus, summary and partResult in one statement and one transaction, so a
   * failure leaves all three unchanged. A null summary or partResult clears that column.
   */
  @Override
  public void updateRecognizeStateAndIndex(String userId, int remoteId,
      RecognizeStatus recognizeStatus, String summary, String partResult) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecognizeStateAndIndex.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final String _tmp;
      _tmp = __converters.fromRecognizeStatus(recognizeStatus);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (summary == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, summary);
      }
      _argIndex = 3;
      if (partResult == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, partResult);
      }
      // remoteId and userId come last, at 4 and 5, after the three value placeholders.
      _argIndex = 4;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateRecognizeStateAndIndex.release(_stmt);
    }
  }

  /**
   * Sets wordcount for the matched row. The int is stored as given, with no check against the text
   * it counts.
   */
  @Override
  public void updateWordCount(String userId, int remoteId, int wordcount) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWordCount.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, wordcount);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, remoteId);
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
      __preparedStmtOfUpdateWordCount.release(_stmt);
    }
  }

  /**
   * Assigns a userId to the row with the given id. It pairs with getAllExistedSession: that query
   * returns rows with NULL userId, and this statement can give each of them a user by id.
   */
  @Override
  public void updateExistedDatabase(String id, String userId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExistedDatabase.acquire();
    __db.beginTransaction();
    try {
      // id goes to index 1 and userId to index 2 to match ?1 and ?2 in the SQL, whatever their
      // order in the text.
      int _argIndex = 1;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _argIndex = 2;
      // A null userId writes NULL, which leaves the row visible only to getAllExistedSession.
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
   * Returns a LiveData of the user's sessions, highest remoteId first, omitting rows whose
   * syncStatus text is 'Delete' or 'Remove'. A row with NULL syncStatus is also dropped, because
   * `NULL != 'Delete'` is not true in SQL.
   */
  @Override
  public LiveData<List<com.evrovan.teemo.translatepen.room.Session>> getLiveAll(String userId) {
    final String _sql = "SELECT * FROM Session WHERE syncStatus != 'Delete' AND syncStatus !='Remove' AND userId = ? ORDER BY remoteId DESC";
    // The query is bound once here and kept for the LiveData's lifetime. It is released only in
    // finalize, not after each compute.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<List<com.evrovan.teemo.translatepen.room.Session>>() {
      // Strong reference to the table observer. The tracker holds it only weakly, so this field
      // keeps it alive while the LiveData exists.
      private Observer _observer;

      @Override
      protected List<com.evrovan.teemo.translatepen.room.Session> compute() {
        // The observer is created lazily on the first compute and registered once; without this
        // null check every recomputation would add another observer.
        if (_observer == null) {
          _observer = new Observer("Session") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to the Session table marks this LiveData stale, which leads to another
              // compute and a fresh list, even when the change touches other users' rows.
              invalidate();
            }
          };
          // A weak registration means the tracker does not keep this LiveData reachable; once
          // nothing references it, it can be collected and finalize runs.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally even if a column lookup or a converter call throws.
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow throws if a named column is missing from the result, so a
          // renamed column fails here instead of reading wrong data.
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
          final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
          final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
          final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
          final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
          final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
          final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
          final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
          final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
          final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          // The list is sized to the row count, so it never grows while filling. An empty result
          // gives an empty list, never null.
          final List<com.evrovan.teemo.translatepen.room.Session> _result = new ArrayList<com.evrovan.teemo.translatepen.room.Session>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final com.evrovan.teemo.translatepen.room.Session _item;
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final int _tmpRemoteId;
            _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
            final String _tmpSn;
            _tmpSn = _cursor.getString(_cursorIndexOfSn);
            final SessionType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            // Enum columns are read as text and handed to the converter, which decides what a NULL
            // or unrecognised string becomes.
            _tmpType = __converters.toSessionType(_tmp);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __converters.toSyncStatus(_tmp_1);
            final FrontStatus _tmpFrontStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfFrontStatus);
            _tmpFrontStatus = __converters.toFrontStatus(_tmp_2);
            final RecognizeStatus _tmpRecognizeStatus;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfRecognizeStatus);
            _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_3);
            final int _tmpRecognizing;
            _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
            final byte[] _tmpWave;
            // getBlob returns the stored bytes of the wave column for this row.
            _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
            final Integer _tmpDuration;
            // duration, isNew and isFrom are nullable Integers, so NULL is checked first. getInt
            // returns a primitive and cannot report NULL.
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            }
            final long _tmpRecognizeTime;
            _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
            final String _tmpPartResult;
            _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
            final Integer _tmpNew;
            if (_cursor.isNull(_cursorIndexOfNew)) {
              _tmpNew = null;
            } else {
              _tmpNew = _cursor.getInt(_cursorIndexOfNew);
            }
            final Integer _tmpFrom;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmpFrom = null;
            } else {
              _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
            }
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpMarkPoints;
            _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
            final long _tmpTranslateSessionId;
            // translateSessionId and updatedAt are read as longs, matching the bindLong calls on
            // the write side.
            _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final int _tmpWordcount;
            _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
            final int _tmpOffline;
            _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            // Constructor arguments follow the table's column order: 24 values from deviceId to
            // id. Where neighbouring types match, swapping two arguments would still compile and
            // put values in the wrong fields.
            _item = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query when this object is garbage-collected; until then the bound
        // query stays out of the pool.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Synchronous read of every row for userId, highest remoteId first, with no syncStatus filter,
   * so rows marked 'Delete' or 'Remove' are included. It runs on the calling thread.
   */
  @Override
  public List<com.evrovan.teemo.translatepen.room.Session> getAllSession(String userId) {
    final String _sql = "SELECT * FROM Session WHERE userId = ? ORDER BY remoteId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The pooled query is released in finally after the cursor closes, so it returns to the pool
    // even when mapping a row throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
      final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
      final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
      final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
      final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // The list starts at the row count; for a user with no rows it is returned empty.
      final List<com.evrovan.teemo.translatepen.room.Session> _result = new ArrayList<com.evrovan.teemo.translatepen.room.Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final com.evrovan.teemo.translatepen.room.Session _item;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final SessionType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = __converters.toSessionType(_tmp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final SyncStatus _tmpSyncStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp_1);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_2);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_3);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        // A NULL wave column comes back as a null array, which the Session constructor receives
        // unchanged.
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final Integer _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        }
        final long _tmpRecognizeTime;
        _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
        final String _tmpPartResult;
        _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
        final Integer _tmpNew;
        if (_cursor.isNull(_cursorIndexOfNew)) {
          _tmpNew = null;
        } else {
          _tmpNew = _cursor.getInt(_cursorIndexOfNew);
        }
        final Integer _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
        }
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMarkPoints;
        _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
        final long _tmpTranslateSessionId;
        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpWordcount;
        _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
        final int _tmpOffline;
        _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Release after close returns the query object to RoomSQLiteQuery's pool for later reads.
      _statement.release();
    }
  }

  /**
   * Returns the WAIT session for userId and deviceId with the highest remoteId, or null if none
   * exists. When several rows are in WAIT, only the first after sorting is mapped and the rest are
   * ignored.
   */
  @Override
  public com.evrovan.teemo.translatepen.room.Session getWaitSession(String userId, String deviceId) {
    // The literal 'WAIT' must equal the text the converter stores for that status exactly,
    // including case, since SQLite compares text case-sensitively by default. `==` means the same
    // as `=` in SQLite.
    final String _sql = "SELECT * FROM Session WHERE userId = ? AND deviceId=? AND syncStatus == 'WAIT' ORDER BY remoteId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // deviceId binds at index 2. A null deviceId binds NULL and matches nothing, just as a null
    // userId does.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
      final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
      final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
      final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
      final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final com.evrovan.teemo.translatepen.room.Session _result;
      // moveToFirst is false on an empty result, which gives null instead of an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final SessionType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = __converters.toSessionType(_tmp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final SyncStatus _tmpSyncStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp_1);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_2);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_3);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final Integer _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        }
        final long _tmpRecognizeTime;
        _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
        final String _tmpPartResult;
        _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
        final Integer _tmpNew;
        if (_cursor.isNull(_cursorIndexOfNew)) {
          _tmpNew = null;
        } else {
          _tmpNew = _cursor.getInt(_cursorIndexOfNew);
        }
        final Integer _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
        }
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMarkPoints;
        _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
        final long _tmpTranslateSessionId;
        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpWordcount;
        _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
        final int _tmpOffline;
        _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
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
   * Returns the user's rows whose syncStatus text is 'Finish' or 'Synchronized', highest remoteId
   * first.
   */
  @Override
  public List<com.evrovan.teemo.translatepen.room.Session> getAllFinishSession(String userId) {
    // The parentheses keep the OR inside the userId filter. Without them AND binds tighter, and
    // every 'Finish' row of any user would be returned.
    final String _sql = "SELECT * FROM Session WHERE (syncStatus = 'Finish' OR syncStatus == 'Synchronized') AND userId = ? ORDER BY remoteId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
      final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
      final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
      final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
      final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // Rows outside the two finished states never reach this list, so its size counts only
      // finished sessions.
      final List<com.evrovan.teemo.translatepen.room.Session> _result = new ArrayList<com.evrovan.teemo.translatepen.room.Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final com.evrovan.teemo.translatepen.room.Session _item;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final SessionType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = __converters.toSessionType(_tmp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final SyncStatus _tmpSyncStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp_1);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_2);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_3);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final Integer _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        }
        final long _tmpRecognizeTime;
        _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
        final String _tmpPartResult;
        _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
        final Integer _tmpNew;
        if (_cursor.isNull(_cursorIndexOfNew)) {
          _tmpNew = null;
        } else {
          _tmpNew = _cursor.getInt(_cursorIndexOfNew);
        }
        final Integer _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
        }
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMarkPoints;
        _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
        final long _tmpTranslateSessionId;
        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpWordcount;
        _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
        final int _tmpOffline;
        _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData of the user's sessions of one type, highest remoteId first, with no syncStatus
   * filter. If the converter maps the type to null, NULL is bound and the list stays empty, since
   * `type = NULL` is never true.
   */
  @Override
  public LiveData<List<com.evrovan.teemo.translatepen.room.Session>> getLiveSessionsByType(
      String userId, SessionType type) {
    final String _sql = "SELECT * FROM Session WHERE type = ? AND userId = ? ORDER BY remoteId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    // type binds at index 1 and userId at index 2, the reverse of getSessionsBySync, because the
    // two WHERE clauses list them in opposite order.
    _tmp = __converters.fromSessionType(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return new ComputableLiveData<List<com.evrovan.teemo.translatepen.room.Session>>() {
      private Observer _observer;

      @Override
      protected List<com.evrovan.teemo.translatepen.room.Session> compute() {
        // The observer is added on the first compute only. Later invalidations reuse it, so each
        // LiveData instance keeps one registration.
        if (_observer == null) {
          _observer = new Observer("Session") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
          final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
          final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
          final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
          final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
          final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
          final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
          final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
          final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
          final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          // An empty match gives an empty list, which observers receive as a value, not as null.
          final List<com.evrovan.teemo.translatepen.room.Session> _result = new ArrayList<com.evrovan.teemo.translatepen.room.Session>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final com.evrovan.teemo.translatepen.room.Session _item;
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final int _tmpRemoteId;
            _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
            final String _tmpSn;
            _tmpSn = _cursor.getString(_cursorIndexOfSn);
            final SessionType _tmpType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toSessionType(_tmp_1);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __converters.toSyncStatus(_tmp_2);
            final FrontStatus _tmpFrontStatus;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfFrontStatus);
            _tmpFrontStatus = __converters.toFrontStatus(_tmp_3);
            final RecognizeStatus _tmpRecognizeStatus;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRecognizeStatus);
            _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_4);
            final int _tmpRecognizing;
            _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
            final byte[] _tmpWave;
            _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
            final Integer _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            }
            final long _tmpRecognizeTime;
            _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
            final String _tmpPartResult;
            _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
            final Integer _tmpNew;
            if (_cursor.isNull(_cursorIndexOfNew)) {
              _tmpNew = null;
            } else {
              _tmpNew = _cursor.getInt(_cursorIndexOfNew);
            }
            final Integer _tmpFrom;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmpFrom = null;
            } else {
              _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
            }
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpMarkPoints;
            _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
            final long _tmpTranslateSessionId;
            _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final int _tmpWordcount;
            _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
            final int _tmpOffline;
            _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query stays checked out until this LiveData is collected; each call to the
        // method checks out another one.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * LiveData of one type's sessions for a user, highest remoteId first, excluding rows whose
   * syncStatus is 'Delete', 'Remove', 'Recording', 'Synchronized' or 'Finish'.
   */
  @Override
  public LiveData<List<com.evrovan.teemo.translatepen.room.Session>> getSessionsBySync(String userId,
      SessionType type) {
    // `!=` against NULL is never true, so a row with NULL syncStatus fails the first test and is
    // excluded. `And` works the same as `AND` because SQL keywords ignore case.
    final String _sql = "SELECT * FROM Session WHERE userId = ? AND type = ? AND syncStatus != 'Delete' AND syncStatus !='Remove' And syncStatus !='Recording' And syncStatus !='Synchronized'And syncStatus !='Finish' ORDER BY remoteId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    final String _tmp;
    // Here the type is the second argument. A null from the converter binds NULL and yields an
    // empty list.
    _tmp = __converters.fromSessionType(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return new ComputableLiveData<List<com.evrovan.teemo.translatepen.room.Session>>() {
      private Observer _observer;

      @Override
      protected List<com.evrovan.teemo.translatepen.room.Session> compute() {
        // The observer is created once per LiveData; the null check stops repeated registration on
        // each refresh.
        if (_observer == null) {
          _observer = new Observer("Session") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
          final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
          final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
          final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
          final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
          final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
          final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
          final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
          final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
          final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          // The list holds only rows that passed all five exclusions plus the type and user tests.
          final List<com.evrovan.teemo.translatepen.room.Session> _result = new ArrayList<com.evrovan.teemo.translatepen.room.Session>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final com.evrovan.teemo.translatepen.room.Session _item;
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final int _tmpRemoteId;
            _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
            final String _tmpSn;
            _tmpSn = _cursor.getString(_cursorIndexOfSn);
            final SessionType _tmpType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toSessionType(_tmp_1);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __converters.toSyncStatus(_tmp_2);
            final FrontStatus _tmpFrontStatus;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfFrontStatus);
            _tmpFrontStatus = __converters.toFrontStatus(_tmp_3);
            final RecognizeStatus _tmpRecognizeStatus;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRecognizeStatus);
            _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_4);
            final int _tmpRecognizing;
            _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
            final byte[] _tmpWave;
            _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
            final Integer _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            }
            final long _tmpRecognizeTime;
            _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
            final String _tmpPartResult;
            _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
            final Integer _tmpNew;
            if (_cursor.isNull(_cursorIndexOfNew)) {
              _tmpNew = null;
            } else {
              _tmpNew = _cursor.getInt(_cursorIndexOfNew);
            }
            final Integer _tmpFrom;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmpFrom = null;
            } else {
              _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
            }
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpMarkPoints;
            _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
            final long _tmpTranslateSessionId;
            _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final int _tmpWordcount;
            _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
            final int _tmpOffline;
            _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Synchronous list of the user's rows in exactly one SyncStatus, highest remoteId first. The
   * status text comes from the same converter that wrote it, so no string literal has to match.
   */
  @Override
  public List<com.evrovan.teemo.translatepen.room.Session> getSessionsByStatus(String userId,
      SyncStatus status) {
    final String _sql = "SELECT * FROM Session WHERE syncStatus = ? AND userId = ? ORDER BY remoteId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    // A status that converts to null binds NULL, and since `= NULL` never matches, the result is
    // an empty list rather than the rows with NULL status.
    _tmp = __converters.fromSyncStatus(status);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
      final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
      final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
      final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
      final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // An empty list is returned when no row has this status; callers never get null from this
      // method.
      final List<com.evrovan.teemo.translatepen.room.Session> _result = new ArrayList<com.evrovan.teemo.translatepen.room.Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final com.evrovan.teemo.translatepen.room.Session _item;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final SessionType _tmpType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfType);
        _tmpType = __converters.toSessionType(_tmp_1);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final SyncStatus _tmpSyncStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp_2);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_3);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_4);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final Integer _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        }
        final long _tmpRecognizeTime;
        _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
        final String _tmpPartResult;
        _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
        final Integer _tmpNew;
        if (_cursor.isNull(_cursorIndexOfNew)) {
          _tmpNew = null;
        } else {
          _tmpNew = _cursor.getInt(_cursorIndexOfNew);
        }
        final Integer _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
        }
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMarkPoints;
        _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
        final long _tmpTranslateSessionId;
        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpWordcount;
        _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
        final int _tmpOffline;
        _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData of the single row for remoteId and userId, or null while none exists. It refreshes
   * after any write to Session, even one that touches other rows. With duplicates, the first row
   * the cursor returns is used, since there is no ORDER BY.
   */
  @Override
  public LiveData<com.evrovan.teemo.translatepen.room.Session> getSessionByFront(String userId,
      int remoteId) {
    final String _sql = "SELECT * FROM Session WHERE remoteId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // remoteId binds at 1 and userId at 2, in the order they appear in the WHERE clause.
    _statement.bindLong(_argIndex, remoteId);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Returns at once. compute runs on a background executor once the LiveData gets an active
    // observer, and again after each invalidation.
    return new ComputableLiveData<com.evrovan.teemo.translatepen.room.Session>() {
      private Observer _observer;

      @Override
      protected com.evrovan.teemo.translatepen.room.Session compute() {
        // The first compute registers the observer; later runs skip this block and only query.
        if (_observer == null) {
          _observer = new Observer("Session") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
          final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
          final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
          final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
          final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
          final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
          final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
          final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
          final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
          final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
          final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
          final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
          final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
          final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
          final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final com.evrovan.teemo.translatepen.room.Session _result;
          // Only the first row is mapped. Any further rows with the same remoteId and userId are
          // ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpDeviceId;
            _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            final int _tmpRemoteId;
            _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
            final String _tmpSn;
            _tmpSn = _cursor.getString(_cursorIndexOfSn);
            final SessionType _tmpType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
            _tmpType = __converters.toSessionType(_tmp_1);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpSummary;
            _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final SyncStatus _tmpSyncStatus;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfSyncStatus);
            _tmpSyncStatus = __converters.toSyncStatus(_tmp_2);
            final FrontStatus _tmpFrontStatus;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfFrontStatus);
            _tmpFrontStatus = __converters.toFrontStatus(_tmp_3);
            final RecognizeStatus _tmpRecognizeStatus;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfRecognizeStatus);
            _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_4);
            final int _tmpRecognizing;
            _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
            final byte[] _tmpWave;
            _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
            final Integer _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            }
            final long _tmpRecognizeTime;
            _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
            final String _tmpPartResult;
            _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
            final Integer _tmpNew;
            if (_cursor.isNull(_cursorIndexOfNew)) {
              _tmpNew = null;
            } else {
              _tmpNew = _cursor.getInt(_cursorIndexOfNew);
            }
            final Integer _tmpFrom;
            if (_cursor.isNull(_cursorIndexOfFrom)) {
              _tmpFrom = null;
            } else {
              _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
            }
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final String _tmpMarkPoints;
            _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
            final long _tmpTranslateSessionId;
            _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final int _tmpWordcount;
            _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
            final int _tmpOffline;
            _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _result = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
          } else {
            // Observers receive null when the row is missing or has just been deleted, so they
            // must handle a null value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Synchronous form of getSessionByFront: returns the row for remoteId and userId, or null. With
   * no ORDER BY, which duplicate comes back is up to SQLite.
   */
  @Override
  public com.evrovan.teemo.translatepen.room.Session getSessionByRId(String userId, int remoteId) {
    final String _sql = "SELECT * FROM Session WHERE remoteId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteId);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
      final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
      final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
      final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
      final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final com.evrovan.teemo.translatepen.room.Session _result;
      // The cursor is not checked for a second row; the first one decides the result.
      if(_cursor.moveToFirst()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final SessionType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = __converters.toSessionType(_tmp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final SyncStatus _tmpSyncStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp_1);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_2);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_3);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final Integer _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        }
        final long _tmpRecognizeTime;
        _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
        final String _tmpPartResult;
        _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
        final Integer _tmpNew;
        if (_cursor.isNull(_cursorIndexOfNew)) {
          _tmpNew = null;
        } else {
          _tmpNew = _cursor.getInt(_cursorIndexOfNew);
        }
        final Integer _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
        }
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMarkPoints;
        _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
        final long _tmpTranslateSessionId;
        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpWordcount;
        _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
        final int _tmpOffline;
        _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
      } else {
        // No matching row yields null instead of an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the smallest remoteId among the user's rows whose syncStatus is 'Finish', or null when
   * there are none. For 'Finish' rows with remoteIds 7, 3 and 12 it returns 3.
   */
  @Override
  public Integer getLastTime(String userId) {
    // Only the literal 'Finish' is counted here; 'Synchronized' rows, which getAllFinishSession
    // includes, are not.
    final String _sql = "SELECT MIN(remoteId) FROM Session WHERE syncStatus == 'Finish' AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      // An aggregate without GROUP BY yields one row, so moveToFirst normally succeeds; the else
      // branch covers an empty cursor anyway.
      if(_cursor.moveToFirst()) {
        // MIN over no matching rows gives NULL, so this branch returns null when the user has no
        // 'Finish' rows.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          // Column 0 is the only expression selected, so it is read by position instead of by
          // name.
          _result = _cursor.getInt(0);
        }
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
   * Returns every row that has no userId, highest remoteId first. `is NULL` is needed because
   * `userId = ?` with a null argument matches nothing, so every per-user query in this DAO skips
   * these rows.
   */
  @Override
  public List<com.evrovan.teemo.translatepen.room.Session> getAllExistedSession() {
    final String _sql = "SELECT * FROM Session WHERE userId is NULL ORDER BY remoteId DESC";
    // The query has no placeholders, so nothing is bound before it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("deviceId");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remoteId");
      final int _cursorIndexOfSn = _cursor.getColumnIndexOrThrow("sn");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfSyncStatus = _cursor.getColumnIndexOrThrow("syncStatus");
      final int _cursorIndexOfFrontStatus = _cursor.getColumnIndexOrThrow("frontStatus");
      final int _cursorIndexOfRecognizeStatus = _cursor.getColumnIndexOrThrow("recognizeStatus");
      final int _cursorIndexOfRecognizing = _cursor.getColumnIndexOrThrow("recognizing");
      final int _cursorIndexOfWave = _cursor.getColumnIndexOrThrow("wave");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfRecognizeTime = _cursor.getColumnIndexOrThrow("recognizeTime");
      final int _cursorIndexOfPartResult = _cursor.getColumnIndexOrThrow("partResult");
      final int _cursorIndexOfNew = _cursor.getColumnIndexOrThrow("isNew");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("isFrom");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfMarkPoints = _cursor.getColumnIndexOrThrow("markPoints");
      final int _cursorIndexOfTranslateSessionId = _cursor.getColumnIndexOrThrow("translateSessionId");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfWordcount = _cursor.getColumnIndexOrThrow("wordcount");
      final int _cursorIndexOfOffline = _cursor.getColumnIndexOrThrow("offline");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // The list starts at the row count. When every row has a userId, it comes back empty.
      final List<com.evrovan.teemo.translatepen.room.Session> _result = new ArrayList<com.evrovan.teemo.translatepen.room.Session>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final com.evrovan.teemo.translatepen.room.Session _item;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpSn;
        _tmpSn = _cursor.getString(_cursorIndexOfSn);
        final SessionType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = __converters.toSessionType(_tmp);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final SyncStatus _tmpSyncStatus;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSyncStatus);
        _tmpSyncStatus = __converters.toSyncStatus(_tmp_1);
        final FrontStatus _tmpFrontStatus;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfFrontStatus);
        _tmpFrontStatus = __converters.toFrontStatus(_tmp_2);
        final RecognizeStatus _tmpRecognizeStatus;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRecognizeStatus);
        _tmpRecognizeStatus = __converters.toRecognizeStatus(_tmp_3);
        final int _tmpRecognizing;
        _tmpRecognizing = _cursor.getInt(_cursorIndexOfRecognizing);
        final byte[] _tmpWave;
        _tmpWave = _cursor.getBlob(_cursorIndexOfWave);
        final Integer _tmpDuration;
        if (_cursor.isNull(_cursorIndexOfDuration)) {
          _tmpDuration = null;
        } else {
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        }
        final long _tmpRecognizeTime;
        _tmpRecognizeTime = _cursor.getLong(_cursorIndexOfRecognizeTime);
        final String _tmpPartResult;
        _tmpPartResult = _cursor.getString(_cursorIndexOfPartResult);
        final Integer _tmpNew;
        if (_cursor.isNull(_cursorIndexOfNew)) {
          _tmpNew = null;
        } else {
          _tmpNew = _cursor.getInt(_cursorIndexOfNew);
        }
        final Integer _tmpFrom;
        if (_cursor.isNull(_cursorIndexOfFrom)) {
          _tmpFrom = null;
        } else {
          _tmpFrom = _cursor.getInt(_cursorIndexOfFrom);
        }
        final String _tmpUserId;
        // userId is read back as null for every row here, because the WHERE clause selects only
        // NULL userIds.
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpMarkPoints;
        _tmpMarkPoints = _cursor.getString(_cursorIndexOfMarkPoints);
        final long _tmpTranslateSessionId;
        _tmpTranslateSessionId = _cursor.getLong(_cursorIndexOfTranslateSessionId);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final int _tmpWordcount;
        _tmpWordcount = _cursor.getInt(_cursorIndexOfWordcount);
        final int _tmpOffline;
        _tmpOffline = _cursor.getInt(_cursorIndexOfOffline);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new com.evrovan.teemo.translatepen.room.Session(_tmpDeviceId,_tmpRemoteId,_tmpSn,_tmpType,_tmpTitle,_tmpSummary,_tmpTimestamp,_tmpSyncStatus,_tmpFrontStatus,_tmpRecognizeStatus,_tmpRecognizing,_tmpWave,_tmpDuration,_tmpRecognizeTime,_tmpPartResult,_tmpNew,_tmpFrom,_tmpUserId,_tmpMarkPoints,_tmpTranslateSessionId,_tmpUpdateTime,_tmpWordcount,_tmpOffline,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query returns to the pool after the cursor closes, on both the normal and the
      // exception path.
      _statement.release();
    }
  }
}
