/*
 * Wraps a RecordDao so that every call goes to it while holding one ReentrantLock owned by the
 * wrapper, with checkOpen() called first inside the lock. Callers keep the RecordDao interface
 * unchanged, and calls through the same wrapper run one at a time. Each method holds the lock only
 * for its single delegated call. A caller's read followed by a write is therefore two separate
 * holds, and another thread can run between them. Calls made on the delegate directly, or through
 * a different wrapper, are not ordered against this lock.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The delegate is the only store; the wrapper keeps no record data of its own, only the lock.
 */
class LockedRecordDao(private val recordDao: RecordDao) : RecordDao {
    override fun getRecord(sessionId: String?, index: Int): Record? {
        // The return inside withLock leaves the method directly. withLock unlocks in a finally
        // block, so the lock is released on return and also when checkOpen() or the delegate
        // throws.
        lock.withLock {
            // checkOpen() runs inside the lock, so no other call through this wrapper can come
            // between its check and the delegated call.
            checkOpen()
            return recordDao.getRecord(sessionId, index)
        }
    }

    override fun getRecordById(sessionId: String?, recordId: String): Record? {
        lock.withLock {
            checkOpen()
            return recordDao.getRecordById(sessionId, recordId)
        }
    }

    /**
     * orderId is passed through untouched; which rows come back, and in what order, is up to the
     * delegate's query.
     */
    override fun getRecordsByOrder(sessionId: String?, orderId: String): List<Record> {
        lock.withLock {
            checkOpen()
            return recordDao.getRecordsByOrder(sessionId, orderId)
        }
    }

    override fun deleteRecordBySession(sessionId: String?, id: Int) {
        lock.withLock {
            checkOpen()
            recordDao.deleteRecordBySession(sessionId, id)
        }
    }

    override fun getRecordsBySession(sessionId: String?): List<Record> {
        lock.withLock {
            checkOpen()
            return recordDao.getRecordsBySession(sessionId)
        }
    }

    override fun getRecordsByFilter(
        type: Int,
        state: Int,
        key: String?,
        intArray: IntArray
    ): List<Record> {
        // The filter arguments, including a null key, go to the delegate unchanged; this wrapper
        // adds no checks on them.
        lock.withLock {
            checkOpen()
            return recordDao.getRecordsByFilter(type, state, key, intArray)
        }
    }

    override fun updateTransferState(sessionId: String?, recordId: String, transferState: String) {
        lock.withLock {
            checkOpen()
            recordDao.updateTransferState(sessionId, recordId, transferState)
        }
    }

    override fun updateStorageType(sessionId: String?, recordId: String, storageType: String) {
        lock.withLock {
            checkOpen()
            recordDao.updateStorageType(sessionId, recordId, storageType)
        }
    }

    override fun insertRecord(record: Record) {
        lock.withLock {
            checkOpen()
            recordDao.insertRecord(record)
        }
    }

    override fun deleteRecord(record: Record) {
        lock.withLock {
            checkOpen()
            recordDao.deleteRecord(record)
        }
    }

    override fun updateRecord(record: Record) {
        lock.withLock {
            checkOpen()
            recordDao.updateRecord(record)
        }
    }

    override fun deleteRecordsByType(type: Int) {
        lock.withLock {
            checkOpen()
            recordDao.deleteRecordsByType(type)
        }
    }

    /**
     * recordId and objectKey are both String and are passed by position, so swapping them would
     * still compile; the order here must match the interface.
     */
    override fun updateObjectKey(sessionId: String?, index: Int, recordId: String, objectKey: String) {
        lock.withLock {
            checkOpen()
            recordDao.updateObjectKey(sessionId, index, recordId, objectKey)
        }
    }

    override fun updateExtraInfo(sessionId: String?, recordId: String, newExtraInfo: String) {
        lock.withLock {
            checkOpen()
            recordDao.updateExtraInfo(sessionId, recordId, newExtraInfo)
        }
    }

    override fun updateSpeakersName(sessionId: String?, index: Int, speakersName: String) {
        lock.withLock {
            checkOpen()
            recordDao.updateSpeakersName(sessionId, index, speakersName)
        }
    }

    override fun updateAudioDuration(sessionId: String?, index: Int, audioDuration: String) {
        lock.withLock {
            checkOpen()
            recordDao.updateAudioDuration(sessionId, index, audioDuration)
        }
    }

    override fun updateCollectionId(sessionId: String?, index: Int, collectionId: String) {
        lock.withLock {
            checkOpen()
            recordDao.updateCollectionId(sessionId, index, collectionId)
        }
    }

    override fun updateRecordFlag(sessionId: String?, index: Int, flag: Int) {
        lock.withLock {
            checkOpen()
            recordDao.updateRecordFlag(sessionId, index, flag)
        }
    }

    override fun updateRecordStatus(sessionId: String?, index: Int, status: Int) {
        lock.withLock {
            checkOpen()
            recordDao.updateRecordStatus(sessionId, index, status)
        }
    }

    override fun updateRetryCount(sessionId: String?, index: Int, count: Int) {
        lock.withLock {
            checkOpen()
            recordDao.updateRetryCount(sessionId, index, count)
        }
    }

    override fun updateTransferOrderId(sessionId: String?, index: Int, transferOrderId: String) {
        lock.withLock {
            checkOpen()
            recordDao.updateTransferOrderId(sessionId, index, transferOrderId)
        }
    }

    override fun updateRecordPriority(sessionId: String?, index: Int, priority: Int) {
        lock.withLock {
            checkOpen()
            recordDao.updateRecordPriority(sessionId, index, priority)
        }
    }

    override fun updateRecordLevel(sessionId: String?, index: Int, level: Int) {
        lock.withLock {
            checkOpen()
            recordDao.updateRecordLevel(sessionId, index, level)
        }
    }

    /**
     * Declared after the methods but initialized when the wrapper is constructed, before any
     * method can run. It is non-fair by default, so waiting threads are not served in arrival
     * order. It is reentrant, so a thread already holding it, for example when the delegate calls
     * back into this wrapper, takes it again without blocking.
     */
    private val lock = ReentrantLock()

    /**
     * Expression bodies return whatever withLock returns, which is the delegate's result. For the
     * Unit methods that result is Unit, so these signatures still match the interface.
     */
    override fun insert(record: Record) = lock.withLock { checkOpen(); recordDao.insert(record) }
    override fun delete(record: Record) = lock.withLock { checkOpen(); recordDao.delete(record) }
    override fun update(record: Record) = lock.withLock { checkOpen(); recordDao.update(record) }
    override fun deleteByUserIdAndRemoteId(userId: String?, remoteId: Int) = lock.withLock { checkOpen(); recordDao.deleteByUserIdAndRemoteId(userId, remoteId) }
    override fun deleteByRemoteId(remoteId: Int) = lock.withLock { checkOpen(); recordDao.deleteByRemoteId(remoteId) }
    /**
     * As in updateObjectKey, the two String arguments recordId and objectKey are forwarded by
     * position, so their order must match the interface.
     */
    override fun updateRecordIdAndObjectKey(userId: String?, remoteId: Int, recordId: String, objectKey: String) = lock.withLock { checkOpen(); recordDao.updateRecordIdAndObjectKey(userId, remoteId, recordId, objectKey) }
    /**
     * newExtraInfo may be null here, unlike in updateExtraInfo above, and the null is forwarded as
     * is.
     */
    override fun updateNewExtraInfo(userId: String?, recordId: String, newExtraInfo: String?) = lock.withLock { checkOpen(); recordDao.updateNewExtraInfo(userId, recordId, newExtraInfo) }
    override fun updateSpeakerNames(userId: String?, remoteId: Int, speakerNames: String) = lock.withLock { checkOpen(); recordDao.updateSpeakerNames(userId, remoteId, speakerNames) }
    override fun updateEditStatus(userId: String?, remoteId: Int, editStatus: Int) = lock.withLock { checkOpen(); recordDao.updateEditStatus(userId, remoteId, editStatus) }
    override fun updateSmooth(userId: String?, remoteId: Int, smooth: Int) = lock.withLock { checkOpen(); recordDao.updateSmooth(userId, remoteId, smooth) }
    override fun updateOutlineSwitch(userId: String?, remoteId: Int, outlineSwitch: Int) = lock.withLock { checkOpen(); recordDao.updateOutlineSwitch(userId, remoteId, outlineSwitch) }
    override fun updateSoundInfoSwitch(userId: String?, remoteId: Int, soundInfoSwitch: Int) = lock.withLock { checkOpen(); recordDao.updateSoundInfoSwitch(userId, remoteId, soundInfoSwitch) }
    override fun updateSmartPlaySwitch(userId: String?, remoteId: Int, smartPlaySwitch: Int) = lock.withLock { checkOpen(); recordDao.updateSmartPlaySwitch(userId, remoteId, smartPlaySwitch) }
    override fun getRecordByRemoteId(userId: String?, remoteId: Int): Record? = lock.withLock { checkOpen(); recordDao.getRecordByRemoteId(userId, remoteId) }
    override fun getRecordByRecordId(userId: String?, recordId: String): Record? = lock.withLock { checkOpen(); recordDao.getRecordByRecordId(userId, recordId) }
    override fun getRecordsByTransferOrderId(userId: String?, transferOrderId: String): List<Record> = lock.withLock { checkOpen(); recordDao.getRecordsByTransferOrderId(userId, transferOrderId) }
    override fun getRecords(userId: String?): List<Record> = lock.withLock { checkOpen(); recordDao.getRecords(userId) }
    /**
     * size, remoteId and excludes reach the delegate unchecked; a zero or negative size is left
     * for the delegate to handle.
     */
    override fun getRecordsBefore(remoteId: Int, size: Int, userId: String?, excludes: IntArray): List<Record> = lock.withLock { checkOpen(); recordDao.getRecordsBefore(remoteId, size, userId, excludes) }
}
