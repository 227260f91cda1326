/*
 * Builds, checks and empties a sixteen-table SQLite schema through Room, and hands out one cached
 * DAO object per accessor. createOpenHelper wraps a RoomOpenHelper delegate in the configured
 * open-helper factory. Room then calls createAllTables on a new file, dropAllTables followed by
 * createAllTables on a destructive upgrade, validateMigration after migrations have run, and
 * onCreate or onOpen to forward events to registered callbacks. The same sixteen table names
 * appear in the CREATE statements, the DROP list, the invalidation tracker and clearAllTables, so
 * a table added or renamed in one place must be changed in all four, and its columns must also be
 * changed in validateMigration. The DAO accessors use the database instance as their lock and keep
 * each DAO in a volatile field, so every caller of an accessor gets the same object.
 */
package com.evrovan.teemo.translatepen.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implements the abstract accessors of MyDatabase; mCallbacks, mDatabase, the transaction methods
 * and getOpenHelper used below are inherited from Room's database base class.
 */
public class MyDatabase_Impl extends MyDatabase {
  /**
   * Each of the nineteen DAO fields starts null and is assigned at most once, by its own accessor.
   * volatile makes a value written inside the lock visible to threads that read the field without
   * the lock on the fast path.
   */
  private volatile SessionDao _sessionDao;

  private volatile CloudDao _cloudDao;

  private volatile FileTaskDao _fileTaskDao;

  private volatile MemoDao _memoDao;

  private volatile ImageDao _imageDao;

  private volatile OutlineDao _outlineDao;

  private volatile SentenceDao _sentenceDao;

  private volatile SearchDao _searchDao;

  /**
   * The type is spelled fully qualified, but it names the same package as this class, so it is the
   * same TranslateDao the short name would resolve to.
   */
  private volatile com.evrovan.teemo.translatepen.room.TranslateDao _translateDao;

  private volatile UserDao _userDao;

  private volatile RecordDao _recordDao;

  private volatile SoundInfoDao _soundInfoDao;

  private volatile SpeakerDao _speakerDao;

  private volatile EmphasisDao _emphasisDao;

  private volatile OutlineSentenceDao _outlineSentenceDao;

  private volatile SyncDao _syncDao;

  private volatile UserHisDao _userHisDao;

  private volatile RetransmissionDao _retransmissionDao;

  /**
   * sessionRecordProxy() fills this field with a SessionCountDaoImpl, whose name does not follow
   * the pattern of the other fields.
   */
  private volatile SessionRecordProxy _sessionRecordProxy;

  /**
   * Room calls this once while it initializes the database. The returned helper opens the file,
   * and the delegate built here supplies table creation, removal, validation and the lifecycle
   * hooks.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 37 is the schema version given to RoomOpenHelper. It is compared with the version stored in
    // the file to choose between onCreate, a migration path or destructive recreation. If the
    // number is raised and the configuration has neither a matching migration nor a destructive
    // fallback, opening an older file throws instead of upgrading it.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(37) {
      // Runs on a new file and again after dropAllTables. Every statement uses IF NOT EXISTS, so
      // on a file where a table already exists, that table keeps its rows and its current columns
      // even when they differ from the statement.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Keyed by user_id. login_type is the only column that may be NULL, so an insert has to
        // give a value for every other column or it fails with a NOT NULL constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`user_id` TEXT NOT NULL, `common_user_id` TEXT NOT NULL, `token` TEXT NOT NULL, `phone` TEXT NOT NULL, `nick_name` TEXT NOT NULL, `gender` TEXT NOT NULL, `career_id` INTEGER NOT NULL, `career` TEXT NOT NULL, `head` TEXT NOT NULL, `pst_sgid` TEXT NOT NULL, `pst_userid` TEXT NOT NULL, `pst_uniqname` TEXT NOT NULL, `is_login` INTEGER NOT NULL, `login_type` TEXT, `version` INTEGER NOT NULL, `active` INTEGER NOT NULL, `sgunionid` TEXT NOT NULL, PRIMARY KEY(`user_id`))");
        // The key is the TEXT column id, declared last. remoteId is an ordinary INTEGER, and no
        // index or unique constraint is declared, so two rows can share a remoteId. Only sn, wave,
        // duration, isNew, isFrom, userId and markPoints may be NULL. speed is the single REAL
        // column, and wave holds raw bytes as a BLOB.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`deviceId` TEXT NOT NULL, `remoteId` INTEGER NOT NULL, `sn` TEXT, `type` TEXT NOT NULL, `title` TEXT NOT NULL, `summary` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `syncStatus` TEXT NOT NULL, `frontStatus` TEXT NOT NULL, `recognizeStatus` TEXT NOT NULL, `recognizing` INTEGER NOT NULL, `wave` BLOB, `duration` INTEGER, `length` INTEGER NOT NULL, `recognizeTime` INTEGER NOT NULL, `partResult` TEXT NOT NULL, `isNew` INTEGER, `isFrom` INTEGER, `userId` TEXT, `markPoints` TEXT, `failMarkPoints` TEXT NOT NULL, `address` TEXT NOT NULL, `translateSessionId` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `wordcount` INTEGER NOT NULL, `offline` INTEGER NOT NULL, `smoothFlag` INTEGER NOT NULL, `isSmoothed` INTEGER NOT NULL, `recordType` TEXT NOT NULL, `language` TEXT NOT NULL, `expiredTime` INTEGER NOT NULL, `storageStatus` TEXT NOT NULL, `transferStatus` TEXT NOT NULL, `cloudSyncStatus` TEXT NOT NULL, `localStatus` INTEGER NOT NULL, `isCheckComplete` INTEGER NOT NULL, `labels` TEXT NOT NULL, `denoiseSwitch` INTEGER NOT NULL, `denoiseState` TEXT NOT NULL, `denoiseKey` TEXT NOT NULL, `smartPlaySwitch` INTEGER NOT NULL, `thumbnail` TEXT NOT NULL, `isDamage` INTEGER NOT NULL, `speed` REAL NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // smoothContent, userId and sentence_id are the nullable columns, and id is the key. No
        // index is declared on sessionRemoteId, so a lookup by that column has no index to use.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Sentence` (`deviceId` TEXT NOT NULL, `sessionRemoteId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `startAt` INTEGER NOT NULL, `endAt` INTEGER NOT NULL, `content` TEXT NOT NULL, `contentForeign` TEXT NOT NULL, `smoothContent` TEXT, `userId` TEXT, `tag` INTEGER NOT NULL, `stop` INTEGER NOT NULL, `startExt` INTEGER NOT NULL, `multiResultWord` TEXT NOT NULL, `sound_tag` INTEGER NOT NULL, `id` TEXT NOT NULL, `sentence_id` INTEGER, PRIMARY KEY(`id`))");
        // `from` and `to` are SQL keywords, so any statement that names these columns needs the
        // backticks. userId is the only nullable column, and the key is id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Translate` (`deviceId` TEXT NOT NULL, `remoteId` INTEGER NOT NULL, `sessionRemoteId` INTEGER NOT NULL, `createOn` INTEGER NOT NULL, `from` TEXT NOT NULL, `to` TEXT NOT NULL, `fromLanguage` TEXT NOT NULL, `toLanguage` TEXT NOT NULL, `isSource` INTEGER NOT NULL, `tts` TEXT NOT NULL, `translateSessionId` INTEGER NOT NULL, `userId` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // sn, wave and userId are nullable. Unlike in Session, duration is NOT NULL here, so a
        // NULL duration cannot be stored in this table. recognizedIndex and processIndex come
        // after the key column, which has no effect on behaviour.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileTask` (`token` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `sn` TEXT, `sessionId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `createOn` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `length` INTEGER NOT NULL, `json` TEXT NOT NULL, `syncStatus` TEXT NOT NULL, `frontStatus` TEXT NOT NULL, `recognizeStatus` TEXT NOT NULL, `recognizing` INTEGER NOT NULL, `wave` BLOB, `userId` TEXT, `id` TEXT NOT NULL, `recognizedIndex` INTEGER NOT NULL, `processIndex` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Both columns are NOT NULL, and the key is the text sn rather than the integer equ_id. A
        // second insert with the same sn conflicts with the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserHis` (`equ_id` INTEGER NOT NULL, `sn` TEXT NOT NULL, PRIMARY KEY(`sn`))");
        // Keyed by id. start and end are integers, and userId is the only column that may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Retransmission` (`sessionId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `createOn` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `recognizedIndex` INTEGER NOT NULL, `userId` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Has both an INTEGER id and a TEXT cloudId, but only cloudId is the primary key, so id
        // values may repeat. Every voice_, content_ and mp3_ column may be NULL, as may metadata,
        // created_at, userId and sn. updated_at is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cloud` (`equ_session_id` TEXT NOT NULL, `remote_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, `voice_id` TEXT, `voice_version` INTEGER, `voice_url` TEXT, `voice_info` TEXT, `voice_info_url` TEXT, `content_id` TEXT, `content_version` INTEGER, `content_url` TEXT, `mp3_id` TEXT, `mp3_url` TEXT, `status` TEXT NOT NULL, `metadata` TEXT, `language` TEXT NOT NULL, `created_at` INTEGER, `updated_at` INTEGER NOT NULL, `userId` TEXT, `speakers` TEXT NOT NULL, `speakersName` TEXT NOT NULL, `recommendSpeaker` INTEGER NOT NULL, `selectSpeaker` INTEGER NOT NULL, `sn` TEXT, `distinguishFlag` INTEGER NOT NULL, `cloudId` TEXT NOT NULL, PRIMARY KEY(`cloudId`))");
        // createdAt and userId may be NULL while lastModifiedTime may not, so a row can lack a
        // creation time but never a modification time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchEntity` (`deviceId` TEXT NOT NULL, `sessionRemoteId` INTEGER NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `address` TEXT NOT NULL, `createdAt` INTEGER, `lastModifiedTime` INTEGER NOT NULL, `userId` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Forty-one columns keyed on id, with userId as the only nullable one. create_time,
        // upload_time, last_modified_time, expired_time and audio_duration are declared TEXT, so
        // SQL comparisons and ORDER BY on them compare strings, not numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`device_id` TEXT NOT NULL, `remote_id` INTEGER NOT NULL, `record_id` TEXT NOT NULL, `object_key` TEXT NOT NULL, `version` TEXT NOT NULL, `play_audio_size` INTEGER NOT NULL, `extra_info` TEXT NOT NULL, `inTrash` INTEGER NOT NULL, `recommended_speaker_cnt` INTEGER NOT NULL, `transfer_language` TEXT NOT NULL, `transfer_order_id` TEXT NOT NULL, `current_edit_type` TEXT NOT NULL, `create_time` TEXT NOT NULL, `upload_time` TEXT NOT NULL, `last_modified_time` TEXT NOT NULL, `expired_time` TEXT NOT NULL, `userId` TEXT, `supported_speakers` TEXT NOT NULL, `speaker_names` TEXT NOT NULL, `title` TEXT NOT NULL, `current_speaker` INTEGER NOT NULL, `smooth` INTEGER NOT NULL, `transfer_state` TEXT NOT NULL, `decode_state` TEXT NOT NULL, `audio_duration` TEXT NOT NULL, `storageType` TEXT NOT NULL, `edit_status` INTEGER NOT NULL, `sub_version` TEXT NOT NULL, `current_format_version` TEXT NOT NULL, `create_format_version` TEXT NOT NULL, `outline_switch` INTEGER NOT NULL, `soundinfo_switch` INTEGER NOT NULL, `smart_play_switch` INTEGER NOT NULL, `new_extra_info` TEXT NOT NULL, `summary` TEXT NOT NULL, `labels` TEXT NOT NULL, `has_denoised_audio` INTEGER NOT NULL, `denosed_swich_on` INTEGER NOT NULL, `thumbnail` TEXT NOT NULL, `collection_id` TEXT NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // user_id may be NULL here, unlike in the user table where it is the key. Rows are keyed
        // by a separate TEXT id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Outline` (`user_id` TEXT, `device_id` TEXT NOT NULL, `remote_id` INTEGER NOT NULL, `outline_id` INTEGER NOT NULL, `summary` TEXT NOT NULL, `labels` TEXT NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Follows the Outline layout (nullable user_id, TEXT id as key), with one row per
        // sentence. start, end and stop are integers and multi_result_words is a single TEXT
        // value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OutlineSentence` (`user_id` TEXT, `device_id` TEXT NOT NULL, `remote_id` INTEGER NOT NULL, `outline_id` INTEGER NOT NULL, `sentence_id` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `text` TEXT NOT NULL, `stop` INTEGER NOT NULL, `speaker` TEXT NOT NULL, `multi_result_words` TEXT NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The key is the TEXT emphasisId. The INTEGER id is an ordinary column that may repeat.
        // point_time is the only nullable column, and sentence_ids holds its list as one TEXT
        // value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Emphasis` (`record_id` TEXT NOT NULL, `id` INTEGER NOT NULL, `point_time` TEXT, `sentence_ids` TEXT NOT NULL, `start` INTEGER NOT NULL, `emphasisId` TEXT NOT NULL, PRIMARY KEY(`emphasisId`))");
        // Every column is NOT NULL. start_time and end_time are TEXT, while sound_info_id and
        // sentence_id are integers, and the key is id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SoundInfo` (`record_id` TEXT NOT NULL, `sound_info_id` INTEGER NOT NULL, `sentence_id` INTEGER NOT NULL, `start_time` TEXT NOT NULL, `end_time` TEXT NOT NULL, `type` TEXT NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Every column is NOT NULL, so each field needs a value on insert, even if it is an empty
        // string. create_time, last_edit_time and duration are stored as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Memo` (`user_id` TEXT NOT NULL, `memo_id` TEXT NOT NULL, `session_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `create_time` TEXT NOT NULL, `last_edit_time` TEXT NOT NULL, `extra_info` TEXT NOT NULL, `tranfer_state` TEXT NOT NULL, `tranfer_error_info` TEXT NOT NULL, `language` TEXT NOT NULL, `duration` TEXT NOT NULL, `inTrash` INTEGER NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Every column is NOT NULL. mark_time and image_size are integers and is_ocr is an integer
        // flag, while the key is the TEXT id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Image` (`collection_id` TEXT NOT NULL, `image_id` TEXT NOT NULL, `theme` TEXT NOT NULL, `download_url` TEXT NOT NULL, `location` TEXT NOT NULL, `mark_time` INTEGER NOT NULL, `client_created_time` TEXT NOT NULL, `client_image_id` TEXT NOT NULL, `ocr_detail` TEXT NOT NULL, `is_ocr` INTEGER NOT NULL, `image_size` INTEGER NOT NULL, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // This bookkeeping table is not in dropAllTables, the invalidation tracker or
        // clearAllTables, so it survives all three operations.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row and overwrites any earlier value.
        // The literal must equal the first string passed to RoomOpenHelper at the end of this
        // delegate, because RoomOpenHelper reads this row on open and rejects a file whose stored
        // value matches neither of the two strings it was given.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6c7bf516ac6072be12ae95bf7600376d\")");
      }

      // Drops exactly the sixteen tables created above, in the same order, and keeps
      // room_master_table. IF EXISTS lets it run on a file where some tables never existed. All
      // rows in these tables are lost, and RoomOpenHelper follows this call with createAllTables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `Session`");
        _db.execSQL("DROP TABLE IF EXISTS `Sentence`");
        _db.execSQL("DROP TABLE IF EXISTS `Translate`");
        _db.execSQL("DROP TABLE IF EXISTS `FileTask`");
        _db.execSQL("DROP TABLE IF EXISTS `UserHis`");
        _db.execSQL("DROP TABLE IF EXISTS `Retransmission`");
        _db.execSQL("DROP TABLE IF EXISTS `cloud`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `record`");
        _db.execSQL("DROP TABLE IF EXISTS `Outline`");
        _db.execSQL("DROP TABLE IF EXISTS `OutlineSentence`");
        _db.execSQL("DROP TABLE IF EXISTS `Emphasis`");
        _db.execSQL("DROP TABLE IF EXISTS `SoundInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Memo`");
        _db.execSQL("DROP TABLE IF EXISTS `Image`");
      }

      // Runs only for a newly created file, after createAllTables, and passes the event to each
      // callback registered on the builder in the order they were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder had no callbacks, so the loop only runs when the
        // list exists.
        if (MyDatabase_Impl.this.mCallbacks != null) {
          // The size is read once before the loop. A callback appended to the list during this
          // pass is not called, and removing one during the pass would throw from get.
          for (int _i = 0, _size = MyDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time the file is opened, after any create or migration step has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in the base class, where the database object's later calls
        // look for it.
        MyDatabase_Impl.this.mDatabase = _db;
        // The invalidation tracker is prepared on this connection before the user callbacks below
        // run.
        MyDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MyDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Compares each table on disk with the expected schema and fails if they differ.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each table is checked in the same four steps: build the expected column map, build empty
        // foreign-key and index sets, read the live table, compare. The first mismatch throws, so
        // the tables after it are not checked in that run. As run by RoomOpenHelper, this check
        // follows a migration; a newly created file does not go through it.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(17);
        // The Column arguments are name, declared type, the NOT NULL flag, and position in the
        // primary key. Position 1 makes user_id the first and only key column, and 0 means a
        // column is not part of the key.
        _columnsUser.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1));
        _columnsUser.put("common_user_id", new TableInfo.Column("common_user_id", "TEXT", true, 0));
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", true, 0));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", true, 0));
        _columnsUser.put("nick_name", new TableInfo.Column("nick_name", "TEXT", true, 0));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", true, 0));
        _columnsUser.put("career_id", new TableInfo.Column("career_id", "INTEGER", true, 0));
        _columnsUser.put("career", new TableInfo.Column("career", "TEXT", true, 0));
        _columnsUser.put("head", new TableInfo.Column("head", "TEXT", true, 0));
        _columnsUser.put("pst_sgid", new TableInfo.Column("pst_sgid", "TEXT", true, 0));
        _columnsUser.put("pst_userid", new TableInfo.Column("pst_userid", "TEXT", true, 0));
        _columnsUser.put("pst_uniqname", new TableInfo.Column("pst_uniqname", "TEXT", true, 0));
        _columnsUser.put("is_login", new TableInfo.Column("is_login", "INTEGER", true, 0));
        // false here matches login_type having no NOT NULL in the CREATE statement. If the two
        // ever disagree, every migrated file fails this check while new files are created without
        // error.
        _columnsUser.put("login_type", new TableInfo.Column("login_type", "TEXT", false, 0));
        _columnsUser.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsUser.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
        _columnsUser.put("sgunionid", new TableInfo.Column("sgunionid", "TEXT", true, 0));
        // No table in this schema declares foreign keys or indices, so both sets are empty. An
        // index added to a table without also being added here makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the live column, foreign-key and index lists of the table from the database. A
        // table that does not exist reads back with no columns and therefore fails the comparison
        // below.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // Example: if a migration ran ALTER TABLE user ADD COLUMN sgunionid TEXT, the live column
        // reads notNull false while the expected one is true, so equals returns false and the
        // exception below is thrown.
        if (! _infoUser.equals(_existingUser)) {
          // The message names the table and its entity class and prints both descriptions, so the
          // differing column can be read off directly.
          throw new IllegalStateException("Migration didn't properly handle user(com.evrovan.teemo.translatepen.room.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Forty-five expected entries, one per Session column. Columns are compared as a whole
        // map, so an extra live column, a missing one, or a changed type or nullability each fails
        // the check.
        final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(45);
        _columnsSession.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsSession.put("remoteId", new TableInfo.Column("remoteId", "INTEGER", true, 0));
        _columnsSession.put("sn", new TableInfo.Column("sn", "TEXT", false, 0));
        _columnsSession.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsSession.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsSession.put("summary", new TableInfo.Column("summary", "TEXT", true, 0));
        _columnsSession.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        _columnsSession.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", true, 0));
        _columnsSession.put("frontStatus", new TableInfo.Column("frontStatus", "TEXT", true, 0));
        _columnsSession.put("recognizeStatus", new TableInfo.Column("recognizeStatus", "TEXT", true, 0));
        _columnsSession.put("recognizing", new TableInfo.Column("recognizing", "INTEGER", true, 0));
        _columnsSession.put("wave", new TableInfo.Column("wave", "BLOB", false, 0));
        _columnsSession.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0));
        _columnsSession.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsSession.put("recognizeTime", new TableInfo.Column("recognizeTime", "INTEGER", true, 0));
        _columnsSession.put("partResult", new TableInfo.Column("partResult", "TEXT", true, 0));
        _columnsSession.put("isNew", new TableInfo.Column("isNew", "INTEGER", false, 0));
        _columnsSession.put("isFrom", new TableInfo.Column("isFrom", "INTEGER", false, 0));
        _columnsSession.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsSession.put("markPoints", new TableInfo.Column("markPoints", "TEXT", false, 0));
        _columnsSession.put("failMarkPoints", new TableInfo.Column("failMarkPoints", "TEXT", true, 0));
        _columnsSession.put("address", new TableInfo.Column("address", "TEXT", true, 0));
        _columnsSession.put("translateSessionId", new TableInfo.Column("translateSessionId", "INTEGER", true, 0));
        _columnsSession.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0));
        _columnsSession.put("wordcount", new TableInfo.Column("wordcount", "INTEGER", true, 0));
        _columnsSession.put("offline", new TableInfo.Column("offline", "INTEGER", true, 0));
        _columnsSession.put("smoothFlag", new TableInfo.Column("smoothFlag", "INTEGER", true, 0));
        _columnsSession.put("isSmoothed", new TableInfo.Column("isSmoothed", "INTEGER", true, 0));
        _columnsSession.put("recordType", new TableInfo.Column("recordType", "TEXT", true, 0));
        _columnsSession.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        _columnsSession.put("expiredTime", new TableInfo.Column("expiredTime", "INTEGER", true, 0));
        _columnsSession.put("storageStatus", new TableInfo.Column("storageStatus", "TEXT", true, 0));
        _columnsSession.put("transferStatus", new TableInfo.Column("transferStatus", "TEXT", true, 0));
        _columnsSession.put("cloudSyncStatus", new TableInfo.Column("cloudSyncStatus", "TEXT", true, 0));
        _columnsSession.put("localStatus", new TableInfo.Column("localStatus", "INTEGER", true, 0));
        _columnsSession.put("isCheckComplete", new TableInfo.Column("isCheckComplete", "INTEGER", true, 0));
        _columnsSession.put("labels", new TableInfo.Column("labels", "TEXT", true, 0));
        _columnsSession.put("denoiseSwitch", new TableInfo.Column("denoiseSwitch", "INTEGER", true, 0));
        _columnsSession.put("denoiseState", new TableInfo.Column("denoiseState", "TEXT", true, 0));
        _columnsSession.put("denoiseKey", new TableInfo.Column("denoiseKey", "TEXT", true, 0));
        _columnsSession.put("smartPlaySwitch", new TableInfo.Column("smartPlaySwitch", "INTEGER", true, 0));
        _columnsSession.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", true, 0));
        _columnsSession.put("isDamage", new TableInfo.Column("isDamage", "INTEGER", true, 0));
        // REAL matches the declared type of speed. A migration that adds speed as INTEGER fails
        // here even if every other column matches.
        _columnsSession.put("speed", new TableInfo.Column("speed", "REAL", true, 0));
        // id is last in the map but is the key, with position 1. The order of entries does not
        // matter because columns are matched by name.
        _columnsSession.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession, _indicesSession);
        final TableInfo _existingSession = TableInfo.read(_db, "Session");
        if (! _infoSession.equals(_existingSession)) {
          throw new IllegalStateException("Migration didn't properly handle Session(com.evrovan.teemo.translatepen.room.Session).\n"
                  + " Expected:\n" + _infoSession + "\n"
                  + " Found:\n" + _existingSession);
        }
        // Sixteen entries for Sentence. sentence_id is expected as a nullable INTEGER outside the
        // key, so a migration that adds it NOT NULL fails here.
        final HashMap<String, TableInfo.Column> _columnsSentence = new HashMap<String, TableInfo.Column>(16);
        _columnsSentence.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsSentence.put("sessionRemoteId", new TableInfo.Column("sessionRemoteId", "INTEGER", true, 0));
        _columnsSentence.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0));
        _columnsSentence.put("startAt", new TableInfo.Column("startAt", "INTEGER", true, 0));
        _columnsSentence.put("endAt", new TableInfo.Column("endAt", "INTEGER", true, 0));
        _columnsSentence.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsSentence.put("contentForeign", new TableInfo.Column("contentForeign", "TEXT", true, 0));
        _columnsSentence.put("smoothContent", new TableInfo.Column("smoothContent", "TEXT", false, 0));
        _columnsSentence.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsSentence.put("tag", new TableInfo.Column("tag", "INTEGER", true, 0));
        _columnsSentence.put("stop", new TableInfo.Column("stop", "INTEGER", true, 0));
        _columnsSentence.put("startExt", new TableInfo.Column("startExt", "INTEGER", true, 0));
        _columnsSentence.put("multiResultWord", new TableInfo.Column("multiResultWord", "TEXT", true, 0));
        _columnsSentence.put("sound_tag", new TableInfo.Column("sound_tag", "INTEGER", true, 0));
        _columnsSentence.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSentence.put("sentence_id", new TableInfo.Column("sentence_id", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSentence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSentence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSentence = new TableInfo("Sentence", _columnsSentence, _foreignKeysSentence, _indicesSentence);
        final TableInfo _existingSentence = TableInfo.read(_db, "Sentence");
        if (! _infoSentence.equals(_existingSentence)) {
          throw new IllegalStateException("Migration didn't properly handle Sentence(com.evrovan.teemo.translatepen.room.Sentence).\n"
                  + " Expected:\n" + _infoSentence + "\n"
                  + " Found:\n" + _existingSentence);
        }
        // Thirteen entries. from and to appear here as plain map keys, since the backticks are
        // needed only in SQL text.
        final HashMap<String, TableInfo.Column> _columnsTranslate = new HashMap<String, TableInfo.Column>(13);
        _columnsTranslate.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsTranslate.put("remoteId", new TableInfo.Column("remoteId", "INTEGER", true, 0));
        _columnsTranslate.put("sessionRemoteId", new TableInfo.Column("sessionRemoteId", "INTEGER", true, 0));
        _columnsTranslate.put("createOn", new TableInfo.Column("createOn", "INTEGER", true, 0));
        _columnsTranslate.put("from", new TableInfo.Column("from", "TEXT", true, 0));
        _columnsTranslate.put("to", new TableInfo.Column("to", "TEXT", true, 0));
        _columnsTranslate.put("fromLanguage", new TableInfo.Column("fromLanguage", "TEXT", true, 0));
        _columnsTranslate.put("toLanguage", new TableInfo.Column("toLanguage", "TEXT", true, 0));
        _columnsTranslate.put("isSource", new TableInfo.Column("isSource", "INTEGER", true, 0));
        _columnsTranslate.put("tts", new TableInfo.Column("tts", "TEXT", true, 0));
        _columnsTranslate.put("translateSessionId", new TableInfo.Column("translateSessionId", "INTEGER", true, 0));
        _columnsTranslate.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsTranslate.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTranslate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTranslate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTranslate = new TableInfo("Translate", _columnsTranslate, _foreignKeysTranslate, _indicesTranslate);
        final TableInfo _existingTranslate = TableInfo.read(_db, "Translate");
        if (! _infoTranslate.equals(_existingTranslate)) {
          throw new IllegalStateException("Migration didn't properly handle Translate(com.evrovan.teemo.translatepen.room.Translate).\n"
                  + " Expected:\n" + _infoTranslate + "\n"
                  + " Found:\n" + _existingTranslate);
        }
        // Eighteen entries. recognizedIndex and processIndex are required integers, so a migration
        // that adds them has to declare them NOT NULL, with a default for the rows already
        // present.
        final HashMap<String, TableInfo.Column> _columnsFileTask = new HashMap<String, TableInfo.Column>(18);
        _columnsFileTask.put("token", new TableInfo.Column("token", "TEXT", true, 0));
        _columnsFileTask.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsFileTask.put("sn", new TableInfo.Column("sn", "TEXT", false, 0));
        _columnsFileTask.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
        _columnsFileTask.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0));
        _columnsFileTask.put("createOn", new TableInfo.Column("createOn", "INTEGER", true, 0));
        _columnsFileTask.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsFileTask.put("length", new TableInfo.Column("length", "INTEGER", true, 0));
        _columnsFileTask.put("json", new TableInfo.Column("json", "TEXT", true, 0));
        _columnsFileTask.put("syncStatus", new TableInfo.Column("syncStatus", "TEXT", true, 0));
        _columnsFileTask.put("frontStatus", new TableInfo.Column("frontStatus", "TEXT", true, 0));
        _columnsFileTask.put("recognizeStatus", new TableInfo.Column("recognizeStatus", "TEXT", true, 0));
        _columnsFileTask.put("recognizing", new TableInfo.Column("recognizing", "INTEGER", true, 0));
        _columnsFileTask.put("wave", new TableInfo.Column("wave", "BLOB", false, 0));
        _columnsFileTask.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsFileTask.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFileTask.put("recognizedIndex", new TableInfo.Column("recognizedIndex", "INTEGER", true, 0));
        _columnsFileTask.put("processIndex", new TableInfo.Column("processIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileTask = new TableInfo("FileTask", _columnsFileTask, _foreignKeysFileTask, _indicesFileTask);
        final TableInfo _existingFileTask = TableInfo.read(_db, "FileTask");
        if (! _infoFileTask.equals(_existingFileTask)) {
          throw new IllegalStateException("Migration didn't properly handle FileTask(com.evrovan.teemo.translatepen.room.FileTask).\n"
                  + " Expected:\n" + _infoFileTask + "\n"
                  + " Found:\n" + _existingFileTask);
        }
        // The primary key position 1 is on sn, the text column, not on equ_id. Moving the key to
        // equ_id in a migration would fail this check.
        final HashMap<String, TableInfo.Column> _columnsUserHis = new HashMap<String, TableInfo.Column>(2);
        _columnsUserHis.put("equ_id", new TableInfo.Column("equ_id", "INTEGER", true, 0));
        _columnsUserHis.put("sn", new TableInfo.Column("sn", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserHis = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserHis = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserHis = new TableInfo("UserHis", _columnsUserHis, _foreignKeysUserHis, _indicesUserHis);
        final TableInfo _existingUserHis = TableInfo.read(_db, "UserHis");
        if (! _infoUserHis.equals(_existingUserHis)) {
          throw new IllegalStateException("Migration didn't properly handle UserHis(com.evrovan.teemo.translatepen.room.UserHis).\n"
                  + " Expected:\n" + _infoUserHis + "\n"
                  + " Found:\n" + _existingUserHis);
        }
        // Eight entries, and userId is the only one expected to be nullable.
        final HashMap<String, TableInfo.Column> _columnsRetransmission = new HashMap<String, TableInfo.Column>(8);
        _columnsRetransmission.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
        _columnsRetransmission.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0));
        _columnsRetransmission.put("createOn", new TableInfo.Column("createOn", "INTEGER", true, 0));
        _columnsRetransmission.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsRetransmission.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsRetransmission.put("recognizedIndex", new TableInfo.Column("recognizedIndex", "INTEGER", true, 0));
        _columnsRetransmission.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsRetransmission.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRetransmission = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRetransmission = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRetransmission = new TableInfo("Retransmission", _columnsRetransmission, _foreignKeysRetransmission, _indicesRetransmission);
        final TableInfo _existingRetransmission = TableInfo.read(_db, "Retransmission");
        if (! _infoRetransmission.equals(_existingRetransmission)) {
          throw new IllegalStateException("Migration didn't properly handle Retransmission(com.evrovan.teemo.translatepen.room.Retransmission).\n"
                  + " Expected:\n" + _infoRetransmission + "\n"
                  + " Found:\n" + _existingRetransmission);
        }
        // id is expected as INTEGER with key position 0, and cloudId carries position 1. A live
        // table that used id as its key would fail the comparison.
        final HashMap<String, TableInfo.Column> _columnsCloud = new HashMap<String, TableInfo.Column>(26);
        _columnsCloud.put("equ_session_id", new TableInfo.Column("equ_session_id", "TEXT", true, 0));
        _columnsCloud.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0));
        _columnsCloud.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsCloud.put("voice_id", new TableInfo.Column("voice_id", "TEXT", false, 0));
        _columnsCloud.put("voice_version", new TableInfo.Column("voice_version", "INTEGER", false, 0));
        _columnsCloud.put("voice_url", new TableInfo.Column("voice_url", "TEXT", false, 0));
        _columnsCloud.put("voice_info", new TableInfo.Column("voice_info", "TEXT", false, 0));
        _columnsCloud.put("voice_info_url", new TableInfo.Column("voice_info_url", "TEXT", false, 0));
        _columnsCloud.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0));
        _columnsCloud.put("content_version", new TableInfo.Column("content_version", "INTEGER", false, 0));
        _columnsCloud.put("content_url", new TableInfo.Column("content_url", "TEXT", false, 0));
        _columnsCloud.put("mp3_id", new TableInfo.Column("mp3_id", "TEXT", false, 0));
        _columnsCloud.put("mp3_url", new TableInfo.Column("mp3_url", "TEXT", false, 0));
        _columnsCloud.put("status", new TableInfo.Column("status", "TEXT", true, 0));
        _columnsCloud.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0));
        _columnsCloud.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        _columnsCloud.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0));
        _columnsCloud.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0));
        _columnsCloud.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsCloud.put("speakers", new TableInfo.Column("speakers", "TEXT", true, 0));
        _columnsCloud.put("speakersName", new TableInfo.Column("speakersName", "TEXT", true, 0));
        _columnsCloud.put("recommendSpeaker", new TableInfo.Column("recommendSpeaker", "INTEGER", true, 0));
        _columnsCloud.put("selectSpeaker", new TableInfo.Column("selectSpeaker", "INTEGER", true, 0));
        _columnsCloud.put("sn", new TableInfo.Column("sn", "TEXT", false, 0));
        _columnsCloud.put("distinguishFlag", new TableInfo.Column("distinguishFlag", "INTEGER", true, 0));
        _columnsCloud.put("cloudId", new TableInfo.Column("cloudId", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloud = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloud = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloud = new TableInfo("cloud", _columnsCloud, _foreignKeysCloud, _indicesCloud);
        final TableInfo _existingCloud = TableInfo.read(_db, "cloud");
        if (! _infoCloud.equals(_existingCloud)) {
          throw new IllegalStateException("Migration didn't properly handle cloud(com.evrovan.teemo.translatepen.room.Cloud).\n"
                  + " Expected:\n" + _infoCloud + "\n"
                  + " Found:\n" + _existingCloud);
        }
        // Nine entries. createdAt is expected to be nullable and lastModifiedTime to be NOT NULL,
        // matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsSearchEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsSearchEntity.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0));
        _columnsSearchEntity.put("sessionRemoteId", new TableInfo.Column("sessionRemoteId", "INTEGER", true, 0));
        _columnsSearchEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsSearchEntity.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsSearchEntity.put("address", new TableInfo.Column("address", "TEXT", true, 0));
        _columnsSearchEntity.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0));
        _columnsSearchEntity.put("lastModifiedTime", new TableInfo.Column("lastModifiedTime", "INTEGER", true, 0));
        _columnsSearchEntity.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsSearchEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchEntity = new TableInfo("SearchEntity", _columnsSearchEntity, _foreignKeysSearchEntity, _indicesSearchEntity);
        final TableInfo _existingSearchEntity = TableInfo.read(_db, "SearchEntity");
        if (! _infoSearchEntity.equals(_existingSearchEntity)) {
          throw new IllegalStateException("Migration didn't properly handle SearchEntity(com.evrovan.teemo.translatepen.room.SearchEntity).\n"
                  + " Expected:\n" + _infoSearchEntity + "\n"
                  + " Found:\n" + _existingSearchEntity);
        }
        // Forty-one entries for record. The time-like columns are expected as TEXT, so a migration
        // that adds any of them as INTEGER fails here.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(41);
        _columnsRecord.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0));
        _columnsRecord.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0));
        _columnsRecord.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 0));
        _columnsRecord.put("object_key", new TableInfo.Column("object_key", "TEXT", true, 0));
        _columnsRecord.put("version", new TableInfo.Column("version", "TEXT", true, 0));
        _columnsRecord.put("play_audio_size", new TableInfo.Column("play_audio_size", "INTEGER", true, 0));
        _columnsRecord.put("extra_info", new TableInfo.Column("extra_info", "TEXT", true, 0));
        _columnsRecord.put("inTrash", new TableInfo.Column("inTrash", "INTEGER", true, 0));
        _columnsRecord.put("recommended_speaker_cnt", new TableInfo.Column("recommended_speaker_cnt", "INTEGER", true, 0));
        _columnsRecord.put("transfer_language", new TableInfo.Column("transfer_language", "TEXT", true, 0));
        _columnsRecord.put("transfer_order_id", new TableInfo.Column("transfer_order_id", "TEXT", true, 0));
        _columnsRecord.put("current_edit_type", new TableInfo.Column("current_edit_type", "TEXT", true, 0));
        _columnsRecord.put("create_time", new TableInfo.Column("create_time", "TEXT", true, 0));
        _columnsRecord.put("upload_time", new TableInfo.Column("upload_time", "TEXT", true, 0));
        _columnsRecord.put("last_modified_time", new TableInfo.Column("last_modified_time", "TEXT", true, 0));
        _columnsRecord.put("expired_time", new TableInfo.Column("expired_time", "TEXT", true, 0));
        _columnsRecord.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsRecord.put("supported_speakers", new TableInfo.Column("supported_speakers", "TEXT", true, 0));
        _columnsRecord.put("speaker_names", new TableInfo.Column("speaker_names", "TEXT", true, 0));
        _columnsRecord.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsRecord.put("current_speaker", new TableInfo.Column("current_speaker", "INTEGER", true, 0));
        _columnsRecord.put("smooth", new TableInfo.Column("smooth", "INTEGER", true, 0));
        _columnsRecord.put("transfer_state", new TableInfo.Column("transfer_state", "TEXT", true, 0));
        _columnsRecord.put("decode_state", new TableInfo.Column("decode_state", "TEXT", true, 0));
        _columnsRecord.put("audio_duration", new TableInfo.Column("audio_duration", "TEXT", true, 0));
        _columnsRecord.put("storageType", new TableInfo.Column("storageType", "TEXT", true, 0));
        _columnsRecord.put("edit_status", new TableInfo.Column("edit_status", "INTEGER", true, 0));
        _columnsRecord.put("sub_version", new TableInfo.Column("sub_version", "TEXT", true, 0));
        _columnsRecord.put("current_format_version", new TableInfo.Column("current_format_version", "TEXT", true, 0));
        _columnsRecord.put("create_format_version", new TableInfo.Column("create_format_version", "TEXT", true, 0));
        _columnsRecord.put("outline_switch", new TableInfo.Column("outline_switch", "INTEGER", true, 0));
        _columnsRecord.put("soundinfo_switch", new TableInfo.Column("soundinfo_switch", "INTEGER", true, 0));
        _columnsRecord.put("smart_play_switch", new TableInfo.Column("smart_play_switch", "INTEGER", true, 0));
        _columnsRecord.put("new_extra_info", new TableInfo.Column("new_extra_info", "TEXT", true, 0));
        _columnsRecord.put("summary", new TableInfo.Column("summary", "TEXT", true, 0));
        _columnsRecord.put("labels", new TableInfo.Column("labels", "TEXT", true, 0));
        _columnsRecord.put("has_denoised_audio", new TableInfo.Column("has_denoised_audio", "INTEGER", true, 0));
        _columnsRecord.put("denosed_swich_on", new TableInfo.Column("denosed_swich_on", "INTEGER", true, 0));
        _columnsRecord.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", true, 0));
        _columnsRecord.put("collection_id", new TableInfo.Column("collection_id", "TEXT", true, 0));
        _columnsRecord.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "record");
        if (! _infoRecord.equals(_existingRecord)) {
          throw new IllegalStateException("Migration didn't properly handle record(com.evrovan.teemo.translatepen.room.Record).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        // Seven entries. user_id is nullable and outside the key, and the TEXT id holds position
        // 1.
        final HashMap<String, TableInfo.Column> _columnsOutline = new HashMap<String, TableInfo.Column>(7);
        _columnsOutline.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsOutline.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0));
        _columnsOutline.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0));
        _columnsOutline.put("outline_id", new TableInfo.Column("outline_id", "INTEGER", true, 0));
        _columnsOutline.put("summary", new TableInfo.Column("summary", "TEXT", true, 0));
        _columnsOutline.put("labels", new TableInfo.Column("labels", "TEXT", true, 0));
        _columnsOutline.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOutline = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOutline = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOutline = new TableInfo("Outline", _columnsOutline, _foreignKeysOutline, _indicesOutline);
        final TableInfo _existingOutline = TableInfo.read(_db, "Outline");
        if (! _infoOutline.equals(_existingOutline)) {
          throw new IllegalStateException("Migration didn't properly handle Outline(com.evrovan.teemo.translatepen.room.Outline).\n"
                  + " Expected:\n" + _infoOutline + "\n"
                  + " Found:\n" + _existingOutline);
        }
        // Twelve entries. sentence_id is required here, unlike the nullable sentence_id of the
        // Sentence table.
        final HashMap<String, TableInfo.Column> _columnsOutlineSentence = new HashMap<String, TableInfo.Column>(12);
        _columnsOutlineSentence.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsOutlineSentence.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0));
        _columnsOutlineSentence.put("remote_id", new TableInfo.Column("remote_id", "INTEGER", true, 0));
        _columnsOutlineSentence.put("outline_id", new TableInfo.Column("outline_id", "INTEGER", true, 0));
        _columnsOutlineSentence.put("sentence_id", new TableInfo.Column("sentence_id", "INTEGER", true, 0));
        _columnsOutlineSentence.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsOutlineSentence.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
        _columnsOutlineSentence.put("text", new TableInfo.Column("text", "TEXT", true, 0));
        _columnsOutlineSentence.put("stop", new TableInfo.Column("stop", "INTEGER", true, 0));
        _columnsOutlineSentence.put("speaker", new TableInfo.Column("speaker", "TEXT", true, 0));
        _columnsOutlineSentence.put("multi_result_words", new TableInfo.Column("multi_result_words", "TEXT", true, 0));
        _columnsOutlineSentence.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOutlineSentence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOutlineSentence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOutlineSentence = new TableInfo("OutlineSentence", _columnsOutlineSentence, _foreignKeysOutlineSentence, _indicesOutlineSentence);
        final TableInfo _existingOutlineSentence = TableInfo.read(_db, "OutlineSentence");
        if (! _infoOutlineSentence.equals(_existingOutlineSentence)) {
          throw new IllegalStateException("Migration didn't properly handle OutlineSentence(com.evrovan.teemo.translatepen.room.OutlineSentence).\n"
                  + " Expected:\n" + _infoOutlineSentence + "\n"
                  + " Found:\n" + _existingOutlineSentence);
        }
        // Six entries. The INTEGER id has key position 0 and emphasisId has position 1, matching
        // the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsEmphasis = new HashMap<String, TableInfo.Column>(6);
        _columnsEmphasis.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 0));
        _columnsEmphasis.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsEmphasis.put("point_time", new TableInfo.Column("point_time", "TEXT", false, 0));
        _columnsEmphasis.put("sentence_ids", new TableInfo.Column("sentence_ids", "TEXT", true, 0));
        _columnsEmphasis.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
        _columnsEmphasis.put("emphasisId", new TableInfo.Column("emphasisId", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmphasis = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmphasis = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEmphasis = new TableInfo("Emphasis", _columnsEmphasis, _foreignKeysEmphasis, _indicesEmphasis);
        final TableInfo _existingEmphasis = TableInfo.read(_db, "Emphasis");
        if (! _infoEmphasis.equals(_existingEmphasis)) {
          throw new IllegalStateException("Migration didn't properly handle Emphasis(com.evrovan.teemo.translatepen.room.Emphasis).\n"
                  + " Expected:\n" + _infoEmphasis + "\n"
                  + " Found:\n" + _existingEmphasis);
        }
        // Seven entries, all NOT NULL, with start_time and end_time expected as TEXT.
        final HashMap<String, TableInfo.Column> _columnsSoundInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsSoundInfo.put("record_id", new TableInfo.Column("record_id", "TEXT", true, 0));
        _columnsSoundInfo.put("sound_info_id", new TableInfo.Column("sound_info_id", "INTEGER", true, 0));
        _columnsSoundInfo.put("sentence_id", new TableInfo.Column("sentence_id", "INTEGER", true, 0));
        _columnsSoundInfo.put("start_time", new TableInfo.Column("start_time", "TEXT", true, 0));
        _columnsSoundInfo.put("end_time", new TableInfo.Column("end_time", "TEXT", true, 0));
        _columnsSoundInfo.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsSoundInfo.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoundInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoundInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSoundInfo = new TableInfo("SoundInfo", _columnsSoundInfo, _foreignKeysSoundInfo, _indicesSoundInfo);
        final TableInfo _existingSoundInfo = TableInfo.read(_db, "SoundInfo");
        if (! _infoSoundInfo.equals(_existingSoundInfo)) {
          throw new IllegalStateException("Migration didn't properly handle SoundInfo(com.evrovan.teemo.translatepen.room.SoundInfo).\n"
                  + " Expected:\n" + _infoSoundInfo + "\n"
                  + " Found:\n" + _existingSoundInfo);
        }
        // Fourteen entries, all NOT NULL, matching the Memo CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsMemo = new HashMap<String, TableInfo.Column>(14);
        _columnsMemo.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0));
        _columnsMemo.put("memo_id", new TableInfo.Column("memo_id", "TEXT", true, 0));
        _columnsMemo.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0));
        _columnsMemo.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsMemo.put("content", new TableInfo.Column("content", "TEXT", true, 0));
        _columnsMemo.put("create_time", new TableInfo.Column("create_time", "TEXT", true, 0));
        _columnsMemo.put("last_edit_time", new TableInfo.Column("last_edit_time", "TEXT", true, 0));
        _columnsMemo.put("extra_info", new TableInfo.Column("extra_info", "TEXT", true, 0));
        _columnsMemo.put("tranfer_state", new TableInfo.Column("tranfer_state", "TEXT", true, 0));
        _columnsMemo.put("tranfer_error_info", new TableInfo.Column("tranfer_error_info", "TEXT", true, 0));
        _columnsMemo.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        _columnsMemo.put("duration", new TableInfo.Column("duration", "TEXT", true, 0));
        _columnsMemo.put("inTrash", new TableInfo.Column("inTrash", "INTEGER", true, 0));
        _columnsMemo.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMemo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMemo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMemo = new TableInfo("Memo", _columnsMemo, _foreignKeysMemo, _indicesMemo);
        final TableInfo _existingMemo = TableInfo.read(_db, "Memo");
        if (! _infoMemo.equals(_existingMemo)) {
          throw new IllegalStateException("Migration didn't properly handle Memo(com.evrovan.teemo.translatepen.room.Memo).\n"
                  + " Expected:\n" + _infoMemo + "\n"
                  + " Found:\n" + _existingMemo);
        }
        // Image is the last table checked. Reaching the end of this block without a throw means
        // all sixteen tables matched.
        final HashMap<String, TableInfo.Column> _columnsImage = new HashMap<String, TableInfo.Column>(12);
        _columnsImage.put("collection_id", new TableInfo.Column("collection_id", "TEXT", true, 0));
        _columnsImage.put("image_id", new TableInfo.Column("image_id", "TEXT", true, 0));
        _columnsImage.put("theme", new TableInfo.Column("theme", "TEXT", true, 0));
        _columnsImage.put("download_url", new TableInfo.Column("download_url", "TEXT", true, 0));
        _columnsImage.put("location", new TableInfo.Column("location", "TEXT", true, 0));
        _columnsImage.put("mark_time", new TableInfo.Column("mark_time", "INTEGER", true, 0));
        _columnsImage.put("client_created_time", new TableInfo.Column("client_created_time", "TEXT", true, 0));
        _columnsImage.put("client_image_id", new TableInfo.Column("client_image_id", "TEXT", true, 0));
        _columnsImage.put("ocr_detail", new TableInfo.Column("ocr_detail", "TEXT", true, 0));
        _columnsImage.put("is_ocr", new TableInfo.Column("is_ocr", "INTEGER", true, 0));
        _columnsImage.put("image_size", new TableInfo.Column("image_size", "INTEGER", true, 0));
        _columnsImage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImage = new TableInfo("Image", _columnsImage, _foreignKeysImage, _indicesImage);
        final TableInfo _existingImage = TableInfo.read(_db, "Image");
        if (! _infoImage.equals(_existingImage)) {
          throw new IllegalStateException("Migration didn't properly handle Image(com.evrovan.teemo.translatepen.room.Image).\n"
                  + " Expected:\n" + _infoImage + "\n"
                  + " Found:\n" + _existingImage);
        }
      }
    }, "6c7bf516ac6072be12ae95bf7600376d", "286c13e3952cb6deb5e7a08d3f880544");
    // The configuration carries the context, the file name from Room's configuration, and the
    // RoomOpenHelper as callback, so the helper's create, upgrade and open events reach the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration decides which SQLite implementation backs the
    // helper. This method only builds the helper and returns it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the same sixteen tables created above. Observers are told about changes only for tables
   * named in this list, so a new table must be added here as well.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "user","Session","Sentence","Translate","FileTask","UserHis","Retransmission","cloud","SearchEntity","record","Outline","OutlineSentence","Emphasis","SoundInfo","Memo","Image");
  }

  // Each DAO is created lazily once, with double-checked locking.
  @Override
  public SessionDao sessionDao() {
    // Fast path: once the field is set, the DAO is returned without taking the lock.
    if (_sessionDao != null) {
      return _sessionDao;
    } else {
      // Locks on the database object itself. The last three accessors also lock on it through
      // synchronized methods, so all DAO creation is serialized on that one monitor.
      synchronized(this) {
        // Second null check: if two threads both saw null on the fast path, the one that enters
        // the lock second finds the field already set and returns the same instance.
        if(_sessionDao == null) {
          _sessionDao = new SessionDaoImpl(this);
        }
        return _sessionDao;
      }
    }
  }

  @Override
  public CloudDao cloudDao() {
    // Same pattern as sessionDao: an unlocked read, then a locked check and creation. The object
    // passed to each implementation's constructor is this database.
    if (_cloudDao != null) {
      return _cloudDao;
    } else {
      synchronized(this) {
        if(_cloudDao == null) {
          _cloudDao = new CloudDaoImpl(this);
        }
        return _cloudDao;
      }
    }
  }

  @Override
  public FileTaskDao fileTaskDao() {
    if (_fileTaskDao != null) {
      return _fileTaskDao;
    } else {
      synchronized(this) {
        if(_fileTaskDao == null) {
          _fileTaskDao = new FileTaskDaoImpl(this);
        }
        return _fileTaskDao;
      }
    }
  }

  @Override
  public MemoDao memoDao() {
    if (_memoDao != null) {
      return _memoDao;
    } else {
      synchronized(this) {
        if(_memoDao == null) {
          _memoDao = new MemoDaoImpl(this);
        }
        return _memoDao;
      }
    }
  }

  @Override
  public ImageDao imageDao() {
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new ImageDaoImpl(this);
        }
        return _imageDao;
      }
    }
  }

  @Override
  public OutlineDao outlineDao() {
    if (_outlineDao != null) {
      return _outlineDao;
    } else {
      synchronized(this) {
        if(_outlineDao == null) {
          _outlineDao = new OutlineDaoImpl(this);
        }
        return _outlineDao;
      }
    }
  }

  @Override
  public SentenceDao sentenceDao() {
    if (_sentenceDao != null) {
      return _sentenceDao;
    } else {
      synchronized(this) {
        if(_sentenceDao == null) {
          _sentenceDao = new SentenceDaoImpl(this);
        }
        return _sentenceDao;
      }
    }
  }

  @Override
  public SearchDao searchDao() {
    if (_searchDao != null) {
      return _searchDao;
    } else {
      synchronized(this) {
        if(_searchDao == null) {
          // searchDao returns a SearchEntityDaoImpl, so the interface and the implementation class
          // have different names.
          _searchDao = new SearchEntityDaoImpl(this);
        }
        return _searchDao;
      }
    }
  }

  @Override
  public com.evrovan.teemo.translatepen.room.TranslateDao translateDao() {
    if (_translateDao != null) {
      return _translateDao;
    } else {
      synchronized(this) {
        if(_translateDao == null) {
          _translateDao = new TranslateDaoImpl(this);
        }
        return _translateDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public RecordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }

  @Override
  public SoundInfoDao soundInfoDao() {
    if (_soundInfoDao != null) {
      return _soundInfoDao;
    } else {
      synchronized(this) {
        if(_soundInfoDao == null) {
          _soundInfoDao = new SoundInfoDaoImpl(this);
        }
        return _soundInfoDao;
      }
    }
  }

  @Override
  public SpeakerDao speakerDao() {
    if (_speakerDao != null) {
      return _speakerDao;
    } else {
      synchronized(this) {
        if(_speakerDao == null) {
          // SpeakerDao is backed by SpeakerDao_Impl, whose name uses an underscore, unlike the
          // Impl classes above.
          _speakerDao = new SpeakerDao_Impl(this);
        }
        return _speakerDao;
      }
    }
  }

  @Override
  public EmphasisDao emphasisDao() {
    if (_emphasisDao != null) {
      return _emphasisDao;
    } else {
      synchronized(this) {
        if(_emphasisDao == null) {
          _emphasisDao = new EmphasisDaoImpl(this);
        }
        return _emphasisDao;
      }
    }
  }

  @Override
  public OutlineSentenceDao outlineSentenceDao() {
    if (_outlineSentenceDao != null) {
      return _outlineSentenceDao;
    } else {
      synchronized(this) {
        if(_outlineSentenceDao == null) {
          _outlineSentenceDao = new OutlineSentenceDaoImpl(this);
        }
        return _outlineSentenceDao;
      }
    }
  }

  @Override
  public SyncDao syncDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          // SyncDao is likewise backed by SyncDao_Impl, whose name uses an underscore.
          _syncDao = new SyncDao_Impl(this);
        }
        return _syncDao;
      }
    }
  }

  /**
   * Unlike the accessors above, the last three are synchronized methods. Every call takes the lock
   * even after the field is set, and each still returns a single instance.
   */
  @Override
  public synchronized UserHisDao userHisDao() {
    if (_userHisDao == null) _userHisDao = new UserHisDaoImpl(this);
    return _userHisDao;
  }

  @Override
  public synchronized RetransmissionDao retransmissionDao() {
    if (_retransmissionDao == null) _retransmissionDao = new RetransmissionDaoImpl(this);
    return _retransmissionDao;
  }

  @Override
  public synchronized SessionRecordProxy sessionRecordProxy() {
    // Creates a SessionCountDaoImpl on the first call and returns it, as the SessionRecordProxy,
    // on every later call.
    if (_sessionRecordProxy == null) _sessionRecordProxy = new SessionCountDaoImpl(this);
    return _sessionRecordProxy;
  }

  /** Empties every table of the schema in one transaction, then reclaims the space. */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because deleting every row and then vacuuming can take a long time.
    super.assertNotMainThread();
    // The writable connection is taken before the transaction so the same object can run the
    // checkpoint and VACUUM after the transaction ends.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All the DELETEs share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every table back, so a partial clear is never committed.
      super.beginTransaction();
      // DELETE has no WHERE clause, and the order of the tables does not matter because none
      // declares a foreign key. room_master_table is not in the list, so the stored schema row is
      // kept.
      for (String table : new String[] {"user", "Session", "Sentence", "Translate", "FileTask", "UserHis", "Retransmission", "cloud", "SearchEntity", "record", "Outline", "OutlineSentence", "Emphasis", "SoundInfo", "Memo", "Image"}) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the log back into the main file. The cursor is closed at once
      // because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already had an outer transaction
      // open, endTransaction leaves that transaction active and the vacuum is skipped, while the
      // deletes wait on the outer transaction's commit.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
