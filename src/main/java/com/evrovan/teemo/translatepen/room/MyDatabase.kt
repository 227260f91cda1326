/*
 * Builds and holds one Room database for the process, stored in the file DaiDatabase.db, and hands
 * out its DAOs. Callers reach it through getInstance or getDatabase in the companion, which build
 * it once under a class-level lock. Each get...Dao method creates its DAO on the first call, under
 * a lock on the database object, and returns the stored one after that. Most of these DAOs are
 * wrapped in a Locked or Synchronized class around the DAO that Room generates; the session, sound
 * info, speaker and sync getters return the generated DAO as it is. The companion also holds the
 * schema migrations that step between versions 12 and 37, each a fixed list of SQL statements that
 * Room runs when it opens an older file.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration
import android.content.Context
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.framework.FrameworkOpenHelperFactory

/**
 * Room's generated subclass implements the abstract DAO methods. The get...Dao methods below call
 * each of them at most once per database object and keep the result, so all callers that use the
 * getters share one DAO instance per database.
 */
abstract class MyDatabase : RoomDatabase() {
    //各DAO的代理，首次访问时创建
    private var sessionDaoProxy: SessionDao? = null
    /**
     * This field is typed as the wrapper class, and getSentenceDao returns it as SentenceDao, so
     * LockedSentenceDao has to be a subtype of SentenceDao. The other wrapper fields follow the
     * same rule with their own DAO types.
     */
    private var sentenceDaoProxy: LockedSentenceDao? = null
    private var memoDaoProxy: SynchronizedMemoDao? = null
    private var cloudDaoProxy: LockedCloudDao? = null
    private var fileTaskDaoProxy: SynchronizedFileTaskDao? = null
    private var searchDaoProxy: LockedSearchDao? = null
    private var userDaoProxy: LockedUserDao? = null
    private var userHisDaoProxy: LockedUserHisDao? = null
    private var translateDaoProxy: LockedTranslateDao? = null
    private var recordDaoProxy: LockedRecordDao? = null
    private var emphasisDaoProxy: SynchronizedEmphasisDao? = null
    private var outlineDaoProxy: SynchronizedOutlineDao? = null
    /**
     * Like sessionDaoProxy, speakerDaoProxy and syncDaoProxy, this field holds the generated DAO
     * itself and has no wrapper class around it.
     */
    private var soundInfoDaoProxy: SoundInfoDao? = null
    private var speakerDaoProxy: SpeakerDao? = null
    private var outlineSentenceDaoProxy: SynchronizedOutlineSentenceDao? = null
    private var imageDaoProxy: SynchronizedImageDao? = null
    private var syncDaoProxy: SyncDao? = null
    private var retransmissionDaoProxy: LockedRetransmissionDao? = null

    /**
     * getSessionDao calls this once and stores the result, so repeated calls through the getter do
     * not return new objects.
     */
    abstract fun sessionDao(): SessionDao

    abstract fun sentenceDao(): SentenceDao

    abstract fun memoDao(): MemoDao

    abstract fun cloudDao(): CloudDao

    abstract fun fileTaskDao(): FileTaskDao

    abstract fun searchDao(): SearchDao

    abstract fun userDao(): UserDao

    abstract fun userHisDao(): UserHisDao

    abstract fun translateDao(): TranslateDao

    abstract fun recordDao(): RecordDao

    abstract fun emphasisDao(): EmphasisDao

    abstract fun outlineDao(): OutlineDao

    abstract fun soundInfoDao(): SoundInfoDao

    abstract fun speakerDao(): SpeakerDao

    abstract fun outlineSentenceDao(): OutlineSentenceDao

    abstract fun imageDao(): ImageDao

    abstract fun syncDao(): SyncDao

    abstract fun retransmissionDao(): RetransmissionDao

    /**
     * No cached getter exists for sessionRecordProxy, so every call goes straight to the generated
     * implementation.
     */
    abstract fun sessionRecordProxy(): SessionRecordProxy

    /**
     * Uses double-checked creation. The unlocked null test returns the stored DAO once it is set.
     * The second test inside synchronized(this) makes a thread that lost the race reuse the DAO
     * the winner stored, instead of calling sessionDao() again. Every getter below follows the
     * same steps and uses this same lock, so while one DAO is being created, creation of any other
     * DAO waits.
     */
    fun getSessionDao(): SessionDao {
        if (sessionDaoProxy != null) {
            return sessionDaoProxy!!
        }
        return synchronized(this) {
            if (sessionDaoProxy == null) {
                sessionDaoProxy = sessionDao()
            }
            // The !! cannot throw at this point: the field was either already non-null or was
            // assigned just above while the lock was held.
            sessionDaoProxy!!
        }
    }

    /**
     * Wraps the generated SentenceDao in LockedSentenceDao a single time. Callers that go through
     * this getter always receive that wrapper, never the bare generated DAO.
     */
    fun getSentenceDao(): SentenceDao {
        if (sentenceDaoProxy != null) {
            return sentenceDaoProxy!!
        }
        return synchronized(this) {
            if (sentenceDaoProxy == null) {
                sentenceDaoProxy = LockedSentenceDao(sentenceDao())
            }
            sentenceDaoProxy!!
        }
    }

    /**
     * Same steps as getSentenceDao, with SynchronizedMemoDao as the wrapper.
     */
    fun getMemoDao(): MemoDao {
        if (memoDaoProxy != null) {
            return memoDaoProxy!!
        }
        return synchronized(this) {
            if (memoDaoProxy == null) {
                // The wrapper is built around the DAO from memoDao() and then stored, so every
                // later call returns this same wrapper object.
                memoDaoProxy = SynchronizedMemoDao(memoDao())
            }
            memoDaoProxy!!
        }
    }

    /**
     * Same steps, with memoDao replaced by recordDao and the wrapper by LockedRecordDao.
     */
    fun getRecordDao(): RecordDao {
        if (recordDaoProxy != null) {
            return recordDaoProxy!!
        }
        return synchronized(this) {
            if (recordDaoProxy == null) {
                recordDaoProxy = LockedRecordDao(recordDao())
            }
            recordDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping cloudDao() in LockedCloudDao.
     */
    fun getCloudDao(): CloudDao {
        if (cloudDaoProxy != null) {
            return cloudDaoProxy!!
        }
        return synchronized(this) {
            if (cloudDaoProxy == null) {
                cloudDaoProxy = LockedCloudDao(cloudDao())
            }
            cloudDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping fileTaskDao() in SynchronizedFileTaskDao.
     */
    fun getFileTaskDao(): FileTaskDao {
        if (fileTaskDaoProxy != null) {
            return fileTaskDaoProxy!!
        }
        return synchronized(this) {
            if (fileTaskDaoProxy == null) {
                fileTaskDaoProxy = SynchronizedFileTaskDao(fileTaskDao())
            }
            fileTaskDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping searchDao() in LockedSearchDao.
     */
    fun getSearchDao(): SearchDao {
        if (searchDaoProxy != null) {
            return searchDaoProxy!!
        }
        return synchronized(this) {
            if (searchDaoProxy == null) {
                searchDaoProxy = LockedSearchDao(searchDao())
            }
            searchDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping userDao() in LockedUserDao.
     */
    fun getUserDao(): UserDao {
        if (userDaoProxy != null) {
            return userDaoProxy!!
        }
        return synchronized(this) {
            if (userDaoProxy == null) {
                userDaoProxy = LockedUserDao(userDao())
            }
            userDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping userHisDao() in LockedUserHisDao.
     */
    fun getUserHisDao(): UserHisDao {
        if (userHisDaoProxy != null) {
            return userHisDaoProxy!!
        }
        return synchronized(this) {
            if (userHisDaoProxy == null) {
                userHisDaoProxy = LockedUserHisDao(userHisDao())
            }
            userHisDaoProxy!!
        }
    }

    fun getTranslateDao(): TranslateDao {
        if (translateDaoProxy != null) {
            return translateDaoProxy!!
        }
        return synchronized(this) {
            if (translateDaoProxy == null) {
                // Unlike the other wrappers, LockedTranslateDao also receives this database
                // object. It is handed over while the lock on that same object is still held.
                translateDaoProxy = LockedTranslateDao(translateDao(), this)
            }
            translateDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping emphasisDao() in SynchronizedEmphasisDao.
     */
    fun getEmphasisDao(): EmphasisDao {
        if (emphasisDaoProxy != null) {
            return emphasisDaoProxy!!
        }
        return synchronized(this) {
            if (emphasisDaoProxy == null) {
                emphasisDaoProxy = SynchronizedEmphasisDao(emphasisDao())
            }
            emphasisDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping outlineDao() in SynchronizedOutlineDao.
     */
    fun getOutlineDao(): OutlineDao {
        if (outlineDaoProxy != null) {
            return outlineDaoProxy!!
        }
        return synchronized(this) {
            if (outlineDaoProxy == null) {
                outlineDaoProxy = SynchronizedOutlineDao(outlineDao())
            }
            outlineDaoProxy!!
        }
    }

    /**
     * No wrapper here: the field stores soundInfoDao() exactly as returned, as getSessionDao,
     * getSpeakerDao and getSyncDao do.
     */
    fun getSoundInfoDao(): SoundInfoDao {
        if (soundInfoDaoProxy != null) {
            return soundInfoDaoProxy!!
        }
        return synchronized(this) {
            if (soundInfoDaoProxy == null) {
                soundInfoDaoProxy = soundInfoDao()
            }
            soundInfoDaoProxy!!
        }
    }

    /**
     * Stores speakerDao() as returned, with no wrapper.
     */
    fun getSpeakerDao(): SpeakerDao {
        if (speakerDaoProxy != null) {
            return speakerDaoProxy!!
        }
        return synchronized(this) {
            if (speakerDaoProxy == null) {
                speakerDaoProxy = speakerDao()
            }
            speakerDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping outlineSentenceDao() in SynchronizedOutlineSentenceDao.
     */
    fun getOutlineSentenceDao(): OutlineSentenceDao {
        if (outlineSentenceDaoProxy != null) {
            return outlineSentenceDaoProxy!!
        }
        return synchronized(this) {
            if (outlineSentenceDaoProxy == null) {
                outlineSentenceDaoProxy = SynchronizedOutlineSentenceDao(outlineSentenceDao())
            }
            outlineSentenceDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping imageDao() in SynchronizedImageDao.
     */
    fun getImageDao(): ImageDao {
        if (imageDaoProxy != null) {
            return imageDaoProxy!!
        }
        return synchronized(this) {
            if (imageDaoProxy == null) {
                imageDaoProxy = SynchronizedImageDao(imageDao())
            }
            imageDaoProxy!!
        }
    }

    /**
     * Stores syncDao() as returned, with no wrapper.
     */
    fun getSyncDao(): SyncDao {
        if (syncDaoProxy != null) {
            return syncDaoProxy!!
        }
        return synchronized(this) {
            if (syncDaoProxy == null) {
                syncDaoProxy = syncDao()
            }
            syncDaoProxy!!
        }
    }

    /**
     * Same double-checked steps, wrapping retransmissionDao() in LockedRetransmissionDao.
     */
    fun getRetransmissionDao(): RetransmissionDao {
        if (retransmissionDaoProxy != null) {
            return retransmissionDaoProxy!!
        }
        return synchronized(this) {
            if (retransmissionDaoProxy == null) {
                retransmissionDaoProxy = LockedRetransmissionDao(retransmissionDao())
            }
            retransmissionDaoProxy!!
        }
    }

    /**
     * Holds the process-wide instance and the migration objects. The migrations are plain values
     * created along with the companion, and only buildDatabase hands them to Room.
     */
    companion object {
        @Volatile
        private var instance: MyDatabase? = null
        /**
         * Each Migration(a, b) tells Room it can move the file from version a to version b by
         * running migrate. SQLite refuses ADD COLUMN with NOT NULL unless the column has a
         * non-null default, which is why every such column below has a DEFAULT. Rows already in
         * the table receive that default value.
         */
        private val migration12To13 = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // duration is nullable and has no default, so every existing Session row gets NULL
                // in it.
                database.execSQL("ALTER TABLE Session " + " ADD COLUMN duration INTEGER")
            }
        }

        private val migration17To18 = object : Migration(17, 18) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing FileTask rows get recognizedIndex 0.
                database.execSQL("ALTER TABLE FileTask " + " ADD COLUMN recognizedIndex INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val migration18To19 = object : Migration(18, 19) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates an empty UserHis table whose primary key is sn, so no two rows can share
                // the same sn.
                database.execSQL("CREATE TABLE `UserHis` (`equ_id` INTEGER NOT NULL, `sn` TEXT NOT NULL, PRIMARY KEY(`sn`))")
            }
        }

        private val migration19To20 = object : Migration(19, 20) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Retransmission uses the text id as its primary key. The 21→22 step later adds
                // userId to this table, which it can do because the versions run in order and this
                // table exists by then.
                database.execSQL("CREATE TABLE `Retransmission` (`sessionId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL," +
                        "`createOn` INTEGER NOT NULL," +
                        "`start` INTEGER NOT NULL," +
                        "`end` INTEGER NOT NULL," +
                        "`recognizedIndex` INTEGER NOT NULL DEFAULT 0," +
                        "`id` TEXT NOT NULL, PRIMARY KEY(`id`))")
            }
        }
        private val migration20To21 = object : Migration(20, 21) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both columns are nullable with no default, so existing sessions get NULL in
                // isNew and isFrom. The 21→22 rebuild below copies these values across.
                database.execSQL("ALTER TABLE Session " + " ADD COLUMN isNew INTEGER")
                database.execSQL("ALTER TABLE Session " + " ADD COLUMN isFrom INTEGER")
            }
        }
        private val migration21To22 = object : Migration(21, 22) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite compares table names without regard to case. Later steps that alter User
                // and Cloud therefore act on the `user` and `cloud` tables created here.
                database.execSQL("CREATE TABLE `user` (`user_id` TEXT NOT NULL," +
                        "`token` TEXT NOT NULL," +
                        "`phone` TEXT NOT NULL," +
                        "`nick_name` TEXT NOT NULL," +
                        "`gender` TEXT NOT NULL," +
                        "`career_id` INTEGER NOT NULL," +
                        "`career` TEXT NOT NULL," +
                        "`head` TEXT NOT NULL," +
                        "`pst_sgid` TEXT NOT NULL," +
                        "`pst_userid` TEXT NOT NULL," +
                        "`pst_uniqname` TEXT NOT NULL," +
                        "`is_login` INTEGER NOT NULL," +
                        "`active` INTEGER NOT NULL DEFAULT 0," +
                        "`version` INTEGER NOT NULL DEFAULT 0," +
                        " PRIMARY KEY(`user_id`))")
                // The cloud table uses the text cloudId as its primary key. remote_id and id are
                // separate integer columns, not keys.
                database.execSQL("CREATE TABLE `cloud` (`equ_session_id` TEXT NOT NULL," +
                        "`remote_id` INTEGER NOT NULL," +
                        "`id` INTEGER NOT NULL," +
                        "`voice_id` TEXT," +
                        "`voice_version` INTEGER," +
                        "`voice_url` TEXT," +
                        "`voice_info` TEXT," +
                        "`voice_info_url` TEXT," +
                        "`content_id` TEXT," +
                        "`content_version` INTEGER," +
                        "`content_url` TEXT," +
                        "`mp3_id` TEXT," +
                        "`mp3_url` TEXT," +
                        "`status` TEXT NOT NULL," +
                        "`metadata` TEXT," +
                        "`created_at` INTEGER," +
                        "`userId` TEXT," +
                        "`sn` TEXT," +
                        "`updated_at` INTEGER NOT NULL DEFAULT 0, " +
                        "`cloudId` TEXT NOT NULL, " +
                        "PRIMARY KEY(`cloudId`))")
                //更新Session表结构
                database.execSQL("CREATE TABLE Session_new (" +
                        "  deviceId text NOT NULL," +
                        "  remoteId integer NOT NULL," +
                        "  sn text," +
                        "  type text NOT NULL," +
                        "  title text NOT NULL," +
                        "  summary text NOT NULL," +
                        "  timestamp integer NOT NULL," +
                        "  syncStatus text NOT NULL," +
                        "  frontStatus text NOT NULL DEFAULT 'Created'," +
                        "  recognizeStatus text NOT NULL DEFAULT 'Created'," +
                        "  recognizing integer NOT NULL," +
                        "  wave blob," +
                        "  duration integer," +
                        "  recognizeTime integer NOT NULL DEFAULT 0," +
                        "  partResult text NOT NULL," +
                        "  isNew integer," +
                        "  isFrom integer," +
                        "  userId text," +
                        "  markPoints text," +
                        "  translateSessionId integer NOT NULL DEFAULT 0," +
                        "  updatedAt integer NOT NULL DEFAULT 0," +
                        "  wordcount integer NOT NULL DEFAULT 0," +
                        "  offline integer NOT NULL DEFAULT 1," +
                        "  id text PRIMARY KEY NOT NULL)")
                // Copies every old row into Session_new. The old remoteId is read twice: once into
                // remoteId and once into id. Because id has TEXT affinity, SQLite stores that
                // value as text, so a row with remoteId 42 gets id '42'. Columns left out of the
                // list take their defaults: frontStatus and recognizeStatus become 'Created',
                // offline becomes 1, wordcount 0, and sn, userId and markPoints NULL. Old rows
                // with the same remoteId would collide on the new primary key, so the copy
                // requires remoteId to be unique.
                database.execSQL("INSERT INTO Session_new(deviceId,remoteId,type,title,summary,timestamp,syncStatus,recognizing,wave,duration,partResult,isNew,isFrom,id)" +
                        " SELECT deviceId,remoteId,type,title,summary,timestamp,syncStatus,recognizing,wave,duration,partResult,isNew,isFrom,remoteId FROM Session")
                // The drop must come after the copy, and the rename after the drop, because the
                // name Session stays taken until the old table is gone.
                database.execSQL("DROP TABLE Session")
                // After the rename, every later ALTER TABLE Session step works on this rebuilt
                // table and its id primary key.
                database.execSQL("ALTER TABLE Session_new RENAME TO Session")

                //更新FileTask
                database.execSQL("ALTER TABLE FileTask ADD COLUMN sn TEXT")
                // frontStatus and recognizeStatus start as 'Created' for every existing FileTask.
                // processIndex starts at 0, and sn and userId start as NULL.
                database.execSQL("ALTER TABLE FileTask ADD COLUMN frontStatus TEXT NOT NULL DEFAULT 'Created'")
                database.execSQL("ALTER TABLE FileTask ADD COLUMN recognizeStatus TEXT NOT NULL DEFAULT 'Created'")
                database.execSQL("ALTER TABLE FileTask ADD COLUMN processIndex INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE FileTask ADD COLUMN userId TEXT ")
                // These updates must run after the ADD COLUMN steps that create their columns.
                // Rows whose syncStatus is 'Finish' are moved to 'Recognized' and 'Processed'; all
                // other rows keep the 'Created' default added just above.
                database.execSQL("UPDATE FileTask SET recognizeStatus = 'Recognized' WHERE syncStatus = 'Finish'")
                database.execSQL("UPDATE FileTask SET frontStatus = 'Processed' WHERE syncStatus = 'Finish'")

                // Relies on the Retransmission table that the 19→20 step creates.
                database.execSQL("ALTER TABLE Retransmission ADD COLUMN userId TEXT ")

                // Sentence and Translate have to exist in the file by version 21, since ALTER
                // TABLE on a missing table fails and stops the migration.
                database.execSQL("ALTER TABLE Sentence ADD COLUMN userId TEXT ")

                // Existing Translate rows get translateSessionId 0, the same default the rebuilt
                // Session table uses for its own translateSessionId.
                database.execSQL("ALTER TABLE Translate ADD COLUMN translateSessionId INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Translate ADD COLUMN userId TEXT ")
            }
        }
        private val migration22To23 = object : Migration(22, 23) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // smoothContent is nullable, so existing sentences get NULL. The two Session flags
                // below start at 0.
                database.execSQL("ALTER TABLE Sentence " + " ADD COLUMN smoothContent TEXT")
                database.execSQL("ALTER TABLE Session " + " ADD COLUMN smoothFlag INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Session " + " ADD COLUMN isSmoothed INTEGER NOT NULL DEFAULT 0")
            }
        }
        private val migration23To24 = object : Migration(23, 24) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing sessions receive the literal written in this DEFAULT as their
                // recordType.
                database.execSQL("ALTER TABLE Session " + " ADD COLUMN recordType TEXT NOT NULL DEFAULT '普通'")
            }
        }
        private val migration24To25 = object : Migration(24, 25) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Cloud resolves to the `cloud` table from 21→22. The four Cloud columns and
                // Sentence.tag are NOT NULL, so existing rows start with empty strings and zeros.
                database.execSQL("ALTER TABLE Cloud " + " ADD COLUMN speakers TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Cloud " + " ADD COLUMN speakersName TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Cloud " + " ADD COLUMN recommendSpeaker INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Cloud " + " ADD COLUMN distinguishFlag INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Sentence " + " ADD COLUMN tag INTEGER NOT NULL DEFAULT 0")
            }
        }
        private val migration25To26 = object : Migration(25, 26) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing Cloud rows get selectSpeaker 0.
                database.execSQL("ALTER TABLE Cloud " + " ADD COLUMN selectSpeaker INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val migration26To27 = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing sentences get startExt 0.
                database.execSQL("ALTER TABLE Sentence " + " ADD COLUMN startExt INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val migration27To28 = object : Migration(27, 28) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing sessions get an empty address.
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN address TEXT NOT NULL DEFAULT ''")
            }
        }
        private val migration28To29 = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // language is added to both Cloud and Session with the same empty-string default.
                database.execSQL("ALTER TABLE Cloud " + "ADD COLUMN language TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN language TEXT NOT NULL DEFAULT ''")
            }
        }
        private val migration29To30 = object : Migration(29, 30) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // User resolves to the `user` table from 21→22. Existing users get an empty
                // sgunionid.
                database.execSQL("ALTER TABLE User " + "ADD COLUMN sgunionid TEXT NOT NULL DEFAULT ''")
            }
        }
        private val migration30To31 = object : Migration(30, 31) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //Session
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN expiredTime INTEGER NOT NULL DEFAULT 0")
                // The new status columns have different defaults: storageStatus and transferStatus
                // start as 'Create', and cloudSyncStatus starts as 'Created'. Code that tests
                // these columns has to match each exact text.
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN storageStatus TEXT NOT NULL DEFAULT 'Create'")
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN transferStatus TEXT NOT NULL DEFAULT 'Create'")
                // localStatus starts at 0 and expiredTime, above, also starts at 0 for existing
                // sessions.
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN localStatus INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN cloudSyncStatus TEXT NOT NULL DEFAULT 'Created'")
                //Sentence
                database.execSQL("ALTER TABLE Sentence " + "ADD COLUMN stop INTEGER NOT NULL DEFAULT 0")
                // multiResultWord starts as the two-character text '[]' for existing sentences,
                // not as an empty string. In the same step Sentence.stop starts at 0, and the new
                // Record and SearchEntity tables start empty.
                database.execSQL("ALTER TABLE Sentence " + "ADD COLUMN multiResultWord TEXT NOT NULL DEFAULT '[]'")
                //Record
                database.execSQL("CREATE TABLE `Record` (`device_id` TEXT NOT NULL," +
                        "`remote_id` INTEGER NOT NULL," +
                        "`record_id` TEXT NOT NULL," +
                        "`object_key` TEXT NOT NULL DEFAULT ''," +
                        "`version` TEXT NOT NULL DEFAULT ''," +
                        "`play_audio_size` INTEGER NOT NULL DEFAULT 0," +
                        "`extra_info` TEXT NOT NULL DEFAULT ''," +
                        "`inTrash` INTEGER NOT NULL DEFAULT 0," +
                        "`recommended_speaker_cnt` INTEGER NOT NULL DEFAULT 0," +
                        "`transfer_language` TEXT NOT NULL DEFAULT ''," +
                        "`transfer_order_id` TEXT NOT NULL DEFAULT ''," +
                        "`current_edit_type` TEXT NOT NULL DEFAULT 'UNDEFINED'," +
                        "`create_time` TEXT NOT NULL DEFAULT '',`upload_time` TEXT NOT NULL DEFAULT ''," +
                        "`last_modified_time` TEXT NOT NULL DEFAULT ''," +
                        "`expired_time` TEXT NOT NULL DEFAULT ''," +
                        "`userId` TEXT," +
                        "`supported_speakers` TEXT NOT NULL DEFAULT ''," +
                        "`speaker_names` TEXT NOT NULL DEFAULT ''," +
                        " `title` TEXT NOT NULL DEFAULT '', " +
                        "`current_speaker` INTEGER NOT NULL DEFAULT 1," +
                        "`smooth` INTEGER NOT NULL DEFAULT 0," +
                        "`transfer_state` TEXT NOT NULL DEFAULT 'UNDEFINED'," +
                        "`decode_state` TEXT NOT NULL DEFAULT 'UNDEFINED'," +
                        "`audio_duration` TEXT NOT NULL DEFAULT ''," +
                        "`storageType` TEXT NOT NULL DEFAULT 'UNDEFINED'," +
                        "`edit_status` INTEGER NOT NULL DEFAULT 0," +
                        "`id` TEXT PRIMARY KEY NOT NULL)")
                //User表
                database.execSQL("ALTER TABLE User " + "ADD COLUMN common_user_id TEXT NOT NULL DEFAULT ''")
                //搜索表
                database.execSQL("CREATE TABLE `SearchEntity` (`deviceId` TEXT NOT NULL,`sessionRemoteId` INTEGER NOT NULL,`title` TEXT NOT NULL,`content` TEXT NOT NULL,`address` TEXT NOT NULL,`createdAt` INTEGER,`lastModifiedTime` INTEGER NOT NULL,`userId` TEXT,`id` TEXT PRIMARY KEY NOT NULL)")
            }
        }

        /**
         * Session表增加 isCheckComplete字段
         */
        private val migration31To32 = object : Migration(31, 32) {
            // Existing sessions start with isCheckComplete 0.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN isCheckComplete INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Record表增加 sub_version字段
         */
        private val migration32To33 = object : Migration(32, 33) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Works on the Record table that the 30→31 step creates. Existing records get an
                // empty sub_version.
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN sub_version TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * User表增加 login_type字段
         */
        private val migration33To34 = object : Migration(33, 34) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // login_type is nullable with no default, so existing users get NULL.
                database.execSQL("ALTER TABLE User " + "ADD COLUMN login_type TEXT")
            }
        }

        /**
         * 1、实体Record增加：current_format_version、create_format_version、outline_switch、soundinfo_switch、new_extra_info、summary、labels字段
         * 2、实体Session增加：failMarkPoints、labels字段
         * 3、实体Sentence增加：sentence_id字段
         * 4、新增实体Emphasis、Memo、Outline、OutlineSentence、SoundInfo
         */
        private val migration34To35 = object : Migration(34, 35) {
            // None of these statements reads the result of another, so their order here does not
            // change the outcome. sentence_id on Sentence has a default of 0 but no NOT NULL, so
            // existing rows get 0 while later inserts may still store NULL. The five new tables
            // start empty.
            override fun migrate(database: SupportSQLiteDatabase) {
                //Record新增字段
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN current_format_version TEXT NOT NULL DEFAULT ''")
                // Both format-version columns start as empty strings for existing records; the two
                // switches below start at 0.
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN create_format_version TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN outline_switch INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN soundinfo_switch INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN new_extra_info TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN summary TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN labels TEXT NOT NULL DEFAULT ''")
                //Session新增字段
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN failMarkPoints TEXT NOT NULL DEFAULT ''")
                // Session.labels starts as an empty string, like Record.labels above, and
                // failMarkPoints does too.
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN labels TEXT NOT NULL DEFAULT ''")
                //Sentence新增字段
                database.execSQL("ALTER TABLE Sentence " + "ADD COLUMN sentence_id INTEGER DEFAULT 0")
                //Emphasis新增表
                database.execSQL("CREATE TABLE `Emphasis` (`record_id` TEXT NOT NULL," +
                        "`id` INTEGER NOT NULL," +
                        "`point_time` TEXT ," +
                        "`sentence_ids` TEXT NOT NULL," +
                        "`start` INTEGER NOT NULL," +
                        "`emphasisId` TEXT PRIMARY KEY NOT NULL)")
                //Memo新增表
                database.execSQL("CREATE TABLE `Memo` (`user_id` TEXT NOT NULL," +
                        "`memo_id` TEXT NOT NULL," +
                        "`session_id` INTEGER NOT NULL," +
                        "`title` TEXT NOT NULL,`content` TEXT NOT NULL," +
                        "`create_time` TEXT NOT NULL DEFAULT ''," +
                        "`last_edit_time` TEXT NOT NULL DEFAULT ''," +
                        "`extra_info` TEXT NOT NULL DEFAULT ''," +
                        "`tranfer_state` TEXT NOT NULL DEFAULT ''," +
                        "`tranfer_error_info` TEXT NOT NULL DEFAULT ''," +
                        "`language` TEXT NOT NULL DEFAULT ''," +
                        "`duration` TEXT NOT NULL DEFAULT ''," +
                        "`inTrash` INTEGER NOT NULL DEFAULT 0,`id` TEXT PRIMARY KEY NOT NULL)")
                //Outline新增表
                database.execSQL("CREATE TABLE `Outline` (`user_id` TEXT," +
                        "`device_id` TEXT NOT NULL," +
                        "`remote_id` INTEGER NOT NULL," +
                        "`outline_id` INTEGER NOT NULL," +
                        "`summary` TEXT NOT NULL,`labels` TEXT NOT NULL,`id` TEXT PRIMARY KEY NOT NULL)")
                //OutlineSentence新增表
                database.execSQL("CREATE TABLE `OutlineSentence` (`user_id` TEXT," +
                        "`device_id` TEXT NOT NULL," +
                        "`remote_id` INTEGER NOT NULL,`outline_id` INTEGER NOT NULL," +
                        "`sentence_id` INTEGER NOT NULL," +
                        "`start` INTEGER NOT NULL,`end` INTEGER NOT NULL," +
                        "`text` TEXT NOT NULL,`stop` INTEGER NOT NULL DEFAULT 0," +
                        "`speaker` TEXT NOT NULL DEFAULT '',`multi_result_words` TEXT NOT NULL DEFAULT '[]'," +
                        "`id` TEXT PRIMARY KEY NOT NULL)")
                //SoundInfo,新增表
                database.execSQL("CREATE TABLE `SoundInfo` (`record_id` TEXT NOT NULL,`sound_info_id` INTEGER NOT NULL," +
                        "`sentence_id` INTEGER NOT NULL,`start_time` TEXT NOT NULL," +
                        "`end_time` TEXT NOT NULL," +
                        "`type` TEXT NOT NULL," +
                        "`id` TEXT PRIMARY KEY NOT NULL)")

            }
        }

        /**
         * 1、实体Session增加：denoiseSwitch、denoiseState、denoiseKey、length字段
         * 2、实体Record增加：has_denoised_audio、denosed_swich_on字段
         * 3、实体FileTask增加：length字段
         * 4、实体Sentence增加：sound_tag字段
         */
        private val migration35To36 = object : Migration(35, 36) {
            // Besides the columns named in its KDoc, this step also adds smartPlaySwitch to
            // Session and smart_play_switch to Record. Every column it adds is NOT NULL with a
            // default, so existing rows start at 0, an empty string or 'Create'.
            override fun migrate(database: SupportSQLiteDatabase) {
                //Session新增字段
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN denoiseSwitch INTEGER NOT NULL DEFAULT 0")
                //Record新增字段
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN has_denoised_audio INTEGER NOT NULL DEFAULT 0")
                // Existing records get has_denoised_audio 0 and denosed_swich_on 0.
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN denosed_swich_on INTEGER NOT NULL DEFAULT 0")
                //Session新增字段
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN denoiseState TEXT NOT NULL DEFAULT 'Create'")
                // Existing sessions get denoiseState 'Create' and an empty denoiseKey.
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN denoiseKey TEXT NOT NULL DEFAULT ''")
                // Session.length and FileTask.length both start at 0 for existing rows.
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN length INTEGER NOT NULL DEFAULT 0")
                //FileTask新增字段
                database.execSQL("ALTER TABLE FileTask " + "ADD COLUMN length INTEGER NOT NULL DEFAULT 0")
                //Sentence新增字段
                database.execSQL("ALTER TABLE Sentence " + "ADD COLUMN sound_tag INTEGER NOT NULL DEFAULT 0")
                //Session新增字段
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN smartPlaySwitch INTEGER NOT NULL DEFAULT 0")
                //Record新增字段
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN smart_play_switch INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * 1、实体Session增加：thumbnail、speed、isDamage字段
         * 2、实体Record增加：thumbnail、collection_id字段
         * 3、新增实体Image
         */
        private val migration36To37 = object : Migration(36, 37) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //Session新增字段
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN thumbnail TEXT NOT NULL DEFAULT ''")
                //Record新增字段
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN thumbnail TEXT NOT NULL DEFAULT ''")
                // Existing records get an empty thumbnail and an empty collection_id.
                database.execSQL("ALTER TABLE Record " + "ADD COLUMN collection_id TEXT NOT NULL DEFAULT ''")
                //Session新增字段
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN isDamage INTEGER NOT NULL DEFAULT 0")
                // speed is REAL with default 1, so existing sessions read back 1.0. isDamage
                // starts at 0 and Session.thumbnail starts empty. The new Image table starts
                // empty.
                database.execSQL("ALTER TABLE Session " + "ADD COLUMN speed REAL NOT NULL DEFAULT 1")
                //Image新增表
                database.execSQL("CREATE TABLE `Image` (`collection_id` TEXT NOT NULL," +
                        "`image_id` TEXT NOT NULL," +
                        "`theme` TEXT NOT NULL," +
                        "`download_url` TEXT NOT NULL," +
                        "`location` TEXT NOT NULL," +
                        "`mark_time` INTEGER NOT NULL," +
                        "`client_created_time` TEXT NOT NULL," +
                        "`client_image_id` TEXT NOT NULL," +
                        "`ocr_detail` TEXT NOT NULL," +
                        "`is_ocr` INTEGER NOT NULL," +
                        "`image_size` INTEGER NOT NULL," +
                        "`id` TEXT PRIMARY KEY NOT NULL)")
            }
        }

        /** The form most callers use; without a context, the application's. */
        @JvmOverloads fun getInstance(context: Context = App.getApplication()!!): MyDatabase = getDatabase(context)

        fun getDatabase(context: Context): MyDatabase {
            if (instance == null) {
                synchronized(MyDatabase::class.java) {
                    if (instance == null) {
                        instance = buildDatabase(context)
                    }
                }
            }
            // The !! holds because instance is non-null after the block: buildDatabase returns a
            // non-null value, and nothing in this file resets instance.
            return instance!!
        }

        /**
         * Passes context.applicationContext so the database never keeps a shorter-lived context,
         * such as an activity, alive. All migrations and the FrameworkOpenHelperFactory are
         * registered before build(). Room opens the file lazily, so the migrations run on the
         * first database access, not inside this call. From version 17 onward the steps form an
         * unbroken chain, so a file at version 30 runs the seven steps 30→31 through 36→37 in
         * order.
         */
        private fun buildDatabase(context: Context): MyDatabase {
            val database = Room.databaseBuilder(
                    context.applicationContext,
                    MyDatabase::class.java,
                    "DaiDatabase.db")
                    .addMigrations(migration12To13)
                    .addMigrations(migration17To18)
                    .addMigrations(migration18To19)
                    .addMigrations(migration19To20)
                    .addMigrations(migration20To21)
                    .addMigrations(migration21To22)
                    .addMigrations(migration22To23)
                    .addMigrations(migration23To24)
                    .addMigrations(migration24To25)
                    .addMigrations(migration25To26)
                    .addMigrations(migration26To27)
                    .addMigrations(migration27To28)
                    .addMigrations(migration28To29)
                    .addMigrations(migration29To30)
                    .addMigrations(migration30To31)
                    .addMigrations(migration31To32)
                    .addMigrations(migration32To33)
                    .addMigrations(migration33To34)
                    .addMigrations(migration34To35)
                    .addMigrations(migration35To36)
                    .addMigrations(migration36To37)
                    .openHelperFactory(FrameworkOpenHelperFactory())
                    // Callers keep database work off the main thread, so main-thread queries stay
                    // refused; a version the migrations cannot reach (13 to 16) starts empty.
                    .fallbackToDestructiveMigration()
                    .build()

            return database
        }
    }
}

/** The name some screens and managers use for this database. */
typealias AppDatabase = MyDatabase
