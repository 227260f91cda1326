/*
 * Declares the session store's operations as a plain interface, with no Room annotations or SQL,
 * so what each call writes or returns is set by its implementation. Most methods address one
 * session by the (userId, remoteId) pair and change one or more of its status values or fields.
 * Reads mostly return a nullable Session, a List, or LiveData for callers that observe. Several
 * methods share the same parameter list under different names. A change to what one of them writes
 * should be checked against the others.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.lifecycle.LiveData

/**
 * The Session table (schema 37). A session is found by its owner (userId) and the pen's number for
 * it (remoteId); a null userId matches no row. The first group keeps the queries of the generated
 * DAO; the names below them are the ones the app's callers use for the same columns.
 */
interface SessionDao {
    /**
     * addNew, save and remove take the whole Session, the same parameter as insertSession,
     * updateSession and deleteSession below.
     */
    fun addNew(session: Session)
    fun remove(session: Session)
    fun save(session: Session)
    fun updateRecognizeTime(userId: String?, remoteId: Int, recognizeTime: Long)
    fun updateSummary(userId: String?, remoteId: Int, summary: String)
    /**
     * Same parameters as updateSyncStatus and updateSessionStatus further down.
     */
    fun updateSyncState(userId: String?, remoteId: Int, syncStatus: SyncStatus)
    fun updateRecognizeState(userId: String?, remoteId: Int, recognizeStatus: RecognizeStatus)
    fun updateFrontState(userId: String?, remoteId: Int, frontStatus: FrontStatus)
    fun updateRecognizing(userId: String?, remoteId: Int, recognizing: Int)
    /**
     * Takes a sync status and a recognize status, not the recognizing Int that updateRecognizing
     * writes; updateSyncAndRecognizeStatus has the same parameters.
     */
    fun updateStateAndRecognizing(userId: String?, remoteId: Int, syncStatus: SyncStatus, recognizeStatus: RecognizeStatus)
    fun updateOffline(userId: String?, remoteId: Int, offline: Int)
    /**
     * Sets all three statuses in one call. updateAllStatuses has the same parameter list, as
     * updateSyncAndFrontStatus does for updateStateAndFrontStatus below.
     */
    fun updateState(userId: String?, remoteId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus, recognizeStatus: RecognizeStatus)
    fun updateStateAndFrontStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus)
    /**
     * wave is a nullable ByteArray, so callers may pass null.
     */
    fun updateWave(userId: String?, remoteId: Int, wave: ByteArray?)
    fun removeById(userId: String?, remoteId: Int)
    fun updateDuration(userId: String?, remoteId: Int, duration: Int)
    fun updateTitle(userId: String?, remoteId: Int, title: String)
    /**
     * markPoints may be null, while updateFailMarkPoints accepts only a non-null String.
     */
    fun updateMarkPoints(userId: String?, remoteId: Int, markPoints: String?)
    fun updatePartResult(userId: String?, remoteId: Int, partResult: String)
    fun updateNewStatus(userId: String?, remoteId: Int, isNew: Int)
    /**
     * updateModifyTime and updateSessionTime take the same Long updatedAt; updateSessionTimestamp
     * differs only in its parameter name.
     */
    fun updateUpdateTime(userId: String?, remoteId: Int, updatedAt: Long)
    fun updateRecognizeStateAndIndex(userId: String?, remoteId: Int, recognizeStatus: RecognizeStatus, summary: String, partResult: String)
    /**
     * Same shape as updateCharCount below, as updateNewStatus is to updateNew.
     */
    fun updateWordCount(userId: String?, remoteId: Int, wordcount: Int)
    /**
     * Unlike the others, takes a String id rather than an Int remoteId, with userId second.
     */
    fun updateExistedDatabase(id: String, userId: String?)
    fun getLiveAll(userId: String?): LiveData<List<Session>>
    fun getAllSession(userId: String?): List<Session>
    /**
     * Looks a session up by deviceId rather than remoteId; findSessionByDevice takes the same two
     * arguments.
     */
    fun getWaitSession(userId: String?, deviceId: String): Session?
    fun getAllFinishSession(userId: String?): List<Session>
    /**
     * getSessionsBySync takes the same (userId, SessionType) arguments, whatever its name
     * suggests.
     */
    fun getLiveSessionsByType(userId: String?, type: SessionType): LiveData<List<Session>>
    fun getSessionsBySync(userId: String?, type: SessionType): LiveData<List<Session>>
    /**
     * getSessionsBySyncStatus takes the same (userId, SyncStatus) pair.
     */
    fun getSessionsByStatus(userId: String?, syncStatus: SyncStatus): List<Session>
    /**
     * The LiveData holds a nullable Session, so observers must handle null.
     */
    fun getSessionByFront(userId: String?, remoteId: Int): LiveData<Session?>
    fun getSessionByRId(userId: String?, remoteId: Int): Session?
    fun getLastTime(userId: String?): Int?
    fun getAllExistedSession(): List<Session>

    fun insertSession(session: Session)
    fun updateSession(session: Session)
    fun deleteSession(session: Session)
    /**
     * getSessionByRId, getSessionByType and this method all take the (userId, remoteId) pair and
     * return a nullable Session.
     */
    fun getSession(userId: String?, remoteId: Int): Session?
    fun getSessionByType(userId: String?, remoteId: Int): Session?
    fun getSessionsByUser(userId: String?): List<Session>
    /**
     * getAllSessions and getAllExistedSession take no userId, so their arguments do not limit them
     * to one owner.
     */
    fun getAllSessions(): List<Session>
    fun getSessionsBySyncStatus(userId: String?, syncStatus: SyncStatus): List<Session>
    /**
     * Takes many ids in one IntArray and returns LiveData to observe, not a one-time list.
     */
    fun getSessionsLiveByIds(userId: String?, ids: IntArray): LiveData<List<Session>>
    fun getSessionAudio(userId: String?, remoteId: Int): ByteArray?
    fun getSessionCount(userId: String?): Int
    fun updateSyncStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus)
    fun updateSessionStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus)
    fun updateFrontStatus(userId: String?, remoteId: Int, frontStatus: FrontStatus)
    fun updateSyncAndRecognizeStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus, recognizeStatus: RecognizeStatus)
    fun updateSyncAndFrontStatus(userId: String?, remoteId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus)
    fun updateAllStatuses(userId: String?, remoteId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus, recognizeStatus: RecognizeStatus)
    fun updateCloudSyncStatus(userId: String?, remoteId: Int, status: CloudSyncStatus)
    fun updateDenoiseStatus(userId: String?, remoteId: Int, status: DenoiseStatus)
    fun updateStorageStatus(userId: String?, remoteId: Int, status: StorageStatus)
    fun updateTransferStatus(userId: String?, remoteId: Int, status: TransferStatus)
    /**
     * updateStatus takes the same transfer and storage status pair, in the same order.
     */
    fun updateTransferAndStorageStatus(userId: String?, remoteId: Int, transferStatus: TransferStatus, storageStatus: StorageStatus)
    fun updateStatus(userId: String?, remoteId: Int, transferStatus: TransferStatus, storageStatus: StorageStatus)
    fun updateAddress(userId: String?, remoteId: Int, address: String)
    fun updateLanguage(userId: String?, remoteId: Int, language: String)
    fun updateLabel(userId: String?, remoteId: Int, labels: String)
    fun updateLocalStatus(userId: String?, remoteId: Int, localStatus: Int)
    fun updateDenoiseSwitch(userId: String?, remoteId: Int, denoiseSwitch: Int)
    fun updateDenoiseKey(userId: String?, remoteId: Int, denoiseKey: String)
    fun updateFailMarkPoints(userId: String?, remoteId: Int, failMarkPoints: String)
    fun updateRemoteInfo(userId: String?, remoteId: Int, smartPlaySwitch: Int)
    fun updateModifyTime(userId: String?, remoteId: Int, updatedAt: Long)
    fun updateSessionTime(userId: String?, remoteId: Int, updatedAt: Long)
    fun updateNew(userId: String?, remoteId: Int, isNew: Int)
    fun updateSessionTimestamp(userId: String?, remoteId: Int, timestamp: Long)
    fun updateCharCount(userId: String?, remoteId: Int, wordcount: Int)
    fun updateParagraphLength(userId: String?, remoteId: Int, length: Int)
    fun updateCheckComplete(userId: String?, remoteId: Int, checkComplete: Int)
    fun findSessionByDevice(userId: String?, deviceId: String): Session?
    // More names callers use; each writes the column its callers pass (the summary, the title, the duration ...).
    fun updateSessionTitle(userId: String?, remoteId: Int, summary: String)
    fun updateSessionOwner(userId: String?, remoteId: Int, title: String)
    fun setSessionLevel(userId: String?, remoteId: Int, duration: Int)
    fun updateSessionGroup(userId: String?, remoteId: Int, denoiseSwitch: Int)
    fun deleteSessionsByType(userId: String?, remoteId: Int)
    /**
     * speed is the only Float argument in this interface.
     */
    fun updateSpeed(userId: String?, remoteId: Int, speed: Float)
    /** The user's sessions that are not deleted, as the transfer center watches them; BySn: those of one pen. */
    fun getTransferSessions(userId: String?): LiveData<List<TransferRelatedSessionData>>
    /**
     * sn is nullable, so the pen filter may receive null.
     */
    fun getTransferSessionsBySn(userId: String?, sn: String?): LiveData<List<TransferRelatedSessionData>>
    /** The session with the highest remoteId not yet synchronized (neither Finish nor Synchronized) / the highest finished one. */
    fun getUnsyncMaxId(userId: String?): Session?
    fun getFinishSessionMax(userId: String?): Session?
}
