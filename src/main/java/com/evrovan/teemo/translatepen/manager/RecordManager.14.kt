package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import android.text.TextUtils
import com.google.gson.Gson
import com.evrovan.teemo.log.util.bitAnd
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.AudioType
import com.evrovan.teemo.translatepen.bean.RecordInfo
import com.evrovan.teemo.translatepen.business.pay.ExpiryUtil
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.room.DenoiseStatus
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordDecodeState
import com.evrovan.teemo.translatepen.room.RecordTransferState
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import java.util.ArrayList
import java.util.HashMap

class RecordManager {

    private val taskMap = HashMap<Int, SaveTimeInfo>()

    private val listeners2 = ArrayList<ServiceCallback?>()

    private lateinit var handler: Handler

    /**
     * Reconciles the server record list with the current user's local sessions and records. New
     * server records can become sessions, existing sessions take server-side state, and decoding
     * or transferring items are queued on the handler. Listeners are notified at the end even when
     * nothing changed.
     */
    private fun syncRecords(list: ArrayList<RecordInfo>) {
        var startTime: Int
        var tempId: Int
        var tempItem: RecordInfo
        var tempSession: Session?
        var tempRecord: Record?
        val mDatas = ArrayList<Int>()
        val delRecordJob = ArrayList<Session>()
        with(getContentDao()) {
            val allData = getSessionsByDate(App.getInstance()?.userId)
            // startTime ends as the smallest remoteId among live local sessions whose deviceId is
            // not "0000". Sessions marked Remove or Delete never count toward it. Only server
            // records with a larger id can create new sessions below.
            startTime = Int.MAX_VALUE
            if (allData != null) {
                for (item in allData) {

                    if (item.syncStatus == SyncStatus.Remove || item.syncStatus == SyncStatus.Delete) {
                        delRecordJob.add(item)
                    } else {
                        if (item.type == SessionType.Shorthand) {
                            mDatas.add(item.remoteId)
                        }
                        if (item.remoteId < startTime && item.deviceId != "0000") {
                            startTime = item.remoteId
                        }
                    }
                }
            }
        }
        // Int.MAX_VALUE means there is no cap on new sessions whenever at least one usable local
        // session exists.
        var thresholdAssitant: Int = Int.MAX_VALUE
        if (startTime == Int.MAX_VALUE) {
            // No usable local session: create at most 20 new sessions
            startTime = 0
            thresholdAssitant = 20
        }
        var count = 0
        val currentList = ArrayList<String>()
        val decodeList = ArrayList<Record>()
        // Shorthand session ids and sessions pending Remove or Delete are handed to the filter.
        // The loop only sees the records it returns.
        val records = filterDeletedRecords(list, mDatas, delRecordJob)
        for (item in records) {
            tempItem = item.recordInfo
            tempId = item.sessionId
            val tempExtraInfo = tempItem.newExtraInfo
            var tempExtraStr = ""
            if (tempItem.newExtraInfo != null) {
                tempExtraStr = Gson().toJson(tempExtraInfo)
            }
            var tempLabels = ""
            if (tempItem.labels != null) {
                tempLabels = Gson().toJson(tempItem.labels)
            }
            // These placeholders are used when the extra info has no serial. The device id is the
            // last four characters of the serial, so a serial ending in "ABCD" gives "ABCD". A
            // serial of four characters or fewer keeps "1111".
            var tempSn = "1111111111111111"
            if (tempExtraInfo != null && !TextUtils.isEmpty(tempExtraInfo.sn)) {
                tempSn = tempExtraInfo.sn ?: ""
            }
            var tempDeviceId = "1111"
            if (tempExtraInfo != null && !TextUtils.isEmpty(tempExtraInfo.sn) && tempExtraInfo.sn!!.length > 4) {
                tempDeviceId = tempExtraInfo.sn!!.substring(tempExtraInfo.sn!!.length - 4)
            }
            // The stored record is looked up before inserting, so a record is inserted only once
            // per session id. Later syncs reuse the stored copy.
            tempRecord = getRecordDao10().getRecord(App.getInstance()!!.userId, tempId)
            tempSession = getContentDao().getSession(App.getInstance()!!.userId, tempId)
            if (tempRecord == null) {
                tempRecord = Record(tempDeviceId, tempId, tempItem.recordId, "", tempItem.version,
                        tempItem.playAudioSize, tempItem.extraInfo, tempItem.inTrash,
                        tempItem.recommendedSpeakerCnt, tempItem.transferLanguage, tempItem.transferOrderId, tempItem.currentEditType,
                        tempItem.createTime, tempItem.uploadTime, tempItem.lastModifiedTime, tempItem.expiredTime, App.getInstance()?.userId, tempItem.supportedSpeakers,
                        tempItem.speakerNames, tempItem.title, 1, 0,
                        tempItem.transferState, tempItem.decodeState, tempItem.audioDuration, tempItem.storageType, 0, null,
                        null, null, if (tempExtraInfo?.outlineOff == true) 0 else 1,
                        if (tempExtraInfo?.applauseAndLaugh == true && LanguageManager.supportsApplauseAndLaugh(tempItem.transferLanguage)) 1 else 0,
                        if (tempExtraInfo?.skipEmptyAudio == true) 1 else 0, tempExtraStr, tempItem.transferResultSummary, tempLabels,
                        if (tempItem.hasDenoisedAudio) 1 else 0,
                        if (tempItem.denosedSwichOn) 1 else 0, if (tempItem.thumbnails == null || tempItem.thumbnails!!.isEmpty()) {
                    ArrayList<String>()
                } else {
                    tempItem.thumbnails!!
                })

                // 存储本地用于判断是否有修改
                getRecordDao10().insertRecord(tempRecord)
            }
            // This runs before the trash check, so the session's smart-play switch follows the
            // record even for trashed items.
            getContentDao().updateRemoteInfo(App.getInstance()!!.userId, tempRecord.remoteId, tempRecord.smartPlaySwitch)
            // For an item trashed on the server, a session with localStatus 1 is kept and its
            // storage status is reset to Create. Any other matching session is deleted locally.
            if (tempItem.inTrash == 1) {
                if (tempSession != null) {
                    if (tempSession.localStatus == 1) {
                        tempSession.storageStatus = StorageStatus.Create
                        with(getContentDao()) {
                            updateStorageStatus(App.getInstance()?.userId, tempSession.remoteId, tempSession.transferStatus, tempSession.storageStatus)
                        }
                    } else {
                        getContentDao().deleteSession(tempSession)
                        getRecordDao10().updateRecord(tempRecord)
                    }
                } else {
                    getRecordDao10().updateRecord(tempRecord)
                }
            } else {
                // A session is created only when the id is newer than startTime, the count cap is
                // not reached, and no local session exists yet.
                if (tempId > startTime && count < thresholdAssitant && tempSession == null) {
                    count++
                    val dur = ExpiryUtil.parseDuration(tempItem.audioDuration)
                    val type = AudioType.getType(tempExtraInfo?.recordType)
                    val title = tempItem.title
                    var summary = tempItem.transferResultSummary
                    summary = summary ?: ""
                    val newSession = Session(tempDeviceId, tempId, tempSn,
                            type, title, summary,
                            tempId.toLong(), SyncStatus.Synchronized, FrontStatus.Processed,
                            RecognizeStatus.Recognized, 0, null,
                            dur.toInt(), 0, 0, "", 0,
                            null, App.getInstance()?.userId, "", "",
                            if (tempExtraInfo?.address != null) Gson().toJson(tempExtraInfo.address) else "", 0, ExpiryUtil.parseTime(tempItem.lastModifiedTime), 0, 0,
                            0, 0, RecordType.getType(tempExtraInfo?.recordModel), null,
                            ExpiryUtil.parseTime(tempItem.expiredTime), null, null, null, 0, 0, null,
                            0, null, null, 0, if (tempItem.thumbnails == null) {
                        ArrayList<String>()
                    } else {
                        tempItem.thumbnails!!
                    })
                    // The server transfer state maps onto three session statuses. An unrecognised
                    // state keeps the constructor values, Synchronized and Recognized.
                    if (tempItem.transferState == RecordTransferState.RTS_TRANSFER_FINISHED.name) {
                        newSession.syncStatus = SyncStatus.Finish
                        newSession.transferStatus = TransferStatus.Transferred
                        newSession.recognizeStatus = RecognizeStatus.Recognized
                    } else if (tempItem.transferState == RecordTransferState.RTS_TRANSFERRING.name) {
                        newSession.syncStatus = SyncStatus.Synchronized
                        newSession.transferStatus = TransferStatus.Transferring
                        newSession.recognizeStatus = RecognizeStatus.Recognizing
                    } else if (tempItem.transferState == RecordTransferState.RTS_UNDEFINED.name || tempItem.transferState == RecordTransferState.RTS_UNSTART.name) {
                        newSession.syncStatus = SyncStatus.Synchronized
                        newSession.transferStatus = TransferStatus.Create
                        newSession.recognizeStatus = RecognizeStatus.Created
                    } else if (tempItem.transferState == RecordTransferState.RTS_TRANSFER_FAILED.name) {
                        newSession.syncStatus = SyncStatus.Synchronized
                        newSession.transferStatus = TransferStatus.Failed
                        newSession.recognizeStatus = RecognizeStatus.Created
                    }

                    // RDS_ERROR also marks the transfer as failed, overriding whatever the
                    // transfer-state mapping above set.
                    if (tempItem.decodeState == RecordDecodeState.RDS_UNDEFINED.name) {
                        newSession.frontStatus = FrontStatus.Created
                    } else if (tempItem.decodeState == RecordDecodeState.RDS_DECODING.name) {
                        newSession.frontStatus = FrontStatus.Processing
                    } else if (tempItem.decodeState == RecordDecodeState.RDS_DECODED.name) {
                        newSession.frontStatus = FrontStatus.Processed
                    } else if (tempItem.decodeState == RecordDecodeState.RDS_ERROR.name) {
                        newSession.frontStatus = FrontStatus.Created
                        newSession.transferStatus = TransferStatus.Failed
                    }
                    newSession.storageStatus = StorageStatus.getType(tempItem.storageType)
                    getContentDao().insertSession(newSession)
                    tempSession = newSession
                }

                if (tempSession != null) {
                    var updateDb = false
                    // A zero duration is filled in from the server. A nonzero local duration is
                    // never overwritten.
                    if (tempSession.duration?.toInt() == 0) {
                        tempSession.duration = ExpiryUtil.parseDuration(tempItem.audioDuration).toInt()
                        updateDb = true
                    }
                    // Create from the server never replaces a local transfer status, so a locally
                    // progressed session is not set back.
                    if (TransferStatus.getType(tempItem.transferState) != TransferStatus.Create && TransferStatus.getType(tempItem.transferState) != tempSession.transferStatus) {
                        tempSession.transferStatus = TransferStatus.getType(tempItem.transferState)
                        if (tempSession.transferStatus == TransferStatus.Transferred) {
                            removeFromSpeedUpLists(tempSession.remoteId)
                        }
                        updateDb = true
                    }

                    if (StorageStatus.getType(tempItem.storageType) != tempSession.storageStatus) {
                        tempSession.storageStatus = StorageStatus.getType(tempItem.storageType)
                        updateDb = true
                    }
                    if (FrontStatus.getType(tempItem.decodeState) != tempSession.frontStatus) {
                        tempSession.frontStatus = FrontStatus.getType(tempItem.decodeState)
                        updateDb = true
                    }

                    if (tempItem.decodeState == RecordDecodeState.RDS_DECODING.name) {
                        decodeList.add(tempRecord)
                    }

                    if (tempItem.transferState == RecordTransferState.RTS_TRANSFERRING.name) {
                        currentList.add(tempItem.recordId)
                    }

                    if (tempItem.title != tempSession.title) {
                        // Bit 2 of editStatus marks a locally edited title. The server title is
                        // taken only while that bit is clear.
                        if (bitAnd(tempRecord.editStatus, 2) == 0) {
                            tempSession.title = tempItem.title
                            updateDb = true
                        }
                    }
                    val temp2 = ExpiryUtil.parseTime(tempItem.expiredTime)
                    // expiredTime does not set updateDb, so it is saved only when another field
                    // also changed.
                    if (temp2 != tempSession.expiredTime) {
                        tempSession.expiredTime = temp2
                    }
                    val temp = ExpiryUtil.parseTime(tempItem.lastModifiedTime)
                    if (temp != tempSession.updatedAt) {
                        tempSession.updatedAt = temp
                        updateDb = true
                    }
                    // An empty server summary never clears a local one.
                    if (!TextUtils.isEmpty(tempItem.transferResultSummary)) {
                        if (tempItem.transferResultSummary != tempSession.summary) {
                            tempSession.summary = tempItem.transferResultSummary
                            updateDb = true
                        }
                    }

                    // 地址优先本地
                    if (tempExtraInfo != null) {
                        // Bit 4 of editStatus marks a locally edited address. While it is set, the
                        // local address wins over the server's.
                        if (bitAnd(tempRecord.editStatus, 4) == 0) {
                            val temp = if (tempExtraInfo.address != null) Gson().toJson(tempExtraInfo.address) else ""
                            if (temp != tempSession.address) {
                                tempSession.address = temp
                                updateDb = true
                            }
                        }
                    }
                    if (tempLabels != tempSession.labels) {
                        tempSession.labels = tempLabels
                        updateDb = true
                    }
                    // The denoise switch is left alone while a denoise job, silent or not, is
                    // running.
                    if ((tempSession.denoiseSwitch == 1) != tempItem.denosedSwichOn
                            && (tempSession.denoiseState != DenoiseStatus.Denoising && tempSession.denoiseState != DenoiseStatus.DenoisingSilent)) {
                        tempSession.denoiseSwitch = if (tempItem.denosedSwichOn) 1 else 0
                        updateDb = true
                    }
                    // An empty or missing server list clears the local thumbnails. Otherwise the
                    // server list replaces the local one only when the two share at least one
                    // entry.
                    if (tempItem.thumbnails == null || tempItem.thumbnails!!.isEmpty()) {
                        if (tempSession.thumbnail.isNotEmpty()) {
                            tempSession.thumbnail = ArrayList<String>()
                            updateDb = true
                        }
                    } else if (tempItem.thumbnails!!.intersect(tempSession.thumbnail).isNotEmpty()) {
                        tempSession.thumbnail = tempItem.thumbnails!!
                        updateDb = true
                    }
                    // Simultaneous sessions are never written here, even when fields changed.
                    if (updateDb && tempSession.type != SessionType.Simultaneous) {
                        getContentDao().updateSession(tempSession)
                    }

                }
                // This rebuilds the record from server fields while keeping the local-only ones.
                // These are objectKey, version, editStatus, current speaker, smooth, sub and
                // format versions, and collectionId.
                val newRecord = Record(tempDeviceId,
                        tempId, tempItem.recordId, tempRecord.objectKey, tempRecord.version,
                        tempItem.playAudioSize, tempItem.extraInfo, tempItem.inTrash,
                        tempItem.recommendedSpeakerCnt, tempItem.transferLanguage, tempItem.transferOrderId, tempItem.currentEditType, tempItem.createTime,
                        tempItem.uploadTime, tempItem.lastModifiedTime, tempItem.expiredTime, App.getInstance()?.userId, tempItem.supportedSpeakers,
                        tempItem.speakerNames, tempItem.title, tempRecord.currentSpeaker, tempRecord.smooth,
                        tempItem.transferState, tempItem.decodeState, tempItem.audioDuration, tempItem.storageType, tempRecord.editStatus,
                        tempRecord.subVersion, tempRecord.currentFormatVersion, tempRecord.createFormatVersion, if (tempExtraInfo?.outlineOff == true) 0 else 1,
                        if (tempExtraInfo?.applauseAndLaugh == true && LanguageManager.supportsApplauseAndLaugh(tempItem.transferLanguage)) 1 else 0,
                        if (tempExtraInfo?.skipEmptyAudio == true) 1 else 0, tempExtraStr, tempItem.transferResultSummary, tempLabels,
                        if (tempItem.hasDenoisedAudio) 1 else 0,
                        if (tempItem.denosedSwichOn) 1 else 0, if (tempItem.thumbnails == null || tempItem.thumbnails!!.isEmpty()) {
                    ArrayList<String>()
                } else {
                    tempItem.thumbnails!!
                }, tempRecord.collectionId
                )

                if (newRecord != tempRecord) {
                    getRecordDao10().deleteRecord(newRecord)
                }
                getContentDao().updateRemoteInfo(App.getInstance()!!.userId, newRecord.remoteId, newRecord.smartPlaySwitch)
            }
        }

        if (decodeList.isNotEmpty()) {
            logDebug("decodeList == $decodeList")
            for (item in decodeList) {
                if (!handler.hasMessages(3, item.remoteId)) {
                    // Each decoding record is posted as message 3, with remoteId in both int
                    // arguments and objectKey as the payload.
                    val msg = handler.obtainMessage(3, item.remoteId, item.remoteId, item.objectKey)
                    handler.sendMessageDelayed(msg, 0)
                }
            }
        }

        if (currentList.isNotEmpty()) {
            logDebug("transferList == $currentList")
            if (!handler.hasMessages(2, currentList)) {
                // All transferring record ids are sent together as one message 2 carrying the
                // whole list.
                handler.sendMessageDelayed(handler.obtainMessage(2, currentList), 0)
            }
        }
        // A copy of the listener list is iterated, so onFinish can add or remove listeners without
        // a concurrent-modification error.
        ArrayList(listeners2).forEach {
            it?.onFinish()
        }
    }

}
