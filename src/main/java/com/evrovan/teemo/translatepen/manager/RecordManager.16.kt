package com.evrovan.teemo.translatepen.manager

import android.text.TextUtils
import com.google.gson.Gson
import com.evrovan.teemo.log.util.getAudioDuration
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.AudioType
import com.evrovan.teemo.translatepen.bean.DetectionLevel
import com.evrovan.teemo.translatepen.bean.NewExtraInfo
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.network.RecordApi
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordDecodeState
import com.evrovan.teemo.translatepen.room.RecordTransferState
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.ArrayList
import kotlin.concurrent.thread

/**
 * Singleton that builds local sessions from fetched records and applies server-side edits to a
 * record's sentences.
 */
class RecordManager {

    class IntPair(val first: Int, val second: Int) {
        override fun toString(): String {
            // Renders as "first_second", e.g. IntPair(3, 7) gives "3_7".
            return "${first}_${second}"
        }

        companion object
    }

    companion object {
        private var instance: RecordManager? = null

        /**
         * Created lazily; the lock is taken only while no instance exists yet.
         */
        fun getInstance(): RecordManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = RecordManager()
                    }
                }
            }
            return instance!!
        }
    }

    fun fetchRecords(showDialog: Boolean) {
        // All database work runs on a new background thread, so results are reported through
        // statusMessage.postValue.
        thread {
            // With no local sessions (null or zero count), Integer.MAX_VALUE is passed to the
            // record filter instead of 0.
            var time = getContentDao().getSessionCount(App.mUser?.userId).let {
                if (it == null || it == 0) {
                    Integer.MAX_VALUE
                } else {
                    it
                }
            }
            logDebug("time = $time")
            var recordIds: ArrayList<Int> = arrayListOf()
            var pageSize = 20
            // Only the silent fetch counts sessions waiting for Remove or Delete; their remote ids
            // go into the filter and each takes one of the 20 page slots.
            if (!showDialog) {
                val sessionsByDate = getContentDao().getSessionsByDate(App.mUser?.userId)
                val waitDeleteSessions = sessionsByDate.filter { session ->
                    session.syncStatus == SyncStatus.Remove || session.syncStatus == SyncStatus.Delete
                }
                // intersect returns a set, so this is the number of distinct pending sessions;
                // e.g. 5 pending gives a page size of 15.
                val needDeleteSize = sessionsByDate.intersect(waitDeleteSessions).size
                recordIds.addAll(waitDeleteSessions.map { session ->
                    session.remoteId
                })
                // With 20 or more pending, nothing is fetched and no message is posted.
                if (needDeleteSize >= 20) {
                    return@thread
                } else {
                    pageSize = 20 - needDeleteSize
                }
            }
            var records = getRecordDao().getRecordsByFilter(time, pageSize, App.mUser?.userId, recordIds)
            if (records.isEmpty()) {
                if (showDialog) {
                    statusMessage.postValue(TimeUtils.getString(R.string.not_more))
                }
                return@thread
            }
            records.forEach { record ->
                val extraInfo = if (!TextUtils.isEmpty(record.newExtraInfo)) Gson().fromJson(record.newExtraInfo, NewExtraInfo::class.java) else null

                // A missing or empty sn is replaced by this fixed placeholder.
                val sn = if (extraInfo?.sn != null && extraInfo.sn!!.isNotEmpty()) extraInfo.sn else "1111111111111111"
                val audioDuration = getAudioDuration(record.audioDuration)
                // The status fields set here are defaults; a transfer or decode state matching no
                // branch below keeps them.
                var session = Session(
                        record.deviceId,
                        record.remoteId,
                        sn,
                        AudioType.from(extraInfo?.recordType),
                        record.title,
                        record.summary ?: "",
                        record.remoteId.toLong(),
                        SyncStatus.Synchronized,
                        FrontStatus.Processed,
                        RecognizeStatus.Recognized,
                        0,
                        null,
                        audioDuration.toInt(),
                        0,
                        0L,
                        "",
                        0,
                        null,
                        App.mUser?.userId,
                        "",
                        "",
                        if (extraInfo?.address != null) Gson().toJson(extraInfo.address) else "",
                        0L,
                        PayUtils.formatDate(record.updateTime),
                        0,
                        recordType = RecordType.from(extraInfo?.recordModel),
                        expiredTime = PayUtils.formatDate(record.expiredTime),
                        tags = record.labels,
                        thumbUrl = record.thumbnail
                )
                // Transfer and decode states arrive as enum names and are compared as strings.
                if (record.transferState == RecordTransferState.RTS_TRANSFER_FINISHED.name) {
                    session.syncStatus = SyncStatus.Finish
                    session.transferStatus = TransferStatus.Transferred
                    session.recognizeStatus = RecognizeStatus.Recognized
                } else if (record.transferState == RecordTransferState.RTS_TRANSFERRING.name) {
                    session.syncStatus = SyncStatus.Synchronized
                    session.transferStatus = TransferStatus.Transferring
                    session.recognizeStatus = RecognizeStatus.Recognizing
                } else if (record.transferState == RecordTransferState.RTS_UNDEFINED.name || record.transferState == RecordTransferState.RTS_UNSTART.name) {
                    session.syncStatus = SyncStatus.Synchronized
                    session.transferStatus = TransferStatus.Create
                    session.recognizeStatus = RecognizeStatus.Created
                } else if (record.transferState == RecordTransferState.RTS_TRANSFER_FAILED.name) {
                    session.syncStatus = SyncStatus.Synchronized
                    session.transferStatus = TransferStatus.Failed
                    session.recognizeStatus = RecognizeStatus.Created
                }

                if (record.decodeState == RecordDecodeState.RDS_UNDEFINED.name) { //原始值
                    session.frontStatus = FrontStatus.Created
                } else if (record.decodeState == RecordDecodeState.RDS_DECODING.name) { //转码中
                    session.frontStatus = FrontStatus.Processing
                } else if (record.decodeState == RecordDecodeState.RDS_DECODED.name) { //转码完成
                    session.frontStatus = FrontStatus.Processed
                } else if (record.decodeState == RecordDecodeState.RDS_ERROR.name) { //转码错误
                    // A decode error marks the transfer Failed even when the transfer step above
                    // set Transferred.
                    session.frontStatus = FrontStatus.Created
                    session.transferStatus = TransferStatus.Failed
                }

                session.storageStatus = StorageStatus.from(record.storageType)
                getContentDao().insertSession(session)
            }
            if (showDialog) {
                statusMessage.postValue(TimeUtils.getString(R.string.loading_completed))
            }
        }
    }

    fun updateRecordTitle(recordId: String, title: String, success: () -> Unit, fail: (String) -> Unit) {
        RecordApi.getInstance().updateRecordTitle(recordId, title, {
            logDebug("updateRecordTitle success $it")
            success()
        }, {
            logDebug("updateRecordTitle fail $it")
            fail(it)
        })
    }

    /**
     * If no local session exists for remoteId, neither callback is called.
     */
    fun updateNewExtraInfo(remoteId: Int, recordId: String, success: () -> Unit, fail: (String) -> Unit) {
        thread {
            val session = getContentDao().getSessionByType(App.mUser?.userId, remoteId)
            if (session != null) {
                val info = buildExtraInfo(session)
                RecordApi.getInstance().updateNewExtraInfo(recordId, info, {
                    logDebug("updateNewExtraInfo success $it - $info")
                    success()
                }, {
                    logDebug("updateNewExtraInfo fail $it")
                    fail(it)
                })
            }
        }
    }

    /**
     * The level defaults to HEAVY.
     */
    fun disfluencyDetection(record: Record, smooth: Int, languageCode: String, level: String = DetectionLevel.HEAVY.name) {
        RecordApi.getInstance().getEditResultVersionInfo(record.recordId, {
            // A stored version must match both the current speaker count and the smooth value; the
            // first match is used.
            val versionInfo = it.firstOrNull { info -> info.speakerCnt == record.currentSpeaker && info.smooth == smooth }
            if (versionInfo != null) {
                // a cached version for this speaker count and smooth setting already exists
                fetchEditResult(record.recordId, versionInfo.version, true, {}, {})
            } else {
                val content = ArrayList<String>()
                val sentences = getSentenceDao().getSentencesBySession(App.mUser?.userId, record.remoteId)
                // With no sentences, nothing is sent and no callback or log follows.
                if (sentences != null) {
                    sentences.forEach { sentence ->
                        content.add(sentence.content)
                    }
                    RecordApi.getInstance().disfluencyDetection(content, languageCode, level, { values ->
                        for (index in values.indices) {
                            sentences[index].content = values[index]
                            // The previous alternatives belong to the replaced text, so they are
                            // reset to an empty JSON list.
                            sentences[index].multiResultWord = "[]"
                        }
                        getSentenceDao().deleteSentences(sentences)
                        record.smooth = smooth
                        getRecordDao().updateRecordStatus(App.mUser?.userId, record.remoteId, record.smooth)
                        saveEditResult(record.remoteId, record.currentSpeaker, smooth, {
                            logDebug("disfluencyDetection saveEditResult success ")
                            // Extra info is pushed and listeners are told only if the session
                            // still exists locally.
                            if (getContentDao().getSessionByType(App.mUser?.userId, record.remoteId) != null) {
                                updateNewExtraInfo(record.remoteId, record.recordId, {}, {})
                                // Iterates over a copy so a listener that adds or removes
                                // listeners during the callback cannot break the loop.
                                for (listener in ArrayList(listeners)) {
                                    listener.onRecordUpdated()
                                }
                            }
                        }, {
                            logDebug("disfluencyDetection saveEditResult fail $it")
                        })
                    }, {
                        logDebug("disfluencyDetection disfluencyDetection fail $it")
                    })
                }
            }
        }, {
            logDebug("disfluencyDetection getEditResultVersionInfo fail $it")
        })
    }
}
