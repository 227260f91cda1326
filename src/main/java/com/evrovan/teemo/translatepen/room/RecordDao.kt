/*
 * Room queries on the `record` table; most match a row by session_id together with id (the index
 * argument) or object_id (the recordId argument). Room generates code for each annotated method
 * from its SQL and binds every :name to the parameter of that name. The unannotated methods at the
 * end carry no SQL in this interface.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface RecordDao {

    /**
     * With a null sessionId the test session_id = NULL is never true, so this and every other
     * session-scoped query here matches no row. The next query returns the row holding the
     * session's largest id, or null when the session has no rows, since max(id) is then NULL. The
     * filter query after it keeps rows whose type equals type, whose record_level is at least
     * state and whose title or content contains key. When key is null no row passes. Results are
     * sorted newest create_time first.
     */
    @Query("select * from `record` where session_id=:sessionId and id=:index")
    fun getRecord(sessionId: String?, index:Int): Record?

    @Query("select * from `record` where id = (select max(id) from `record` where session_id=:sessionId) group by :recordId")
    fun getRecordById(sessionId: String?, recordId: String): Record?

    @Query("SELECT * FROM `record` WHERE type = :type AND record.record_level >= :state AND (title LIKE '%'||:key ||'%' OR content LIKE '%'||:key ||'%') AND (client_id & :intArray) != 0 ORDER BY create_time DESC")
    fun getRecordsByFilter(type: Int, state: Int, key: String?, intArray: IntArray): List<Record>

    /**
     * Ascending create_time, so the oldest record comes first.
     */
    @Query("SELECT * FROM `record` WHERE session_id = :sessionId order by create_time")
    fun getRecordsBySession(sessionId: String?): List<Record>

    /**
     * recordId is compared with object_id, not id; every row of the session with that object_id
     * gets the new state.
     */
    @Query("update `record` set transfer_state = :transferState where session_id=:sessionId and object_id = :recordId")
    fun updateTransferState( sessionId: String?, recordId: String, transferState: String)

    /**
     * Highest order_id first.
     */
    @Query("SELECT * FROM `record` WHERE session_id = :sessionId order by order_id DESC")
    fun getRecordsByOrder(sessionId: String?, orderId: String): List<Record>

    /**
     * Here the id argument is compared with order_id, so every row of the session sharing that
     * order_id is deleted.
     */
    @Query("DELETE FROM `record` WHERE session_id = :sessionId AND order_id = :id")
    fun deleteRecordBySession(sessionId: String?, id: Int)

    /**
     * REPLACE deletes a row that conflicts on a key and inserts this one, so inserting again
     * overwrites the row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecord(record: Record)

    @Delete
    fun deleteRecord(record: Record)

    @Query("DELETE FROM `record` WHERE session_id = :type")
    fun deleteRecordsByType(type: Int)

    /**
     * All three of session_id, id and object_id must match; storage_key is the column written.
     */
    @Query("update `record` set storage_key = :objectKey where session_id=:sessionId and id=:index and object_id = :recordId")
    fun updateObjectKey(sessionId: String?, index: Int,recordId: String, objectKey: String)

    @Query("update `record` set storage_type = :storageType where session_id=:sessionId and object_id = :recordId")
    fun updateStorageType(sessionId: String?, recordId: String, storageType: String)

    @Update
    fun updateRecord(record: Record)

    @Query("update `record` set extra_info = :newExtraInfo where session_id = :sessionId and object_id = :recordId")
    fun updateExtraInfo(sessionId: String?, recordId: String, newExtraInfo: String)

    @Query("update `record` set speakers_name = :speakersName where session_id=:sessionId and id=:index")
    fun updateSpeakersName(sessionId: String?, index: Int, speakersName: String)

    @Query("update `record` set file_duration = :audioDuration where session_id=:sessionId and id=:index")
    fun updateAudioDuration(sessionId: String?, index: Int, audioDuration: String)

    @Query("update `record` set collect_id = :collectionId where session_id=:sessionId and id=:index")
    fun updateCollectionId(sessionId: String?, index: Int, collectionId: String)

    @Query("update `record` set flag = :flag where session_id=:sessionId and id=:index")
    fun updateRecordFlag(sessionId: String?, index: Int, flag: Int)

    @Query("update `record` set status = :status where session_id=:sessionId and id=:index")
    fun updateRecordStatus(sessionId: String?, index: Int, status: Int)

    @Query("update `record` set retry_count = :count where session_id=:sessionId and id=:index")
    fun updateRetryCount(sessionId: String?, index: Int, count: Int)

    @Query("update `record` set transfer_order_id = :transferOrderId where session_id=:sessionId and id=:index")
    fun updateTransferOrderId(sessionId: String?, index: Int, transferOrderId: String)

    @Query("update `record` set task_priority = :priority where session_id=:sessionId and id=:index")
    fun updateRecordPriority(sessionId: String?, index: Int, priority: Int)

    @Query("update `record` set record_level = :level where session_id=:sessionId and id=:index")
    fun updateRecordLevel(sessionId: String?, index: Int, level: Int)

    // RecordDaoImpl's own names for the same rows (its SQL is in the implementation).
    fun insert(record: Record)
    fun delete(record: Record)
    fun update(record: Record)
    fun deleteByUserIdAndRemoteId(userId: String?, remoteId: Int)
    fun deleteByRemoteId(remoteId: Int)
    fun updateRecordIdAndObjectKey(userId: String?, remoteId: Int, recordId: String, objectKey: String)
    fun updateNewExtraInfo(userId: String?, recordId: String, newExtraInfo: String?)
    fun updateSpeakerNames(userId: String?, remoteId: Int, speakerNames: String)
    fun updateEditStatus(userId: String?, remoteId: Int, editStatus: Int)
    fun updateSmooth(userId: String?, remoteId: Int, smooth: Int)
    fun updateOutlineSwitch(userId: String?, remoteId: Int, outlineSwitch: Int)
    fun updateSoundInfoSwitch(userId: String?, remoteId: Int, soundInfoSwitch: Int)
    fun updateSmartPlaySwitch(userId: String?, remoteId: Int, smartPlaySwitch: Int)
    fun getRecordByRemoteId(userId: String?, remoteId: Int): Record?
    fun getRecordByRecordId(userId: String?, recordId: String): Record?
    fun getRecordsByTransferOrderId(userId: String?, transferOrderId: String): List<Record>
    fun getRecords(userId: String?): List<Record>
    fun getRecordsBefore(remoteId: Int, size: Int, userId: String?, excludes: IntArray): List<Record>
}
