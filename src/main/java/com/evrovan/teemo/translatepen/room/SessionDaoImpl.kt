/*
 * Implements SessionDao directly against RoomDatabase. Writes compile a statement, bind positional
 * arguments through bind and execute it via write. Reads acquire a RoomSQLiteQuery, run it and map
 * rows through read(Cursor) into Session, or through transferList into TransferRelatedSessionData.
 * Live queries wrap a read in a ComputedLiveData that reruns it when the Session table is
 * invalidated. Per-field updates go through set, keyed by remoteId and userId. Many overrides only
 * forward to another method, so each SQL text exists once. Status enums are stored either through
 * RoomConverters or as their name.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.lifecycle.LiveData
import android.arch.persistence.db.SupportSQLiteProgram
import android.arch.persistence.room.InvalidationTracker
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.RoomSQLiteQuery
import android.database.Cursor

/**
 * SessionDao over the schema-37 Session table. Every column of the entity is written in table order
 * and read back by name; enums, the record type and the thumbnail list go through RoomConverters.
 * Each write runs in its own transaction, so LiveData readers of the table are told of it.
 */
class SessionDaoImpl(private val db: RoomDatabase) : SessionDao {
    /**
     * Turns enums, the record type and the thumbnail list into stored strings and back; shared by
     * values, read and transferList.
     */
    private val conv = RoomConverters()
    /**
     * 45 names, matched one-to-one by position with values(). Adding or moving a column means
     * changing both. addNew and save build their placeholders by splitting this list on commas, so
     * no spaces may appear in it.
     */
    private val columns = "deviceId,remoteId,sn,type,title,summary,timestamp,syncStatus,frontStatus,recognizeStatus,recognizing,wave," +
            "duration,length,recognizeTime,partResult,isNew,isFrom,userId,markPoints,failMarkPoints,address,translateSessionId,updatedAt," +
            "wordcount,offline,smoothFlag,isSmoothed,recordType,language,expiredTime,storageStatus,transferStatus,cloudSyncStatus," +
            "localStatus,isCheckComplete,labels,denoiseSwitch,denoiseState,denoiseKey,smartPlaySwitch,thumbnail,isDamage,speed,id"

    /**
     * Values for the columns in the same order. Enum-like fields are converted to strings here,
     * and everything else is bound as is by bind's type switch.
     */
    private fun values(s: Session): Array<Any?> = arrayOf(s.deviceId, s.remoteId, s.sn, conv.fromSessionType(s.type), s.title, s.summary,
            s.timestamp, conv.fromSyncStatus(s.syncStatus), conv.fromFrontStatus(s.frontStatus), conv.fromRecognizeStatus(s.recognizeStatus),
            s.recognizing, s.wave, s.duration, s.length, s.recognizeTime, s.partResult, s.isNew, s.isFrom, s.userId, s.markPoints,
            s.failMarkPoints, s.address, s.translateSessionId, s.updatedAt, s.wordcount, s.offline, s.smoothFlag, s.isSmoothed,
            conv.fromRecordType(s.recordType), s.language, s.expiredTime, conv.fromStorageStatus(s.storageStatus),
            conv.fromTransferStatus(s.transferStatus), conv.fromCloudSyncStatus(s.cloudSyncStatus), s.localStatus, s.isCheckComplete,
            s.labels, s.denoiseSwitch, conv.fromDenoiseStatus(s.denoiseState), s.denoiseKey, s.smartPlaySwitch,
            conv.fromStringList(s.thumbnail), s.isDamage, s.speed, s.id)

    /**
     * Reads by column name, so the SELECT * column order does not matter, and a missing column
     * throws from getColumnIndexOrThrow. str gives a non-null String. For that reason sn, userId,
     * markPoints and thumbnail are read through c.getString directly, and duration, isNew and
     * isFrom through intOrNull, keeping NULL as null.
     */
    private fun read(c: Cursor): Session {
        fun i(n: String) = c.getColumnIndexOrThrow(n)
        fun str(n: String): String = c.getString(i(n))
        fun int(n: String) = c.getInt(i(n))
        fun long(n: String) = c.getLong(i(n))
        // getInt alone cannot tell NULL from 0, so isNull is checked first.
        fun intOrNull(n: String) = if (c.isNull(i(n))) null else c.getInt(i(n))
        return Session(deviceId = str("deviceId"), remoteId = int("remoteId"), sn = c.getString(i("sn")),
                type = conv.toSessionType(str("type")), title = str("title"), summary = str("summary"), timestamp = long("timestamp"),
                syncStatus = conv.toSyncStatus(str("syncStatus")), frontStatus = conv.toFrontStatus(str("frontStatus")),
                recognizeStatus = conv.toRecognizeStatus(str("recognizeStatus")), recognizing = int("recognizing"),
                wave = c.getBlob(i("wave")), duration = intOrNull("duration"), length = int("length"), recognizeTime = long("recognizeTime"),
                partResult = str("partResult"), isNew = intOrNull("isNew"), isFrom = intOrNull("isFrom"), userId = c.getString(i("userId")),
                markPoints = c.getString(i("markPoints")), failMarkPoints = str("failMarkPoints"), address = str("address"),
                translateSessionId = long("translateSessionId"), updatedAt = long("updatedAt"), wordcount = int("wordcount"),
                offline = int("offline"), smoothFlag = int("smoothFlag"), isSmoothed = int("isSmoothed"),
                recordType = conv.toRecordType(str("recordType")), language = str("language"), expiredTime = long("expiredTime"),
                storageStatus = conv.toStorageStatus(str("storageStatus")), transferStatus = conv.toTransferStatus(str("transferStatus")),
                cloudSyncStatus = conv.toCloudSyncStatus(str("cloudSyncStatus")), localStatus = int("localStatus"),
                isCheckComplete = int("isCheckComplete"), labels = str("labels"), denoiseSwitch = int("denoiseSwitch"),
                denoiseState = conv.toDenoiseStatus(str("denoiseState")), denoiseKey = str("denoiseKey"),
                smartPlaySwitch = int("smartPlaySwitch"), thumbnail = conv.toStringList(c.getString(i("thumbnail"))).toMutableList(),
                isDamage = int("isDamage"), speed = c.getFloat(i("speed")), id = str("id"))
    }

    /**
     * SQLite parameters are 1-based, hence k + 1. Float and Double bind as REAL, other Numbers
     * such as Int and Long as INTEGER, and anything else, such as a Boolean, as its toString text.
     * Example: args (1000L, 7, "u1") bind as long 1000, long 7, string u1.
     */
    private fun bind(p: SupportSQLiteProgram, args: Array<out Any?>) = args.forEachIndexed { k, v ->
        when (v) {
            null -> p.bindNull(k + 1)
            is String -> p.bindString(k + 1, v)
            is ByteArray -> p.bindBlob(k + 1, v)
            is Float, is Double -> p.bindDouble(k + 1, (v as Number).toDouble())
            is Number -> p.bindLong(k + 1, v.toLong())
            else -> p.bindString(k + 1, v.toString())
        }
    }

    /**
     * The statement is compiled before the transaction and closed in finally. If
     * executeUpdateDelete throws, setTransactionSuccessful is skipped, so endTransaction rolls
     * back and the exception reaches the caller.
     */
    private fun write(sql: String, vararg args: Any?) {
        val stmt = db.compileStatement(sql)
        bind(stmt, args)
        db.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            stmt.close()
            db.endTransaction()
        }
    }

    /**
     * Acquires a pooled query sized to the argument count and binds it the same way. The cursor is
     * closed and the query released after rows returns, even when it throws. So rows must finish
     * all reading and return plain values, never the cursor.
     */
    private fun <T> read(sql: String, vararg args: Any?, rows: (Cursor) -> T): T {
        val query = RoomSQLiteQuery.acquire(sql, args.size)
        bind(query, args)
        val cursor = db.query(query)
        try {
            return rows(cursor)
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Starts before the first row; no match gives an empty list.
     */
    private fun list(sql: String, vararg args: Any?) = read(sql, *args) { c -> ArrayList<Session>().also { while (c.moveToNext()) it.add(read(c)) } }
    /**
     * Only the first row is mapped; none gives null.
     */
    private fun one(sql: String, vararg args: Any?) = read(sql, *args) { c -> if (c.moveToFirst()) read(c) else null }

    /** A LiveData that reruns block whenever the Session table changes. */
    private fun <T> live(block: () -> T): LiveData<T> = object : ComputedLiveData<T>() {
        // Created on the first compute, not in the constructor, and held in this field. The
        // tracker keeps it only weakly, so this reference keeps it registered while the LiveData
        // lives.
        private var observer: InvalidationTracker.Observer? = null
        override fun compute(): T {
            if (observer == null) {
                observer = object : InvalidationTracker.Observer("Session") {
                    override fun onInvalidated(tables: Set<String>) = invalidate()
                }
                db.invalidationTracker.addWeakObserver(observer!!)
            }
            // block runs on every compute, so each result is a fresh query.
            return block()
        }
    }.liveData

    /** UPDATE Session SET [assignments] WHERE remoteId = ? AND userId = ?, values first. */
    private fun set(assignments: String, userId: String?, remoteId: Int, vararg v: Any?) =
            write("UPDATE Session SET $assignments WHERE remoteId = ? AND userId = ?", *v, remoteId, userId)

    /**
     * Arguments go remoteId first, then userId. With a null userId, userId = ? binds NULL and
     * matches no row, as in every userId = ? query here. Rows without an owner are reached by
     * getAllExistedSession and getAllSessions.
     */
    private val byRemoteId = "SELECT * FROM Session WHERE remoteId = ? AND userId = ?"

    /**
     * One ? per column, 45 in all. A row clashing on a primary or unique key is deleted and this
     * one inserted in its place.
     */
    override fun addNew(session: Session) = write("INSERT OR REPLACE INTO Session($columns) VALUES (${columns.split(',').joinToString(",") { "?" }})", *values(session))
    /**
     * Matches only by id; userId is not checked.
     */
    override fun remove(session: Session) = write("DELETE FROM Session WHERE id = ?", session.id)
    /**
     * Sets all 45 columns, id included, then binds id once more for the WHERE, 46 arguments. If no
     * row has that id, nothing changes and nothing is inserted; a constraint clash aborts the
     * statement.
     */
    override fun save(session: Session) = write("UPDATE OR ABORT Session SET ${columns.split(',').joinToString(",") { "$it = ?" }} WHERE id = ?", *values(session), session.id)
    /**
     * set appends remoteId and userId after the values: updateRecognizeTime(u, 7, 1000) binds
     * 1000, 7, u.
     */
    override fun updateRecognizeTime(userId: String?, remoteId: Int, recognizeTime: Long) = set("recognizeTime=?", userId, remoteId, recognizeTime)
    override fun updateSummary(userId: String?, remoteId: Int, summary: String) = set("summary=?", userId, remoteId, summary)
    /**
     * syncStatus is stored through the converter, while frontStatus and recognizeStatus below are
     * stored as enum names and values() converts them. Queries here compare syncStatus with the
     * literals 'Delete', 'Remove', 'WAIT', 'Finish' and 'Synchronized', so the converter's text
     * decides what they match.
     */
    override fun updateSyncState(userId: String?, remoteId: Int, syncStatus: SyncStatus) = set("syncStatus=?", userId, remoteId, conv.fromSyncStatus(syncStatus))
    override fun updateRecognizeState(userId: String?, remoteId: Int, recognizeStatus: RecognizeStatus) = set("recognizeStatus=?", userId, remoteId, recognizeStatus.name)
    override fun updateFrontState(userId: String?, remoteId: Int, frontStatus: FrontStatus) = set("frontStatus=?", userId, remoteId, frontStatus.name)
    override fun updateRecognizing(userId: String?, remoteId: Int, recognizing: Int) = set("recognizing=?", userId, remoteId, recognizing)
    override fun updateStateAndRecognizing(userId: String?, remoteId: Int, syncStatus: SyncStatus, recognizeStatus: RecognizeStatus) =
            set("syncStatus=?, recognizeStatus=?", userId, remoteId, conv.fromSyncStatus(syncStatus), recognizeStatus.name)
    override fun updateOffline(userId: String?, remoteId: Int, offline: Int) = set("offline= ?", userId, remoteId, offline)
    override fun updateState(userId: String?, remoteId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus, recognizeStatus: RecognizeStatus) =
            set("syncStatus=?, frontStatus=?, recognizeStatus=?", userId, remoteId, conv.fromSyncStatus(syncStatus), frontStatus.name, recognizeStatus.name)
    override fun updateStateAndFrontStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus) =
            set("syncStatus=?, frontStatus=?", userId, remoteId, conv.fromSyncStatus(syncStatus), frontStatus.name)
    /**
     * A null wave binds NULL; a byte array binds as a blob.
     */
    override fun updateWave(userId: String?, remoteId: Int, wave: ByteArray?) = set("wave=?", userId, remoteId, wave)
    /**
     * Deletes by remoteId and userId, so the same remoteId under another user stays.
     */
    override fun removeById(userId: String?, remoteId: Int) = write("DELETE FROM Session WHERE remoteId = ? AND userId = ? ", remoteId, userId)
    override fun updateDuration(userId: String?, remoteId: Int, duration: Int) = set("duration=?", userId, remoteId, duration)
    override fun updateTitle(userId: String?, remoteId: Int, title: String) = set("title=?", userId, remoteId, title)
    override fun updateMarkPoints(userId: String?, remoteId: Int, markPoints: String?) = set("markPoints=?", userId, remoteId, markPoints)
    override fun updatePartResult(userId: String?, remoteId: Int, partResult: String) = set("partResult=?", userId, remoteId, partResult)
    override fun updateNewStatus(userId: String?, remoteId: Int, isNew: Int) = set("isNew=?", userId, remoteId, isNew)
    override fun updateUpdateTime(userId: String?, remoteId: Int, updatedAt: Long) = set("updatedAt=?", userId, remoteId, updatedAt)
    override fun updateRecognizeStateAndIndex(userId: String?, remoteId: Int, recognizeStatus: RecognizeStatus, summary: String, partResult: String) =
            set("recognizeStatus=? ,summary =? , partResult =?", userId, remoteId, recognizeStatus.name, summary, partResult)
    override fun updateWordCount(userId: String?, remoteId: Int, wordcount: Int) = set("wordcount=?", userId, remoteId, wordcount)
    /** Gives the row with this id to userId (rows kept from before accounts had no owner). */
    override fun updateExistedDatabase(id: String, userId: String?) = write("UPDATE Session SET userId=? WHERE id=?", userId, id)
    /**
     * Rows marked Delete or Remove are left out; the newest remoteId comes first.
     */
    override fun getLiveAll(userId: String?) =
            live<List<Session>> { list("SELECT * FROM Session WHERE syncStatus != 'Delete' AND syncStatus !='Remove' AND userId = ? ORDER BY remoteId DESC", userId) }
    override fun getAllSession(userId: String?): List<Session> = list("SELECT * FROM Session WHERE userId = ? ORDER BY remoteId DESC", userId)
    /**
     * SQLite treats == as =. With several WAIT rows for the device, the one with the highest
     * remoteId is returned.
     */
    override fun getWaitSession(userId: String?, deviceId: String) =
            one("SELECT * FROM Session WHERE userId = ? AND deviceId=? AND syncStatus == 'WAIT' ORDER BY remoteId DESC", userId, deviceId)
    /**
     * Finished means Finish or Synchronized here.
     */
    override fun getAllFinishSession(userId: String?): List<Session> =
            list("SELECT * FROM Session WHERE (syncStatus = 'Finish' OR syncStatus == 'Synchronized') AND userId = ? ORDER BY remoteId DESC", userId)
    override fun getLiveSessionsByType(userId: String?, type: SessionType) =
            live<List<Session>> { list("SELECT * FROM Session WHERE type = ? AND userId = ? ORDER BY remoteId DESC", type.name, userId) }
    /**
     * Leaves out Delete, Remove, Recording, Synchronized and Finish, so only rows of this type in
     * other sync states remain.
     */
    override fun getSessionsBySync(userId: String?, type: SessionType) = live<List<Session>> {
        list("SELECT * FROM Session WHERE userId = ? AND type = ? AND syncStatus != 'Delete' AND syncStatus !='Remove' And syncStatus !='Recording' And syncStatus !='Synchronized'And syncStatus !='Finish' ORDER BY remoteId DESC",
                userId, type.name)
    }
    /**
     * The status is bound through the converter, matching how updateSyncState stores it.
     */
    override fun getSessionsByStatus(userId: String?, syncStatus: SyncStatus): List<Session> =
            list("SELECT * FROM Session WHERE syncStatus = ? AND userId = ? ORDER BY remoteId DESC", conv.fromSyncStatus(syncStatus), userId)
    /**
     * Live form of getSessionByRId; emits null while no row matches.
     */
    override fun getSessionByFront(userId: String?, remoteId: Int) = live { one(byRemoteId, remoteId, userId) }
    override fun getSessionByRId(userId: String?, remoteId: Int) = one(byRemoteId, remoteId, userId)
    /**
     * MIN always yields one row, holding NULL when no Finish row exists, hence the isNull check.
     * The result is the lowest remoteId among Finish rows.
     */
    override fun getLastTime(userId: String?) = read("SELECT MIN(remoteId) FROM Session WHERE syncStatus == 'Finish' AND userId = ?", userId) { c ->
        if (c.moveToFirst() && !c.isNull(0)) c.getInt(0) else null
    }
    /**
     * Only rows whose userId IS NULL, which = ? could not find.
     */
    override fun getAllExistedSession(): List<Session> = list("SELECT * FROM Session WHERE userId is NULL ORDER BY remoteId DESC")

    /**
     * The overrides below mostly forward to methods above, sharing their SQL and argument order.
     */
    override fun insertSession(session: Session) = addNew(session)
    override fun updateSession(session: Session) = save(session)
    override fun deleteSession(session: Session) = remove(session)
    override fun getSession(userId: String?, remoteId: Int) = getSessionByRId(userId, remoteId)
    /**
     * Same query as getSessionByRId; no type filter is applied.
     */
    override fun getSessionByType(userId: String?, remoteId: Int) = getSessionByRId(userId, remoteId)
    override fun getSessionsByUser(userId: String?) = getAllSession(userId)
    /**
     * Every row of every user, null owners included.
     */
    override fun getAllSessions(): List<Session> = list("SELECT * FROM Session ORDER BY remoteId DESC")
    override fun getSessionsBySyncStatus(userId: String?, syncStatus: SyncStatus) = getSessionsByStatus(userId, syncStatus)
    /**
     * One placeholder per id after userId. The ints are boxed into an array so they spread as
     * varargs and bind as longs. An empty array gives IN (), which SQLite accepts and which
     * matches no row.
     */
    override fun getSessionsLiveByIds(userId: String?, ids: IntArray) = live<List<Session>> {
        list("SELECT * FROM Session WHERE userId = ? AND remoteId IN (${ids.joinToString(",") { "?" }}) ORDER BY remoteId DESC",
                userId, *ids.toTypedArray())
    }
    /**
     * Reads only the wave column; no matching row gives null.
     */
    override fun getSessionAudio(userId: String?, remoteId: Int) = read("SELECT wave FROM Session WHERE remoteId = ? AND userId = ?", remoteId, userId) { c ->
        if (c.moveToFirst()) c.getBlob(0) else null
    }
    /**
     * COUNT(*) always returns one row; 0 is only a fallback.
     */
    override fun getSessionCount(userId: String?) = read("SELECT COUNT(*) FROM Session WHERE userId = ?", userId) { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
    override fun updateSyncStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus) = updateSyncState(userId, remoteId, syncStatus)
    override fun updateSessionStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus) = updateSyncState(userId, remoteId, syncStatus)
    override fun updateFrontStatus(userId: String?, remoteId: Int, frontStatus: FrontStatus) = updateFrontState(userId, remoteId, frontStatus)
    override fun updateSyncAndRecognizeStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus, recognizeStatus: RecognizeStatus) =
            updateStateAndRecognizing(userId, remoteId, syncStatus, recognizeStatus)
    override fun updateSyncAndFrontStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus) =
            updateStateAndFrontStatus(userId, remoteId, syncStatus, frontStatus)
    override fun updateAllStatuses(userId: String?, remoteId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus, recognizeStatus: RecognizeStatus) =
            updateState(userId, remoteId, syncStatus, frontStatus, recognizeStatus)
    /**
     * cloudSyncStatus, denoiseState, storageStatus and transferStatus are written as enum names
     * here, while values() writes them through the converter.
     */
    override fun updateCloudSyncStatus(userId: String?, remoteId: Int, status: CloudSyncStatus) = set("cloudSyncStatus=?", userId, remoteId, status.name)
    override fun updateDenoiseStatus(userId: String?, remoteId: Int, status: DenoiseStatus) = set("denoiseState=?", userId, remoteId, status.name)
    override fun updateStorageStatus(userId: String?, remoteId: Int, status: StorageStatus) = set("storageStatus=?", userId, remoteId, status.name)
    override fun updateTransferStatus(userId: String?, remoteId: Int, status: TransferStatus) = set("transferStatus=?", userId, remoteId, status.name)
    override fun updateTransferAndStorageStatus(userId: String?, remoteId: Int, transferStatus: TransferStatus, storageStatus: StorageStatus) =
            set("transferStatus=?, storageStatus=?", userId, remoteId, transferStatus.name, storageStatus.name)
    override fun updateStatus(userId: String?, remoteId: Int, transferStatus: TransferStatus, storageStatus: StorageStatus) =
            updateTransferAndStorageStatus(userId, remoteId, transferStatus, storageStatus)
    override fun updateAddress(userId: String?, remoteId: Int, address: String) = set("address=?", userId, remoteId, address)
    override fun updateLanguage(userId: String?, remoteId: Int, language: String) = set("language=?", userId, remoteId, language)
    override fun updateLabel(userId: String?, remoteId: Int, labels: String) = set("labels=?", userId, remoteId, labels)
    override fun updateLocalStatus(userId: String?, remoteId: Int, localStatus: Int) = set("localStatus=?", userId, remoteId, localStatus)
    override fun updateDenoiseSwitch(userId: String?, remoteId: Int, denoiseSwitch: Int) = set("denoiseSwitch=?", userId, remoteId, denoiseSwitch)
    override fun updateDenoiseKey(userId: String?, remoteId: Int, denoiseKey: String) = set("denoiseKey=?", userId, remoteId, denoiseKey)
    override fun updateFailMarkPoints(userId: String?, remoteId: Int, failMarkPoints: String) = set("failMarkPoints=?", userId, remoteId, failMarkPoints)
    /**
     * Writes only the smartPlaySwitch column.
     */
    override fun updateRemoteInfo(userId: String?, remoteId: Int, smartPlaySwitch: Int) = set("smartPlaySwitch=?", userId, remoteId, smartPlaySwitch)
    override fun updateModifyTime(userId: String?, remoteId: Int, updatedAt: Long) = updateUpdateTime(userId, remoteId, updatedAt)
    override fun updateSessionTime(userId: String?, remoteId: Int, updatedAt: Long) = updateUpdateTime(userId, remoteId, updatedAt)
    override fun updateNew(userId: String?, remoteId: Int, isNew: Int) = updateNewStatus(userId, remoteId, isNew)
    override fun updateSessionTimestamp(userId: String?, remoteId: Int, timestamp: Long) = set("timestamp=?", userId, remoteId, timestamp)
    override fun updateCharCount(userId: String?, remoteId: Int, wordcount: Int) = updateWordCount(userId, remoteId, wordcount)
    /**
     * Writes the length column.
     */
    override fun updateParagraphLength(userId: String?, remoteId: Int, length: Int) = set("length=?", userId, remoteId, length)
    override fun updateCheckComplete(userId: String?, remoteId: Int, checkComplete: Int) = set("isCheckComplete=?", userId, remoteId, checkComplete)
    /**
     * The newest row of the device for the user, in any sync state, or null.
     */
    override fun findSessionByDevice(userId: String?, deviceId: String) =
            one("SELECT * FROM Session WHERE userId = ? AND deviceId = ? ORDER BY remoteId DESC", userId, deviceId)
    /**
     * Writes the summary column.
     */
    override fun updateSessionTitle(userId: String?, remoteId: Int, summary: String) = updateSummary(userId, remoteId, summary)
    /**
     * Writes the title column.
     */
    override fun updateSessionOwner(userId: String?, remoteId: Int, title: String) = updateTitle(userId, remoteId, title)
    /**
     * Writes the duration column.
     */
    override fun setSessionLevel(userId: String?, remoteId: Int, duration: Int) = updateDuration(userId, remoteId, duration)
    /**
     * Writes the denoiseSwitch column.
     */
    override fun updateSessionGroup(userId: String?, remoteId: Int, denoiseSwitch: Int) = updateDenoiseSwitch(userId, remoteId, denoiseSwitch)
    /**
     * Deletes the one row with this remoteId and userId; no type is involved.
     */
    override fun deleteSessionsByType(userId: String?, remoteId: Int) = removeById(userId, remoteId)
    /**
     * A Float binds as REAL via bindDouble.
     */
    override fun updateSpeed(userId: String?, remoteId: Int, speed: Float) = set("speed=?", userId, remoteId, speed)

    /**
     * Reads only the columns of transferQuery, found by name and passed to the constructor in the
     * order written; duration keeps NULL as null.
     */
    private fun transferList(sql: String, vararg args: Any?) = read(sql, *args) { c ->
        fun i(n: String) = c.getColumnIndexOrThrow(n)
        ArrayList<TransferRelatedSessionData>().also {
            while (c.moveToNext()) it.add(TransferRelatedSessionData(conv.toRecordType(c.getString(i("recordType"))), c.getString(i("sn")),
                    c.getInt(i("length")), conv.toSyncStatus(c.getString(i("syncStatus"))), c.getString(i("userId")), c.getInt(i("remoteId")),
                    c.getString(i("title")), c.getLong(i("timestamp")), conv.toFrontStatus(c.getString(i("frontStatus"))),
                    if (c.isNull(i("duration"))) null else c.getInt(i("duration")), c.getString(i("address")),
                    conv.toStorageStatus(c.getString(i("storageStatus"))), conv.toCloudSyncStatus(c.getString(i("cloudSyncStatus"))),
                    c.getInt(i("localStatus")), c.getInt(i("isDamage")), c.getString(i("id"))))
        }
    }
    /**
     * Callers append their own filters and ORDER BY. Arguments go the Delete and Remove names,
     * then userId, then any appended value. The statuses are bound as enum names, not through the
     * converter.
     */
    private val transferQuery = "SELECT recordType,sn,length,syncStatus,userId,remoteId,title,timestamp,frontStatus,duration,address,storageStatus," +
            "cloudSyncStatus,localStatus,isDamage,id FROM Session WHERE syncStatus NOT IN (?, ?) AND userId = ?"
    override fun getTransferSessions(userId: String?) = live<List<TransferRelatedSessionData>> {
        transferList("$transferQuery ORDER BY remoteId DESC", SyncStatus.Delete.name, SyncStatus.Remove.name, userId)
    }
    /**
     * A null sn binds NULL and matches no row.
     */
    override fun getTransferSessionsBySn(userId: String?, sn: String?) = live<List<TransferRelatedSessionData>> {
        transferList("$transferQuery AND sn = ? ORDER BY remoteId DESC", SyncStatus.Delete.name, SyncStatus.Remove.name, userId, sn)
    }
    /**
     * The highest remoteId among rows not yet Finish or Synchronized, or null; the status names
     * are bound via .name.
     */
    override fun getUnsyncMaxId(userId: String?) = one("SELECT * FROM Session WHERE userId = ? AND syncStatus NOT IN (?, ?) ORDER BY remoteId DESC LIMIT 1",
            userId, SyncStatus.Finish.name, SyncStatus.Synchronized.name)
    /**
     * The highest remoteId among Finish or Synchronized rows, or null.
     */
    override fun getFinishSessionMax(userId: String?) = one("SELECT * FROM Session WHERE userId = ? AND syncStatus IN (?, ?) ORDER BY remoteId DESC LIMIT 1",
            userId, SyncStatus.Finish.name, SyncStatus.Synchronized.name)
}
