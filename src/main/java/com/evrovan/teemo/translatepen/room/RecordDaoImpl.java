/*
 * Stores Record rows in the SQLite table record through Room and reads them back as Record
 * objects. The constructor builds, once, an insertion, a deletion and an update adapter for whole
 * rows, plus one shared statement per keyed delete or single-column update. Each write method
 * acquires its statement, binds arguments by position, runs it inside a database transaction and
 * then releases it. Each read binds arguments into a pooled query and maps every cursor row to a
 * Record through the 41-argument constructor in fixed column order. The trailing methods forward
 * to the ones above under other names.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so calls such as insert(record) and
 * handle(record) on them would raise unchecked warnings; this annotation silences those for the
 * whole class.
 */
@SuppressWarnings("unchecked")
public class RecordDaoImpl implements RecordDao {
  /**
   * Every adapter and shared statement below is tied to this database, and its beginTransaction,
   * setTransactionSuccessful and endTransaction calls bracket every write in this class, so it
   * must be the same database that owns the record table.
   */
  private final RoomDatabase __db;

  /**
   * Owned by this DAO and used in both directions for the thumbnail column only: fromStringList
   * turns the Record's list into the string that is bound, and toStringList turns the stored
   * string back into a list on every read. Changing one direction without the other would make
   * stored thumbnails unreadable.
   */
  private final RoomConverters __roomConverters = new RoomConverters();

  /**
   * Writes a whole Record with INSERT OR REPLACE; used only by insert, which wraps it in a
   * transaction.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRecord;

  /**
   * Deletes one row chosen by the Record's id alone; no other field of the passed Record affects
   * which row goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRecord;

  /**
   * Rewrites all 41 columns of the row whose id equals the Record's id; used only by update.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecord;

  /**
   * Each SharedSQLiteStatement field holds one fixed SQL text whose compiled statement Room reuses
   * across calls: acquire hands it out and release gives it back, so every method below acquires
   * before its transaction and releases in its finally block.
   */
  private final SharedSQLiteStatement __deleteByRemoteIdAndUserIdStatement;

  private final SharedSQLiteStatement __updateTransferStateStatement;

  private final SharedSQLiteStatement __updateStorageTypeStatement;

  private final SharedSQLiteStatement __updateStorageTypeAndTransferStateStatement;

  /**
   * Its SQL filters on remote_id only, with no userId condition, unlike the other delete statement
   * above it.
   */
  private final SharedSQLiteStatement __deleteByRemoteIdStatement;

  private final SharedSQLiteStatement __updateRecordIdAndObjectKeyStatement;

  private final SharedSQLiteStatement __updateNewExtraInfoStatement;

  private final SharedSQLiteStatement __updateSpeakerNamesStatement;

  private final SharedSQLiteStatement __updateAudioDurationStatement;

  private final SharedSQLiteStatement __updateCollectionIdStatement;

  private final SharedSQLiteStatement __updateEditStatusStatement;

  private final SharedSQLiteStatement __updateTransferOrderIdStatement;

  private final SharedSQLiteStatement __updateVersionStatement;

  private final SharedSQLiteStatement __updateSmoothStatement;

  private final SharedSQLiteStatement __updateOutlineSwitchStatement;

  private final SharedSQLiteStatement __updateSoundInfoSwitchStatement;

  private final SharedSQLiteStatement __updateSmartPlaySwitchStatement;

  /**
   * The constructor only creates the adapter and statement objects; each createQuery just supplies
   * SQL text, which the library compiles when a statement is first acquired, so no database work
   * happens here.
   */
  public RecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        // Forty-one columns and forty-one placeholders: bind index N in bind below must match the
        // Nth column named here, so adding, removing or reordering a column means changing both
        // together. OR REPLACE means that when the new row conflicts with an existing one on a
        // unique or primary-key column, SQLite deletes the old row and inserts this one whole, so
        // no field of the old row survives.
        return "INSERT OR REPLACE INTO `record`(`device_id`,`remote_id`,`record_id`,`object_key`,`version`,`play_audio_size`,`extra_info`,`inTrash`,`recommended_speaker_cnt`,`transfer_language`,`transfer_order_id`,`current_edit_type`,`create_time`,`upload_time`,`last_modified_time`,`expired_time`,`userId`,`supported_speakers`,`speaker_names`,`title`,`current_speaker`,`smooth`,`transfer_state`,`decode_state`,`audio_duration`,`storageType`,`edit_status`,`sub_version`,`current_format_version`,`create_format_version`,`outline_switch`,`soundinfo_switch`,`smart_play_switch`,`new_extra_info`,`summary`,`labels`,`has_denoised_audio`,`denosed_swich_on`,`thumbnail`,`collection_id`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        // remote_id comes from a primitive, so it is always bound as an integer; many later
        // methods match rows on this column together with userId.
        stmt.bindLong(2, value.getRemoteId());
        if (value.getRecordId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecordId());
        }
        if (value.getObjectKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getObjectKey());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersion());
        }
        // play_audio_size is bound as a long, and the readers below read it back with getLong into
        // a long, so large sizes keep their full value.
        stmt.bindLong(6, value.getPlayAudioSize());
        if (value.getExtraInfo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtraInfo());
        }
        // inTrash and recommended_speaker_cnt are primitive ints widened to long for binding; the
        // readers narrow them back with getInt.
        stmt.bindLong(8, value.getInTrash());
        stmt.bindLong(9, value.getRecommendedSpeakerCnt());
        if (value.getTransferLanguage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTransferLanguage());
        }
        if (value.getTransferOrderId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTransferOrderId());
        }
        if (value.getCurrentEditType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCurrentEditType());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCreateTime());
        }
        if (value.getUploadTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUploadTime());
        }
        // The Record field read by getUpdateTime is stored in the column last_modified_time, the
        // 15th column; the readers map that same column back to the update-time argument of the
        // constructor, so the two names must stay paired.
        if (value.getUpdateTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUpdateTime());
        }
        if (value.getExpiredTime() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getExpiredTime());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUserId());
        }
        if (value.getSupportedSpeakers() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSupportedSpeakers());
        }
        if (value.getSpeakerNames() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSpeakerNames());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTitle());
        }
        // current_speaker and smooth are bound as integers; smooth can also be changed alone later
        // through updateSmooth without rewriting the row.
        stmt.bindLong(21, value.getCurrentSpeaker());
        stmt.bindLong(22, value.getSmooth());
        if (value.getTransferState() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTransferState());
        }
        if (value.getDecodeState() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getDecodeState());
        }
        if (value.getAudioDuration() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAudioDuration());
        }
        if (value.getStorageType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getStorageType());
        }
        // edit_status is an int here and in updateEditStatus, which binds it the same way, so a
        // full write and a single-column update store the same type.
        stmt.bindLong(27, value.getEditStatus());
        if (value.getSubVersion() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getSubVersion());
        }
        if (value.getCurrentFormatVersion() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCurrentFormatVersion());
        }
        if (value.getCreateFormatVersion() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getCreateFormatVersion());
        }
        // The three switch columns, 31 to 33, are bound as integers; each also has its own
        // single-column update statement further down.
        stmt.bindLong(31, value.getOutlineSwitch());
        stmt.bindLong(32, value.getSoundInfoSwitch());
        stmt.bindLong(33, value.getSmartPlaySwitch());
        if (value.getNewExtraInfo() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getNewExtraInfo());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getSummary());
        }
        if (value.getLabels() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getLabels());
        }
        // has_denoised_audio and denosed_swich_on, columns 37 and 38, keep the column spelling
        // exactly as in the SQL text; a spelling change on either side would break the insert.
        stmt.bindLong(37, value.getHasDenoisedAudio());
        stmt.bindLong(38, value.getDenosedSwichOn());
        final String _tmp;
        // The thumbnail list is turned into one string by the converter before binding; whatever
        // string it returns is stored as is, and the readers rely on toStringList to undo it.
        _tmp = __roomConverters.fromStringList(value.getThumbnail());
        // The converter's result, not the list itself, decides NULL here: a null string is stored
        // as SQL NULL in column 39.
        if (_tmp == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, _tmp);
        }
        if (value.getCollectionId() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getCollectionId());
        }
        // id is bound last, as the 41st value, because it is the last column named in the INSERT
        // text, even though the delete and update adapters use it as their row key.
        if (value.getId() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getId());
        }
      }
    };
    // Built the same way as the insertion adapter, but its statement is run by handle, which
    // returns the number of rows deleted.
    this.__deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        // When the id is null the statement compares id = NULL, which is never true in SQL, so
        // deleting a Record with no id removes nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes SQLite stop this statement and undo its own changes if a constraint
        // fails, then report an error, which leaves the surrounding transaction without
        // setTransactionSuccessful so it rolls back. The SET list rewrites every column, id
        // included, and the WHERE clause adds a 42nd placeholder for the row key.
        return "UPDATE OR ABORT `record` SET `device_id` = ?,`remote_id` = ?,`record_id` = ?,`object_key` = ?,`version` = ?,`play_audio_size` = ?,`extra_info` = ?,`inTrash` = ?,`recommended_speaker_cnt` = ?,`transfer_language` = ?,`transfer_order_id` = ?,`current_edit_type` = ?,`create_time` = ?,`upload_time` = ?,`last_modified_time` = ?,`expired_time` = ?,`userId` = ?,`supported_speakers` = ?,`speaker_names` = ?,`title` = ?,`current_speaker` = ?,`smooth` = ?,`transfer_state` = ?,`decode_state` = ?,`audio_duration` = ?,`storageType` = ?,`edit_status` = ?,`sub_version` = ?,`current_format_version` = ?,`create_format_version` = ?,`outline_switch` = ?,`soundinfo_switch` = ?,`smart_play_switch` = ?,`new_extra_info` = ?,`summary` = ?,`labels` = ?,`has_denoised_audio` = ?,`denosed_swich_on` = ?,`thumbnail` = ?,`collection_id` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        // Positions 1 to 41 are bound exactly as in the insertion adapter, so the two adapters
        // must be kept column-for-column alike when the table changes.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        stmt.bindLong(2, value.getRemoteId());
        if (value.getRecordId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecordId());
        }
        if (value.getObjectKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getObjectKey());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersion());
        }
        stmt.bindLong(6, value.getPlayAudioSize());
        if (value.getExtraInfo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExtraInfo());
        }
        stmt.bindLong(8, value.getInTrash());
        stmt.bindLong(9, value.getRecommendedSpeakerCnt());
        if (value.getTransferLanguage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTransferLanguage());
        }
        if (value.getTransferOrderId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTransferOrderId());
        }
        if (value.getCurrentEditType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCurrentEditType());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCreateTime());
        }
        if (value.getUploadTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUploadTime());
        }
        if (value.getUpdateTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUpdateTime());
        }
        if (value.getExpiredTime() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getExpiredTime());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUserId());
        }
        if (value.getSupportedSpeakers() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSupportedSpeakers());
        }
        if (value.getSpeakerNames() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSpeakerNames());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTitle());
        }
        stmt.bindLong(21, value.getCurrentSpeaker());
        stmt.bindLong(22, value.getSmooth());
        if (value.getTransferState() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTransferState());
        }
        if (value.getDecodeState() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getDecodeState());
        }
        if (value.getAudioDuration() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getAudioDuration());
        }
        if (value.getStorageType() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getStorageType());
        }
        stmt.bindLong(27, value.getEditStatus());
        if (value.getSubVersion() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getSubVersion());
        }
        if (value.getCurrentFormatVersion() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCurrentFormatVersion());
        }
        if (value.getCreateFormatVersion() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getCreateFormatVersion());
        }
        stmt.bindLong(31, value.getOutlineSwitch());
        stmt.bindLong(32, value.getSoundInfoSwitch());
        stmt.bindLong(33, value.getSmartPlaySwitch());
        if (value.getNewExtraInfo() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getNewExtraInfo());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getSummary());
        }
        if (value.getLabels() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getLabels());
        }
        stmt.bindLong(37, value.getHasDenoisedAudio());
        stmt.bindLong(38, value.getDenosedSwichOn());
        final String _tmp;
        _tmp = __roomConverters.fromStringList(value.getThumbnail());
        if (_tmp == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, _tmp);
        }
        if (value.getCollectionId() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getCollectionId());
        }
        // The 41st value is the new id written by SET.
        if (value.getId() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getId());
        }
        // The 42nd value, for WHERE, comes from the same getId call, so the row updated is the one
        // already holding this id and the id column is rewritten to itself; this adapter cannot
        // move a row to a new id, and a null id matches no row.
        if (value.getId() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.getId());
        }
      }
    };
    // remote_id is the first placeholder and userId the second, so the caller must bind in that
    // order, whatever order its own parameters take.
    this.__deleteByRemoteIdAndUserIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The queries name the table Record while the adapters name it record; SQLite compares
        // table names without regard to case, so both refer to the same table.
        final String _query = "DELETE FROM Record WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    // Keyed by userId and record_id rather than remote_id: value first, userId second, record_id
    // third.
    this.__updateTransferStateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET transfer_state=? WHERE userId = ? AND record_id=?";
        return _query;
      }
    };
    // Same key and placeholder order as the transfer-state statement, but it sets storageType.
    this.__updateStorageTypeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET storageType=? WHERE userId = ? AND record_id=?";
        return _query;
      }
    };
    this.__updateStorageTypeAndTransferStateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET storageType=?, transfer_state=? WHERE userId = ? AND record_id=?";
        return _query;
      }
    };
    // With only a remote_id condition, this removes the matching rows of every user in the table.
    this.__deleteByRemoteIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete From Record Where remote_id=?";
        return _query;
      }
    };
    // Sets two columns at once, record_id and object_key, for the row found by remote_id and
    // userId; four placeholders in the order record_id, object_key, remote_id, userId.
    this.__updateRecordIdAndObjectKeyStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update Record SET record_id=? ,object_key=? WHERE remote_id = ? AND userId = ?";
        return _query;
      }
    };
    // Keyed by userId and record_id like the transfer-state statement; it writes new_extra_info,
    // not the extra_info column.
    this.__updateNewExtraInfoStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET new_extra_info=? WHERE userId = ? AND record_id=?";
        return _query;
      }
    };
    // This and the statements after it each set one column of the rows matching remote_id and
    // userId; the new value is always placeholder 1, remote_id placeholder 2 and userId
    // placeholder 3, and the methods below bind in that order.
    this.__updateSpeakerNamesStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET speaker_names=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateAudioDurationStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET audio_duration=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateCollectionIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET collection_id=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateEditStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET edit_status=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateTransferOrderIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET transfer_order_id=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateVersionStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET version=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateSmoothStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET smooth=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateOutlineSwitchStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET outline_switch=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateSoundInfoSwitchStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET soundinfo_switch=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
    this.__updateSmartPlaySwitchStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Record SET smart_play_switch=? WHERE remote_id = ? AND userId = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insert(Record record) {
    // The transaction makes the insert all-or-nothing: if the adapter throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back. When
    // a caller already holds a transaction, this one nests inside it, and a failure here marks the
    // outer one to roll back as well.
    __db.beginTransaction();
    try {
      // The adapter acquires its shared statement, binds the Record through bind above, runs the
      // insert and releases the statement.
      __insertionAdapterOfRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Record record) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, but this method discards it, so a caller cannot
      // tell whether a row with that id existed.
      __deletionAdapterOfRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Record record) {
    __db.beginTransaction();
    try {
      // As with delete, the count of updated rows is discarded; updating a Record whose id matches
      // no row changes nothing and reports nothing.
      __updateAdapterOfRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByUserIdAndRemoteId(String userId, int remoteId) {
    // The statement is acquired before the transaction starts and released in the finally block
    // after it ends, so it goes back for reuse even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __deleteByRemoteIdAndUserIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // remoteId goes to index 1 although userId is the first parameter, because the SQL compares
      // remote_id first; swapping these would match no rows.
      _stmt.bindLong(_argIndex, remoteId);
      _argIndex = 2;
      // A null userId is bound as NULL and userId = NULL is never true in SQL, so the call then
      // deletes nothing. The same holds for every null key bound by the methods below.
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      // executeUpdateDelete returns the count of affected rows, which this void method drops.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByRemoteIdAndUserIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateTransferState(String userId, String recordId, String transferState) {
    final SupportSQLiteStatement _stmt = __updateTransferStateStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null transferState is not skipped: it is bound as NULL and so clears the column for the
      // matched row.
      if (transferState == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, transferState);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 3;
      if (recordId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, recordId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateTransferStateStatement.release(_stmt);
    }
  }

  @Override
  public void updateStorageType(String userId, String recordId, String storageType) {
    final SupportSQLiteStatement _stmt = __updateStorageTypeStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (storageType == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, storageType);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 3;
      if (recordId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, recordId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateStorageTypeStatement.release(_stmt);
    }
  }

  @Override
  public void deleteByRemoteId(int remoteId) {
    final SupportSQLiteStatement _stmt = __deleteByRemoteIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, remoteId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByRemoteIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateRecordIdAndObjectKey(String userId, int remoteId, String recordId, String objectKey) {
    final SupportSQLiteStatement _stmt = __updateRecordIdAndObjectKeyStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (recordId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, recordId);
      }
      _argIndex = 2;
      if (objectKey == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, objectKey);
      }
      _argIndex = 3;
      // remoteId and userId, at 3 and 4, form the WHERE key; the row's record_id can be changed
      // here because it is not part of that key.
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
      __updateRecordIdAndObjectKeyStatement.release(_stmt);
    }
  }

  @Override
  public void updateNewExtraInfo(String userId, String recordId, String new_extra_info) {
    final SupportSQLiteStatement _stmt = __updateNewExtraInfoStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (new_extra_info == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, new_extra_info);
      }
      _argIndex = 2;
      if (userId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userId);
      }
      _argIndex = 3;
      if (recordId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, recordId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateNewExtraInfoStatement.release(_stmt);
    }
  }

  @Override
  public void updateSpeakerNames(String userId, int remoteId, String speakerNames) {
    final SupportSQLiteStatement _stmt = __updateSpeakerNamesStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (speakerNames == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, speakerNames);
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
      __updateSpeakerNamesStatement.release(_stmt);
    }
  }

  @Override
  public void updateAudioDuration(String userId, int remoteId, String audioDuration) {
    final SupportSQLiteStatement _stmt = __updateAudioDurationStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (audioDuration == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, audioDuration);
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
      __updateAudioDurationStatement.release(_stmt);
    }
  }

  @Override
  public void updateCollectionId(String userId, int remoteId, String collectionId) {
    final SupportSQLiteStatement _stmt = __updateCollectionIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (collectionId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, collectionId);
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
      __updateCollectionIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateEditStatus(String userId, int remoteId, int edit_status) {
    final SupportSQLiteStatement _stmt = __updateEditStatusStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, edit_status);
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
      __updateEditStatusStatement.release(_stmt);
    }
  }

  @Override
  public void updateTransferOrderId(String userId, int remoteId, String transfer_order_id) {
    final SupportSQLiteStatement _stmt = __updateTransferOrderIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (transfer_order_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, transfer_order_id);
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
      __updateTransferOrderIdStatement.release(_stmt);
    }
  }

  @Override
  public void updateSmooth(String userId, int remoteId, int smooth) {
    final SupportSQLiteStatement _stmt = __updateSmoothStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, smooth);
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
      __updateSmoothStatement.release(_stmt);
    }
  }

  @Override
  public void updateOutlineSwitch(String userId, int remoteId, int outline_switch) {
    final SupportSQLiteStatement _stmt = __updateOutlineSwitchStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, outline_switch);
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
      __updateOutlineSwitchStatement.release(_stmt);
    }
  }

  @Override
  public void updateSoundInfoSwitch(String userId, int remoteId, int soundinfo_switch) {
    final SupportSQLiteStatement _stmt = __updateSoundInfoSwitchStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, soundinfo_switch);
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
      __updateSoundInfoSwitchStatement.release(_stmt);
    }
  }

  @Override
  public void updateSmartPlaySwitch(String userId, int remoteId, int smart_play_switch) {
    final SupportSQLiteStatement _stmt = __updateSmartPlaySwitchStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, smart_play_switch);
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
      __updateSmartPlaySwitchStatement.release(_stmt);
    }
  }

  @Override
  public Record getRecordByRemoteId(String userId, int remoteId) {
    final String _sql = "SELECT * FROM Record WHERE userId = ?  AND remote_id = ?";
    // The query object comes from a pool sized for two arguments; it is filled with userId at 1
    // and remoteId at 2 and must be released once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, remoteId);
    // The query runs on the calling thread and outside any transaction; reads take no write lock
    // here.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before any row is read; getColumnIndexOrThrow
      // throws IllegalArgumentException if the table lacks one of these columns, for instance
      // after a schema change not matched here.
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("record_id");
      final int _cursorIndexOfObjectKey = _cursor.getColumnIndexOrThrow("object_key");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfPlayAudioSize = _cursor.getColumnIndexOrThrow("play_audio_size");
      final int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("extra_info");
      final int _cursorIndexOfInTrash = _cursor.getColumnIndexOrThrow("inTrash");
      final int _cursorIndexOfRecommendedSpeakerCnt = _cursor.getColumnIndexOrThrow("recommended_speaker_cnt");
      final int _cursorIndexOfTransferLanguage = _cursor.getColumnIndexOrThrow("transfer_language");
      final int _cursorIndexOfTransferOrderId = _cursor.getColumnIndexOrThrow("transfer_order_id");
      final int _cursorIndexOfCurrentEditType = _cursor.getColumnIndexOrThrow("current_edit_type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfUploadTime = _cursor.getColumnIndexOrThrow("upload_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("last_modified_time");
      final int _cursorIndexOfExpiredTime = _cursor.getColumnIndexOrThrow("expired_time");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSupportedSpeakers = _cursor.getColumnIndexOrThrow("supported_speakers");
      final int _cursorIndexOfSpeakerNames = _cursor.getColumnIndexOrThrow("speaker_names");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCurrentSpeaker = _cursor.getColumnIndexOrThrow("current_speaker");
      final int _cursorIndexOfSmooth = _cursor.getColumnIndexOrThrow("smooth");
      final int _cursorIndexOfTransferState = _cursor.getColumnIndexOrThrow("transfer_state");
      final int _cursorIndexOfDecodeState = _cursor.getColumnIndexOrThrow("decode_state");
      final int _cursorIndexOfAudioDuration = _cursor.getColumnIndexOrThrow("audio_duration");
      final int _cursorIndexOfStorageType = _cursor.getColumnIndexOrThrow("storageType");
      final int _cursorIndexOfEditStatus = _cursor.getColumnIndexOrThrow("edit_status");
      final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
      final int _cursorIndexOfCurrentFormatVersion = _cursor.getColumnIndexOrThrow("current_format_version");
      final int _cursorIndexOfCreateFormatVersion = _cursor.getColumnIndexOrThrow("create_format_version");
      final int _cursorIndexOfOutlineSwitch = _cursor.getColumnIndexOrThrow("outline_switch");
      final int _cursorIndexOfSoundInfoSwitch = _cursor.getColumnIndexOrThrow("soundinfo_switch");
      final int _cursorIndexOfSmartPlaySwitch = _cursor.getColumnIndexOrThrow("smart_play_switch");
      final int _cursorIndexOfNewExtraInfo = _cursor.getColumnIndexOrThrow("new_extra_info");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfLabels = _cursor.getColumnIndexOrThrow("labels");
      final int _cursorIndexOfHasDenoisedAudio = _cursor.getColumnIndexOrThrow("has_denoised_audio");
      final int _cursorIndexOfDenosedSwichOn = _cursor.getColumnIndexOrThrow("denosed_swich_on");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfCollectionId = _cursor.getColumnIndexOrThrow("collection_id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final Record _result;
      // moveToFirst is false on an empty result, which makes the method return null. If several
      // rows share this userId and remote_id, only the first one the query yields is returned, and
      // with no ORDER BY that choice is not fixed.
      if (_cursor.moveToFirst()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        final String _tmpObjectKey;
        _tmpObjectKey = _cursor.getString(_cursorIndexOfObjectKey);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpPlayAudioSize;
        _tmpPlayAudioSize = _cursor.getLong(_cursorIndexOfPlayAudioSize);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final int _tmpInTrash;
        _tmpInTrash = _cursor.getInt(_cursorIndexOfInTrash);
        final int _tmpRecommendedSpeakerCnt;
        _tmpRecommendedSpeakerCnt = _cursor.getInt(_cursorIndexOfRecommendedSpeakerCnt);
        final String _tmpTransferLanguage;
        _tmpTransferLanguage = _cursor.getString(_cursorIndexOfTransferLanguage);
        final String _tmpTransferOrderId;
        _tmpTransferOrderId = _cursor.getString(_cursorIndexOfTransferOrderId);
        final String _tmpCurrentEditType;
        _tmpCurrentEditType = _cursor.getString(_cursorIndexOfCurrentEditType);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        final String _tmpUploadTime;
        _tmpUploadTime = _cursor.getString(_cursorIndexOfUploadTime);
        final String _tmpUpdateTime;
        // The column last_modified_time feeds the update-time constructor argument, the reverse of
        // how getUpdateTime is bound on write.
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final String _tmpExpiredTime;
        _tmpExpiredTime = _cursor.getString(_cursorIndexOfExpiredTime);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpSupportedSpeakers;
        _tmpSupportedSpeakers = _cursor.getString(_cursorIndexOfSupportedSpeakers);
        final String _tmpSpeakerNames;
        _tmpSpeakerNames = _cursor.getString(_cursorIndexOfSpeakerNames);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpCurrentSpeaker;
        _tmpCurrentSpeaker = _cursor.getInt(_cursorIndexOfCurrentSpeaker);
        final int _tmpSmooth;
        _tmpSmooth = _cursor.getInt(_cursorIndexOfSmooth);
        final String _tmpTransferState;
        _tmpTransferState = _cursor.getString(_cursorIndexOfTransferState);
        final String _tmpDecodeState;
        _tmpDecodeState = _cursor.getString(_cursorIndexOfDecodeState);
        final String _tmpAudioDuration;
        _tmpAudioDuration = _cursor.getString(_cursorIndexOfAudioDuration);
        final String _tmpStorageType;
        _tmpStorageType = _cursor.getString(_cursorIndexOfStorageType);
        final int _tmpEditStatus;
        _tmpEditStatus = _cursor.getInt(_cursorIndexOfEditStatus);
        final String _tmpSubVersion;
        _tmpSubVersion = _cursor.getString(_cursorIndexOfSubVersion);
        final String _tmpCurrentFormatVersion;
        _tmpCurrentFormatVersion = _cursor.getString(_cursorIndexOfCurrentFormatVersion);
        final String _tmpCreateFormatVersion;
        _tmpCreateFormatVersion = _cursor.getString(_cursorIndexOfCreateFormatVersion);
        final int _tmpOutlineSwitch;
        _tmpOutlineSwitch = _cursor.getInt(_cursorIndexOfOutlineSwitch);
        final int _tmpSoundInfoSwitch;
        _tmpSoundInfoSwitch = _cursor.getInt(_cursorIndexOfSoundInfoSwitch);
        final int _tmpSmartPlaySwitch;
        _tmpSmartPlaySwitch = _cursor.getInt(_cursorIndexOfSmartPlaySwitch);
        final String _tmpNewExtraInfo;
        _tmpNewExtraInfo = _cursor.getString(_cursorIndexOfNewExtraInfo);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpLabels;
        _tmpLabels = _cursor.getString(_cursorIndexOfLabels);
        final int _tmpHasDenoisedAudio;
        _tmpHasDenoisedAudio = _cursor.getInt(_cursorIndexOfHasDenoisedAudio);
        final int _tmpDenosedSwichOn;
        _tmpDenosedSwichOn = _cursor.getInt(_cursorIndexOfDenosedSwichOn);
        final List<String> _tmpThumbnail;
        final String _tmp;
        // The stored thumbnail string is read as is and handed to toStringList, which rebuilds the
        // list the insert path encoded with fromStringList.
        _tmp = _cursor.getString(_cursorIndexOfThumbnail);
        _tmpThumbnail = __roomConverters.toStringList(_tmp);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // The constructor takes the 41 values in the same order as the INSERT column list; a
        // mismatch would compile as long as the types line up but silently put values in the wrong
        // fields.
        _result = new Record(_tmpDeviceId,_tmpRemoteId,_tmpRecordId,_tmpObjectKey,_tmpVersion,_tmpPlayAudioSize,_tmpExtraInfo,_tmpInTrash,_tmpRecommendedSpeakerCnt,_tmpTransferLanguage,_tmpTransferOrderId,_tmpCurrentEditType,_tmpCreateTime,_tmpUploadTime,_tmpUpdateTime,_tmpExpiredTime,_tmpUserId,_tmpSupportedSpeakers,_tmpSpeakerNames,_tmpTitle,_tmpCurrentSpeaker,_tmpSmooth,_tmpTransferState,_tmpDecodeState,_tmpAudioDuration,_tmpStorageType,_tmpEditStatus,_tmpSubVersion,_tmpCurrentFormatVersion,_tmpCreateFormatVersion,_tmpOutlineSwitch,_tmpSoundInfoSwitch,_tmpSmartPlaySwitch,_tmpNewExtraInfo,_tmpSummary,_tmpLabels,_tmpHasDenoisedAudio,_tmpDenosedSwichOn,_tmpThumbnail,_tmpCollectionId,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool, on both the normal and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Record getRecordByRecordId(String userId, String recordId) {
    final String _sql = "SELECT * FROM Record WHERE record_id=? AND userId = ?";
    // Two arguments, bound in SQL order: recordId at 1, userId at 2, the reverse of the parameter
    // order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (recordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("record_id");
      final int _cursorIndexOfObjectKey = _cursor.getColumnIndexOrThrow("object_key");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfPlayAudioSize = _cursor.getColumnIndexOrThrow("play_audio_size");
      final int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("extra_info");
      final int _cursorIndexOfInTrash = _cursor.getColumnIndexOrThrow("inTrash");
      final int _cursorIndexOfRecommendedSpeakerCnt = _cursor.getColumnIndexOrThrow("recommended_speaker_cnt");
      final int _cursorIndexOfTransferLanguage = _cursor.getColumnIndexOrThrow("transfer_language");
      final int _cursorIndexOfTransferOrderId = _cursor.getColumnIndexOrThrow("transfer_order_id");
      final int _cursorIndexOfCurrentEditType = _cursor.getColumnIndexOrThrow("current_edit_type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfUploadTime = _cursor.getColumnIndexOrThrow("upload_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("last_modified_time");
      final int _cursorIndexOfExpiredTime = _cursor.getColumnIndexOrThrow("expired_time");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSupportedSpeakers = _cursor.getColumnIndexOrThrow("supported_speakers");
      final int _cursorIndexOfSpeakerNames = _cursor.getColumnIndexOrThrow("speaker_names");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCurrentSpeaker = _cursor.getColumnIndexOrThrow("current_speaker");
      final int _cursorIndexOfSmooth = _cursor.getColumnIndexOrThrow("smooth");
      final int _cursorIndexOfTransferState = _cursor.getColumnIndexOrThrow("transfer_state");
      final int _cursorIndexOfDecodeState = _cursor.getColumnIndexOrThrow("decode_state");
      final int _cursorIndexOfAudioDuration = _cursor.getColumnIndexOrThrow("audio_duration");
      final int _cursorIndexOfStorageType = _cursor.getColumnIndexOrThrow("storageType");
      final int _cursorIndexOfEditStatus = _cursor.getColumnIndexOrThrow("edit_status");
      final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
      final int _cursorIndexOfCurrentFormatVersion = _cursor.getColumnIndexOrThrow("current_format_version");
      final int _cursorIndexOfCreateFormatVersion = _cursor.getColumnIndexOrThrow("create_format_version");
      final int _cursorIndexOfOutlineSwitch = _cursor.getColumnIndexOrThrow("outline_switch");
      final int _cursorIndexOfSoundInfoSwitch = _cursor.getColumnIndexOrThrow("soundinfo_switch");
      final int _cursorIndexOfSmartPlaySwitch = _cursor.getColumnIndexOrThrow("smart_play_switch");
      final int _cursorIndexOfNewExtraInfo = _cursor.getColumnIndexOrThrow("new_extra_info");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfLabels = _cursor.getColumnIndexOrThrow("labels");
      final int _cursorIndexOfHasDenoisedAudio = _cursor.getColumnIndexOrThrow("has_denoised_audio");
      final int _cursorIndexOfDenosedSwichOn = _cursor.getColumnIndexOrThrow("denosed_swich_on");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfCollectionId = _cursor.getColumnIndexOrThrow("collection_id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final Record _result;
      // Returns null when no row has this record_id for the user, and only the first match
      // otherwise.
      if (_cursor.moveToFirst()) {
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        final String _tmpObjectKey;
        _tmpObjectKey = _cursor.getString(_cursorIndexOfObjectKey);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpPlayAudioSize;
        _tmpPlayAudioSize = _cursor.getLong(_cursorIndexOfPlayAudioSize);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final int _tmpInTrash;
        _tmpInTrash = _cursor.getInt(_cursorIndexOfInTrash);
        final int _tmpRecommendedSpeakerCnt;
        _tmpRecommendedSpeakerCnt = _cursor.getInt(_cursorIndexOfRecommendedSpeakerCnt);
        final String _tmpTransferLanguage;
        _tmpTransferLanguage = _cursor.getString(_cursorIndexOfTransferLanguage);
        final String _tmpTransferOrderId;
        _tmpTransferOrderId = _cursor.getString(_cursorIndexOfTransferOrderId);
        final String _tmpCurrentEditType;
        _tmpCurrentEditType = _cursor.getString(_cursorIndexOfCurrentEditType);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        final String _tmpUploadTime;
        _tmpUploadTime = _cursor.getString(_cursorIndexOfUploadTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final String _tmpExpiredTime;
        _tmpExpiredTime = _cursor.getString(_cursorIndexOfExpiredTime);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpSupportedSpeakers;
        _tmpSupportedSpeakers = _cursor.getString(_cursorIndexOfSupportedSpeakers);
        final String _tmpSpeakerNames;
        _tmpSpeakerNames = _cursor.getString(_cursorIndexOfSpeakerNames);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpCurrentSpeaker;
        _tmpCurrentSpeaker = _cursor.getInt(_cursorIndexOfCurrentSpeaker);
        final int _tmpSmooth;
        _tmpSmooth = _cursor.getInt(_cursorIndexOfSmooth);
        final String _tmpTransferState;
        _tmpTransferState = _cursor.getString(_cursorIndexOfTransferState);
        final String _tmpDecodeState;
        _tmpDecodeState = _cursor.getString(_cursorIndexOfDecodeState);
        final String _tmpAudioDuration;
        _tmpAudioDuration = _cursor.getString(_cursorIndexOfAudioDuration);
        final String _tmpStorageType;
        _tmpStorageType = _cursor.getString(_cursorIndexOfStorageType);
        final int _tmpEditStatus;
        _tmpEditStatus = _cursor.getInt(_cursorIndexOfEditStatus);
        final String _tmpSubVersion;
        _tmpSubVersion = _cursor.getString(_cursorIndexOfSubVersion);
        final String _tmpCurrentFormatVersion;
        _tmpCurrentFormatVersion = _cursor.getString(_cursorIndexOfCurrentFormatVersion);
        final String _tmpCreateFormatVersion;
        _tmpCreateFormatVersion = _cursor.getString(_cursorIndexOfCreateFormatVersion);
        final int _tmpOutlineSwitch;
        _tmpOutlineSwitch = _cursor.getInt(_cursorIndexOfOutlineSwitch);
        final int _tmpSoundInfoSwitch;
        _tmpSoundInfoSwitch = _cursor.getInt(_cursorIndexOfSoundInfoSwitch);
        final int _tmpSmartPlaySwitch;
        _tmpSmartPlaySwitch = _cursor.getInt(_cursorIndexOfSmartPlaySwitch);
        final String _tmpNewExtraInfo;
        _tmpNewExtraInfo = _cursor.getString(_cursorIndexOfNewExtraInfo);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpLabels;
        _tmpLabels = _cursor.getString(_cursorIndexOfLabels);
        final int _tmpHasDenoisedAudio;
        _tmpHasDenoisedAudio = _cursor.getInt(_cursorIndexOfHasDenoisedAudio);
        final int _tmpDenosedSwichOn;
        _tmpDenosedSwichOn = _cursor.getInt(_cursorIndexOfDenosedSwichOn);
        final List<String> _tmpThumbnail;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThumbnail);
        _tmpThumbnail = __roomConverters.toStringList(_tmp);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result = new Record(_tmpDeviceId,_tmpRemoteId,_tmpRecordId,_tmpObjectKey,_tmpVersion,_tmpPlayAudioSize,_tmpExtraInfo,_tmpInTrash,_tmpRecommendedSpeakerCnt,_tmpTransferLanguage,_tmpTransferOrderId,_tmpCurrentEditType,_tmpCreateTime,_tmpUploadTime,_tmpUpdateTime,_tmpExpiredTime,_tmpUserId,_tmpSupportedSpeakers,_tmpSpeakerNames,_tmpTitle,_tmpCurrentSpeaker,_tmpSmooth,_tmpTransferState,_tmpDecodeState,_tmpAudioDuration,_tmpStorageType,_tmpEditStatus,_tmpSubVersion,_tmpCurrentFormatVersion,_tmpCreateFormatVersion,_tmpOutlineSwitch,_tmpSoundInfoSwitch,_tmpSmartPlaySwitch,_tmpNewExtraInfo,_tmpSummary,_tmpLabels,_tmpHasDenoisedAudio,_tmpDenosedSwichOn,_tmpThumbnail,_tmpCollectionId,_tmpId);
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
   * Unlike the two lookups above, this returns every matching row rather than one.
   */
  @Override
  public List<Record> getRecordsByTransferOrderId(String userId, String transferOrderId) {
    final String _sql = "SELECT * FROM Record WHERE transfer_order_id=? AND userId = ?";
    // transferOrderId goes to 1 and userId to 2, again following the SQL rather than the
    // parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (transferOrderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, transferOrderId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("record_id");
      final int _cursorIndexOfObjectKey = _cursor.getColumnIndexOrThrow("object_key");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfPlayAudioSize = _cursor.getColumnIndexOrThrow("play_audio_size");
      final int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("extra_info");
      final int _cursorIndexOfInTrash = _cursor.getColumnIndexOrThrow("inTrash");
      final int _cursorIndexOfRecommendedSpeakerCnt = _cursor.getColumnIndexOrThrow("recommended_speaker_cnt");
      final int _cursorIndexOfTransferLanguage = _cursor.getColumnIndexOrThrow("transfer_language");
      final int _cursorIndexOfTransferOrderId = _cursor.getColumnIndexOrThrow("transfer_order_id");
      final int _cursorIndexOfCurrentEditType = _cursor.getColumnIndexOrThrow("current_edit_type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfUploadTime = _cursor.getColumnIndexOrThrow("upload_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("last_modified_time");
      final int _cursorIndexOfExpiredTime = _cursor.getColumnIndexOrThrow("expired_time");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSupportedSpeakers = _cursor.getColumnIndexOrThrow("supported_speakers");
      final int _cursorIndexOfSpeakerNames = _cursor.getColumnIndexOrThrow("speaker_names");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCurrentSpeaker = _cursor.getColumnIndexOrThrow("current_speaker");
      final int _cursorIndexOfSmooth = _cursor.getColumnIndexOrThrow("smooth");
      final int _cursorIndexOfTransferState = _cursor.getColumnIndexOrThrow("transfer_state");
      final int _cursorIndexOfDecodeState = _cursor.getColumnIndexOrThrow("decode_state");
      final int _cursorIndexOfAudioDuration = _cursor.getColumnIndexOrThrow("audio_duration");
      final int _cursorIndexOfStorageType = _cursor.getColumnIndexOrThrow("storageType");
      final int _cursorIndexOfEditStatus = _cursor.getColumnIndexOrThrow("edit_status");
      final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
      final int _cursorIndexOfCurrentFormatVersion = _cursor.getColumnIndexOrThrow("current_format_version");
      final int _cursorIndexOfCreateFormatVersion = _cursor.getColumnIndexOrThrow("create_format_version");
      final int _cursorIndexOfOutlineSwitch = _cursor.getColumnIndexOrThrow("outline_switch");
      final int _cursorIndexOfSoundInfoSwitch = _cursor.getColumnIndexOrThrow("soundinfo_switch");
      final int _cursorIndexOfSmartPlaySwitch = _cursor.getColumnIndexOrThrow("smart_play_switch");
      final int _cursorIndexOfNewExtraInfo = _cursor.getColumnIndexOrThrow("new_extra_info");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfLabels = _cursor.getColumnIndexOrThrow("labels");
      final int _cursorIndexOfHasDenoisedAudio = _cursor.getColumnIndexOrThrow("has_denoised_audio");
      final int _cursorIndexOfDenosedSwichOn = _cursor.getColumnIndexOrThrow("denosed_swich_on");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfCollectionId = _cursor.getColumnIndexOrThrow("collection_id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // The list is sized from the cursor's row count so it does not grow while rows are added.
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      // moveToNext starts before the first row, so each row is visited once; an empty result
      // yields an empty list, never null.
      while(_cursor.moveToNext()) {
        final Record _item;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        final String _tmpObjectKey;
        _tmpObjectKey = _cursor.getString(_cursorIndexOfObjectKey);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpPlayAudioSize;
        _tmpPlayAudioSize = _cursor.getLong(_cursorIndexOfPlayAudioSize);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final int _tmpInTrash;
        _tmpInTrash = _cursor.getInt(_cursorIndexOfInTrash);
        final int _tmpRecommendedSpeakerCnt;
        _tmpRecommendedSpeakerCnt = _cursor.getInt(_cursorIndexOfRecommendedSpeakerCnt);
        final String _tmpTransferLanguage;
        _tmpTransferLanguage = _cursor.getString(_cursorIndexOfTransferLanguage);
        final String _tmpTransferOrderId;
        _tmpTransferOrderId = _cursor.getString(_cursorIndexOfTransferOrderId);
        final String _tmpCurrentEditType;
        _tmpCurrentEditType = _cursor.getString(_cursorIndexOfCurrentEditType);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        final String _tmpUploadTime;
        _tmpUploadTime = _cursor.getString(_cursorIndexOfUploadTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final String _tmpExpiredTime;
        _tmpExpiredTime = _cursor.getString(_cursorIndexOfExpiredTime);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpSupportedSpeakers;
        _tmpSupportedSpeakers = _cursor.getString(_cursorIndexOfSupportedSpeakers);
        final String _tmpSpeakerNames;
        _tmpSpeakerNames = _cursor.getString(_cursorIndexOfSpeakerNames);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpCurrentSpeaker;
        _tmpCurrentSpeaker = _cursor.getInt(_cursorIndexOfCurrentSpeaker);
        final int _tmpSmooth;
        _tmpSmooth = _cursor.getInt(_cursorIndexOfSmooth);
        final String _tmpTransferState;
        _tmpTransferState = _cursor.getString(_cursorIndexOfTransferState);
        final String _tmpDecodeState;
        _tmpDecodeState = _cursor.getString(_cursorIndexOfDecodeState);
        final String _tmpAudioDuration;
        _tmpAudioDuration = _cursor.getString(_cursorIndexOfAudioDuration);
        final String _tmpStorageType;
        _tmpStorageType = _cursor.getString(_cursorIndexOfStorageType);
        final int _tmpEditStatus;
        _tmpEditStatus = _cursor.getInt(_cursorIndexOfEditStatus);
        final String _tmpSubVersion;
        _tmpSubVersion = _cursor.getString(_cursorIndexOfSubVersion);
        final String _tmpCurrentFormatVersion;
        _tmpCurrentFormatVersion = _cursor.getString(_cursorIndexOfCurrentFormatVersion);
        final String _tmpCreateFormatVersion;
        _tmpCreateFormatVersion = _cursor.getString(_cursorIndexOfCreateFormatVersion);
        final int _tmpOutlineSwitch;
        _tmpOutlineSwitch = _cursor.getInt(_cursorIndexOfOutlineSwitch);
        final int _tmpSoundInfoSwitch;
        _tmpSoundInfoSwitch = _cursor.getInt(_cursorIndexOfSoundInfoSwitch);
        final int _tmpSmartPlaySwitch;
        _tmpSmartPlaySwitch = _cursor.getInt(_cursorIndexOfSmartPlaySwitch);
        final String _tmpNewExtraInfo;
        _tmpNewExtraInfo = _cursor.getString(_cursorIndexOfNewExtraInfo);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpLabels;
        _tmpLabels = _cursor.getString(_cursorIndexOfLabels);
        final int _tmpHasDenoisedAudio;
        _tmpHasDenoisedAudio = _cursor.getInt(_cursorIndexOfHasDenoisedAudio);
        final int _tmpDenosedSwichOn;
        _tmpDenosedSwichOn = _cursor.getInt(_cursorIndexOfDenosedSwichOn);
        final List<String> _tmpThumbnail;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThumbnail);
        _tmpThumbnail = __roomConverters.toStringList(_tmp);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // Each row gets its own Record, built the same way as in the single-row lookups.
        _item = new Record(_tmpDeviceId,_tmpRemoteId,_tmpRecordId,_tmpObjectKey,_tmpVersion,_tmpPlayAudioSize,_tmpExtraInfo,_tmpInTrash,_tmpRecommendedSpeakerCnt,_tmpTransferLanguage,_tmpTransferOrderId,_tmpCurrentEditType,_tmpCreateTime,_tmpUploadTime,_tmpUpdateTime,_tmpExpiredTime,_tmpUserId,_tmpSupportedSpeakers,_tmpSpeakerNames,_tmpTitle,_tmpCurrentSpeaker,_tmpSmooth,_tmpTransferState,_tmpDecodeState,_tmpAudioDuration,_tmpStorageType,_tmpEditStatus,_tmpSubVersion,_tmpCurrentFormatVersion,_tmpCreateFormatVersion,_tmpOutlineSwitch,_tmpSoundInfoSwitch,_tmpSmartPlaySwitch,_tmpNewExtraInfo,_tmpSummary,_tmpLabels,_tmpHasDenoisedAudio,_tmpDenosedSwichOn,_tmpThumbnail,_tmpCollectionId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Record> getRecords(String userId) {
    // Rows are sorted by remote_id from highest to lowest, so the list starts with the largest
    // remote id.
    final String _sql = "SELECT * FROM Record WHERE userId = ? ORDER BY remote_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("record_id");
      final int _cursorIndexOfObjectKey = _cursor.getColumnIndexOrThrow("object_key");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfPlayAudioSize = _cursor.getColumnIndexOrThrow("play_audio_size");
      final int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("extra_info");
      final int _cursorIndexOfInTrash = _cursor.getColumnIndexOrThrow("inTrash");
      final int _cursorIndexOfRecommendedSpeakerCnt = _cursor.getColumnIndexOrThrow("recommended_speaker_cnt");
      final int _cursorIndexOfTransferLanguage = _cursor.getColumnIndexOrThrow("transfer_language");
      final int _cursorIndexOfTransferOrderId = _cursor.getColumnIndexOrThrow("transfer_order_id");
      final int _cursorIndexOfCurrentEditType = _cursor.getColumnIndexOrThrow("current_edit_type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfUploadTime = _cursor.getColumnIndexOrThrow("upload_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("last_modified_time");
      final int _cursorIndexOfExpiredTime = _cursor.getColumnIndexOrThrow("expired_time");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSupportedSpeakers = _cursor.getColumnIndexOrThrow("supported_speakers");
      final int _cursorIndexOfSpeakerNames = _cursor.getColumnIndexOrThrow("speaker_names");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCurrentSpeaker = _cursor.getColumnIndexOrThrow("current_speaker");
      final int _cursorIndexOfSmooth = _cursor.getColumnIndexOrThrow("smooth");
      final int _cursorIndexOfTransferState = _cursor.getColumnIndexOrThrow("transfer_state");
      final int _cursorIndexOfDecodeState = _cursor.getColumnIndexOrThrow("decode_state");
      final int _cursorIndexOfAudioDuration = _cursor.getColumnIndexOrThrow("audio_duration");
      final int _cursorIndexOfStorageType = _cursor.getColumnIndexOrThrow("storageType");
      final int _cursorIndexOfEditStatus = _cursor.getColumnIndexOrThrow("edit_status");
      final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
      final int _cursorIndexOfCurrentFormatVersion = _cursor.getColumnIndexOrThrow("current_format_version");
      final int _cursorIndexOfCreateFormatVersion = _cursor.getColumnIndexOrThrow("create_format_version");
      final int _cursorIndexOfOutlineSwitch = _cursor.getColumnIndexOrThrow("outline_switch");
      final int _cursorIndexOfSoundInfoSwitch = _cursor.getColumnIndexOrThrow("soundinfo_switch");
      final int _cursorIndexOfSmartPlaySwitch = _cursor.getColumnIndexOrThrow("smart_play_switch");
      final int _cursorIndexOfNewExtraInfo = _cursor.getColumnIndexOrThrow("new_extra_info");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfLabels = _cursor.getColumnIndexOrThrow("labels");
      final int _cursorIndexOfHasDenoisedAudio = _cursor.getColumnIndexOrThrow("has_denoised_audio");
      final int _cursorIndexOfDenosedSwichOn = _cursor.getColumnIndexOrThrow("denosed_swich_on");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfCollectionId = _cursor.getColumnIndexOrThrow("collection_id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      // Presized from the row count, the same as the list in getRecordsByTransferOrderId.
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Record _item;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        final String _tmpObjectKey;
        _tmpObjectKey = _cursor.getString(_cursorIndexOfObjectKey);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpPlayAudioSize;
        _tmpPlayAudioSize = _cursor.getLong(_cursorIndexOfPlayAudioSize);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final int _tmpInTrash;
        _tmpInTrash = _cursor.getInt(_cursorIndexOfInTrash);
        final int _tmpRecommendedSpeakerCnt;
        _tmpRecommendedSpeakerCnt = _cursor.getInt(_cursorIndexOfRecommendedSpeakerCnt);
        final String _tmpTransferLanguage;
        _tmpTransferLanguage = _cursor.getString(_cursorIndexOfTransferLanguage);
        final String _tmpTransferOrderId;
        _tmpTransferOrderId = _cursor.getString(_cursorIndexOfTransferOrderId);
        final String _tmpCurrentEditType;
        _tmpCurrentEditType = _cursor.getString(_cursorIndexOfCurrentEditType);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        final String _tmpUploadTime;
        _tmpUploadTime = _cursor.getString(_cursorIndexOfUploadTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final String _tmpExpiredTime;
        _tmpExpiredTime = _cursor.getString(_cursorIndexOfExpiredTime);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpSupportedSpeakers;
        _tmpSupportedSpeakers = _cursor.getString(_cursorIndexOfSupportedSpeakers);
        final String _tmpSpeakerNames;
        _tmpSpeakerNames = _cursor.getString(_cursorIndexOfSpeakerNames);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpCurrentSpeaker;
        _tmpCurrentSpeaker = _cursor.getInt(_cursorIndexOfCurrentSpeaker);
        final int _tmpSmooth;
        _tmpSmooth = _cursor.getInt(_cursorIndexOfSmooth);
        final String _tmpTransferState;
        _tmpTransferState = _cursor.getString(_cursorIndexOfTransferState);
        final String _tmpDecodeState;
        _tmpDecodeState = _cursor.getString(_cursorIndexOfDecodeState);
        final String _tmpAudioDuration;
        _tmpAudioDuration = _cursor.getString(_cursorIndexOfAudioDuration);
        final String _tmpStorageType;
        _tmpStorageType = _cursor.getString(_cursorIndexOfStorageType);
        final int _tmpEditStatus;
        _tmpEditStatus = _cursor.getInt(_cursorIndexOfEditStatus);
        final String _tmpSubVersion;
        _tmpSubVersion = _cursor.getString(_cursorIndexOfSubVersion);
        final String _tmpCurrentFormatVersion;
        _tmpCurrentFormatVersion = _cursor.getString(_cursorIndexOfCurrentFormatVersion);
        final String _tmpCreateFormatVersion;
        _tmpCreateFormatVersion = _cursor.getString(_cursorIndexOfCreateFormatVersion);
        final int _tmpOutlineSwitch;
        _tmpOutlineSwitch = _cursor.getInt(_cursorIndexOfOutlineSwitch);
        final int _tmpSoundInfoSwitch;
        _tmpSoundInfoSwitch = _cursor.getInt(_cursorIndexOfSoundInfoSwitch);
        final int _tmpSmartPlaySwitch;
        _tmpSmartPlaySwitch = _cursor.getInt(_cursorIndexOfSmartPlaySwitch);
        final String _tmpNewExtraInfo;
        _tmpNewExtraInfo = _cursor.getString(_cursorIndexOfNewExtraInfo);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpLabels;
        _tmpLabels = _cursor.getString(_cursorIndexOfLabels);
        final int _tmpHasDenoisedAudio;
        _tmpHasDenoisedAudio = _cursor.getInt(_cursorIndexOfHasDenoisedAudio);
        final int _tmpDenosedSwichOn;
        _tmpDenosedSwichOn = _cursor.getInt(_cursorIndexOfDenosedSwichOn);
        final List<String> _tmpThumbnail;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThumbnail);
        _tmpThumbnail = __roomConverters.toStringList(_tmp);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item = new Record(_tmpDeviceId,_tmpRemoteId,_tmpRecordId,_tmpObjectKey,_tmpVersion,_tmpPlayAudioSize,_tmpExtraInfo,_tmpInTrash,_tmpRecommendedSpeakerCnt,_tmpTransferLanguage,_tmpTransferOrderId,_tmpCurrentEditType,_tmpCreateTime,_tmpUploadTime,_tmpUpdateTime,_tmpExpiredTime,_tmpUserId,_tmpSupportedSpeakers,_tmpSpeakerNames,_tmpTitle,_tmpCurrentSpeaker,_tmpSmooth,_tmpTransferState,_tmpDecodeState,_tmpAudioDuration,_tmpStorageType,_tmpEditStatus,_tmpSubVersion,_tmpCurrentFormatVersion,_tmpCreateFormatVersion,_tmpOutlineSwitch,_tmpSoundInfoSwitch,_tmpSmartPlaySwitch,_tmpNewExtraInfo,_tmpSummary,_tmpLabels,_tmpHasDenoisedAudio,_tmpDenosedSwichOn,_tmpThumbnail,_tmpCollectionId,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Record> getRecordsBefore(int remoteId, int size, String userId, int[] excludes) {
    // The SQL is built per call because the number of NOT IN placeholders depends on the length of
    // excludes.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM Record WHERE remote_id < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND remote_id NOT IN (");
    // excludes must not be null: its length is read before anything is bound.
    final int _inputSize = excludes.length;
    // appendPlaceholders writes one comma-separated question mark per excluded id, so the
    // placeholder count equals excludes.length.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY remote_id DESC limit ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // One argument for remoteId, one for userId, one per excluded id and one for the limit; for
    // example excludes {7, 9} gives 1 + 1 + 2 + 1 = 5 arguments, with the SQL ending in NOT IN
    // (?,?) ORDER BY remote_id DESC limit ?.
    final int _argCount = 1 + 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // remoteId is the upper bound for remote_id, and the comparison is strict, so the row with
    // exactly this remote_id is left out.
    _statement.bindLong(_argIndex, remoteId);
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    // Excluded ids are bound from index 3 upward; with excludes {7, 9}, 7 goes to 3 and 9 to 4,
    // leaving 5 for the limit.
    for (int _item : excludes) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // The LIMIT argument comes after all excluded ids.
    _argIndex = 1 + 1 + _inputSize + 1;
    // size is bound as the LIMIT value; with size 20 at most 20 rows come back, the highest remote
    // ids below the bound first, and with size 0 none. SQLite treats a negative LIMIT as no limit.
    _statement.bindLong(_argIndex, size);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDeviceId = _cursor.getColumnIndexOrThrow("device_id");
      final int _cursorIndexOfRemoteId = _cursor.getColumnIndexOrThrow("remote_id");
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("record_id");
      final int _cursorIndexOfObjectKey = _cursor.getColumnIndexOrThrow("object_key");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfPlayAudioSize = _cursor.getColumnIndexOrThrow("play_audio_size");
      final int _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("extra_info");
      final int _cursorIndexOfInTrash = _cursor.getColumnIndexOrThrow("inTrash");
      final int _cursorIndexOfRecommendedSpeakerCnt = _cursor.getColumnIndexOrThrow("recommended_speaker_cnt");
      final int _cursorIndexOfTransferLanguage = _cursor.getColumnIndexOrThrow("transfer_language");
      final int _cursorIndexOfTransferOrderId = _cursor.getColumnIndexOrThrow("transfer_order_id");
      final int _cursorIndexOfCurrentEditType = _cursor.getColumnIndexOrThrow("current_edit_type");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
      final int _cursorIndexOfUploadTime = _cursor.getColumnIndexOrThrow("upload_time");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("last_modified_time");
      final int _cursorIndexOfExpiredTime = _cursor.getColumnIndexOrThrow("expired_time");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfSupportedSpeakers = _cursor.getColumnIndexOrThrow("supported_speakers");
      final int _cursorIndexOfSpeakerNames = _cursor.getColumnIndexOrThrow("speaker_names");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfCurrentSpeaker = _cursor.getColumnIndexOrThrow("current_speaker");
      final int _cursorIndexOfSmooth = _cursor.getColumnIndexOrThrow("smooth");
      final int _cursorIndexOfTransferState = _cursor.getColumnIndexOrThrow("transfer_state");
      final int _cursorIndexOfDecodeState = _cursor.getColumnIndexOrThrow("decode_state");
      final int _cursorIndexOfAudioDuration = _cursor.getColumnIndexOrThrow("audio_duration");
      final int _cursorIndexOfStorageType = _cursor.getColumnIndexOrThrow("storageType");
      final int _cursorIndexOfEditStatus = _cursor.getColumnIndexOrThrow("edit_status");
      final int _cursorIndexOfSubVersion = _cursor.getColumnIndexOrThrow("sub_version");
      final int _cursorIndexOfCurrentFormatVersion = _cursor.getColumnIndexOrThrow("current_format_version");
      final int _cursorIndexOfCreateFormatVersion = _cursor.getColumnIndexOrThrow("create_format_version");
      final int _cursorIndexOfOutlineSwitch = _cursor.getColumnIndexOrThrow("outline_switch");
      final int _cursorIndexOfSoundInfoSwitch = _cursor.getColumnIndexOrThrow("soundinfo_switch");
      final int _cursorIndexOfSmartPlaySwitch = _cursor.getColumnIndexOrThrow("smart_play_switch");
      final int _cursorIndexOfNewExtraInfo = _cursor.getColumnIndexOrThrow("new_extra_info");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfLabels = _cursor.getColumnIndexOrThrow("labels");
      final int _cursorIndexOfHasDenoisedAudio = _cursor.getColumnIndexOrThrow("has_denoised_audio");
      final int _cursorIndexOfDenosedSwichOn = _cursor.getColumnIndexOrThrow("denosed_swich_on");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      final int _cursorIndexOfCollectionId = _cursor.getColumnIndexOrThrow("collection_id");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      // Rows arrive in descending remote_id order, and that order is kept in the returned list.
      while(_cursor.moveToNext()) {
        final Record _item_1;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmpRemoteId;
        _tmpRemoteId = _cursor.getInt(_cursorIndexOfRemoteId);
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        final String _tmpObjectKey;
        _tmpObjectKey = _cursor.getString(_cursorIndexOfObjectKey);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final long _tmpPlayAudioSize;
        _tmpPlayAudioSize = _cursor.getLong(_cursorIndexOfPlayAudioSize);
        final String _tmpExtraInfo;
        _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo);
        final int _tmpInTrash;
        _tmpInTrash = _cursor.getInt(_cursorIndexOfInTrash);
        final int _tmpRecommendedSpeakerCnt;
        _tmpRecommendedSpeakerCnt = _cursor.getInt(_cursorIndexOfRecommendedSpeakerCnt);
        final String _tmpTransferLanguage;
        _tmpTransferLanguage = _cursor.getString(_cursorIndexOfTransferLanguage);
        final String _tmpTransferOrderId;
        _tmpTransferOrderId = _cursor.getString(_cursorIndexOfTransferOrderId);
        final String _tmpCurrentEditType;
        _tmpCurrentEditType = _cursor.getString(_cursorIndexOfCurrentEditType);
        final String _tmpCreateTime;
        _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
        final String _tmpUploadTime;
        _tmpUploadTime = _cursor.getString(_cursorIndexOfUploadTime);
        final String _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getString(_cursorIndexOfUpdateTime);
        final String _tmpExpiredTime;
        _tmpExpiredTime = _cursor.getString(_cursorIndexOfExpiredTime);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpSupportedSpeakers;
        _tmpSupportedSpeakers = _cursor.getString(_cursorIndexOfSupportedSpeakers);
        final String _tmpSpeakerNames;
        _tmpSpeakerNames = _cursor.getString(_cursorIndexOfSpeakerNames);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpCurrentSpeaker;
        _tmpCurrentSpeaker = _cursor.getInt(_cursorIndexOfCurrentSpeaker);
        final int _tmpSmooth;
        _tmpSmooth = _cursor.getInt(_cursorIndexOfSmooth);
        final String _tmpTransferState;
        _tmpTransferState = _cursor.getString(_cursorIndexOfTransferState);
        final String _tmpDecodeState;
        _tmpDecodeState = _cursor.getString(_cursorIndexOfDecodeState);
        final String _tmpAudioDuration;
        _tmpAudioDuration = _cursor.getString(_cursorIndexOfAudioDuration);
        final String _tmpStorageType;
        _tmpStorageType = _cursor.getString(_cursorIndexOfStorageType);
        final int _tmpEditStatus;
        _tmpEditStatus = _cursor.getInt(_cursorIndexOfEditStatus);
        final String _tmpSubVersion;
        _tmpSubVersion = _cursor.getString(_cursorIndexOfSubVersion);
        final String _tmpCurrentFormatVersion;
        _tmpCurrentFormatVersion = _cursor.getString(_cursorIndexOfCurrentFormatVersion);
        final String _tmpCreateFormatVersion;
        _tmpCreateFormatVersion = _cursor.getString(_cursorIndexOfCreateFormatVersion);
        final int _tmpOutlineSwitch;
        _tmpOutlineSwitch = _cursor.getInt(_cursorIndexOfOutlineSwitch);
        final int _tmpSoundInfoSwitch;
        _tmpSoundInfoSwitch = _cursor.getInt(_cursorIndexOfSoundInfoSwitch);
        final int _tmpSmartPlaySwitch;
        _tmpSmartPlaySwitch = _cursor.getInt(_cursorIndexOfSmartPlaySwitch);
        final String _tmpNewExtraInfo;
        _tmpNewExtraInfo = _cursor.getString(_cursorIndexOfNewExtraInfo);
        final String _tmpSummary;
        _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmpLabels;
        _tmpLabels = _cursor.getString(_cursorIndexOfLabels);
        final int _tmpHasDenoisedAudio;
        _tmpHasDenoisedAudio = _cursor.getInt(_cursorIndexOfHasDenoisedAudio);
        final int _tmpDenosedSwichOn;
        _tmpDenosedSwichOn = _cursor.getInt(_cursorIndexOfDenosedSwichOn);
        final List<String> _tmpThumbnail;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThumbnail);
        _tmpThumbnail = __roomConverters.toStringList(_tmp);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        // Built with the same 41-value constructor call as the other readers.
        _item_1 = new Record(_tmpDeviceId,_tmpRemoteId,_tmpRecordId,_tmpObjectKey,_tmpVersion,_tmpPlayAudioSize,_tmpExtraInfo,_tmpInTrash,_tmpRecommendedSpeakerCnt,_tmpTransferLanguage,_tmpTransferOrderId,_tmpCurrentEditType,_tmpCreateTime,_tmpUploadTime,_tmpUpdateTime,_tmpExpiredTime,_tmpUserId,_tmpSupportedSpeakers,_tmpSpeakerNames,_tmpTitle,_tmpCurrentSpeaker,_tmpSmooth,_tmpTransferState,_tmpDecodeState,_tmpAudioDuration,_tmpStorageType,_tmpEditStatus,_tmpSubVersion,_tmpCurrentFormatVersion,_tmpCreateFormatVersion,_tmpOutlineSwitch,_tmpSoundInfoSwitch,_tmpSmartPlaySwitch,_tmpNewExtraInfo,_tmpSummary,_tmpLabels,_tmpHasDenoisedAudio,_tmpDenosedSwichOn,_tmpThumbnail,_tmpCollectionId,_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, returning the pooled query sized for this call's
      // argument count.
      _statement.release();
    }
  }

  // The names callers use, on the implementation above.
  @Override
  public Record getRecord(String userId, int remoteId) {
    // Returns null when the user has no row with this remote id.
    return getRecordByRemoteId(userId, remoteId);
  }

  @Override
  public Record getRecordById(String userId, String recordId) {
    // Forwards with the same parameter order; getRecordByRecordId swaps it for binding.
    return getRecordByRecordId(userId, recordId);
  }

  /** A page of the user's records below remoteId, leaving out the given remote ids. */
  @Override
  public List<Record> getRecordsByFilter(int remoteId, int size, String userId, int[] excludes) {
    // Behaves exactly as getRecordsBefore, including the strict less-than on remoteId and
    // descending order.
    return getRecordsBefore(remoteId, size, userId, excludes);
  }

  @Override
  public List<Record> getRecordsBySession(String userId) {
    // All of the user's records, highest remote_id first.
    return getRecords(userId);
  }

  @Override
  public List<Record> getRecordsByOrder(String userId, String orderId) {
    // Returns every row of the user whose transfer_order_id equals orderId, in no set order.
    return getRecordsByTransferOrderId(userId, orderId);
  }

  @Override
  public void deleteRecordBySession(String userId, int remoteId) {
    // Deletes only the given user's rows with that remote_id.
    deleteByUserIdAndRemoteId(userId, remoteId);
  }

  @Override
  public void insertRecord(Record record) {
    // Inherits the insert's OR REPLACE behaviour: a conflicting row is replaced whole.
    insert(record);
  }

  @Override
  public void deleteRecord(Record record) {
    // The row is chosen by the Record's id only.
    delete(record);
  }

  @Override
  public void deleteRecordsByType(int remoteId) {
    // Removes every user's rows with this remote_id, since deleteByRemoteId has no user condition.
    deleteByRemoteId(remoteId);
  }

  @Override
  public void updateObjectKey(String userId, int remoteId, String recordId, String objectKey) {
    // Writes record_id as well as object_key, both keyed by remoteId and userId.
    updateRecordIdAndObjectKey(userId, remoteId, recordId, objectKey);
  }

  @Override
  public void updateRecord(Record record) {
    // Rewrites every column of the row with the Record's id; nothing changes if no row has that
    // id.
    update(record);
  }

  @Override
  public void updateExtraInfo(String userId, String recordId, String newExtraInfo) {
    // Writes the new_extra_info column; extra_info is only changed through a whole-row insert or
    // update.
    updateNewExtraInfo(userId, recordId, newExtraInfo);
  }

  @Override
  public void updateSpeakersName(String userId, int remoteId, String speakersName) {
    // Sets speaker_names for the row keyed by remoteId and userId.
    updateSpeakerNames(userId, remoteId, speakersName);
  }

  @Override
  public void updateRecordFlag(String userId, int remoteId, int editStatus) {
    // Sets the edit_status column from the given int.
    updateEditStatus(userId, remoteId, editStatus);
  }

  @Override
  public void updateRecordStatus(String userId, int remoteId, int smooth) {
    // Sets the smooth column from the given int.
    updateSmooth(userId, remoteId, smooth);
  }

  @Override
  public void updateRecordLevel(String userId, int remoteId, int smartPlaySwitch) {
    // Sets the smart_play_switch column from the given int.
    updateSmartPlaySwitch(userId, remoteId, smartPlaySwitch);
  }

  // The record table's other two switches; no caller says which of these two names is which.
  @Override
  public void updateRecordPriority(String userId, int remoteId, int outlineSwitch) {
    // Sets the outline_switch column from the given int.
    updateOutlineSwitch(userId, remoteId, outlineSwitch);
  }

  @Override
  public void updateRetryCount(String userId, int remoteId, int soundInfoSwitch) {
    // Sets the soundinfo_switch column from the given int.
    updateSoundInfoSwitch(userId, remoteId, soundInfoSwitch);
  }
}
