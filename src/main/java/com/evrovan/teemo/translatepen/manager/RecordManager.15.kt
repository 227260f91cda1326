package com.evrovan.teemo.translatepen.manager

import android.text.TextUtils
import com.google.gson.Gson
import com.evrovan.teemo.common.util.bitAnd
import com.evrovan.teemo.common.util.hasDenoiseFile
import com.evrovan.teemo.common.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.RecordInfo
import com.evrovan.teemo.translatepen.bean.RecordInfoLocal
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.room.DenoiseStatus
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordDecodeState
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus

/**
 * 管理 Record 与 Session 数据
 */
class RecordManager {
    //组件监听器
    private val listeners3 = ArrayList<Callback>()

    class Task(val first: Int, val second: Int) {
        companion object

        override fun toString(): String {
            // This gives "3_7" for first 3 and second 7.
            return first.toString() + "_" + second
        }
    }

    companion object {
        private var sInstance: RecordManager? = null

        val instance: RecordManager
            get() {
                // The instance is created lazily, at most once, under the companion lock.
                if (sInstance == null) {
                    synchronized(this) {
                        if (sInstance == null) {
                            sInstance = RecordManager()
                        }
                    }
                }
                return sInstance!!
            }
    }

    fun updateRecord(remoteId: Int, recordInfo: RecordInfo) {
        var sn = "1111"
        var deviceInfo = recordInfo.newExtraInfo
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.sn) && deviceInfo.sn.length > 4) {
            // The device serial is cut to its last four characters, so "AB123456" gives "3456". A
            // serial of four characters or fewer keeps "1111".
            sn = deviceInfo.sn.substring(deviceInfo.sn.length - 4)
        }

        val userId = App.instance!!.userId
        val record = recordDao.getRecord(userId, remoteId)
        // If the local record or session is missing, nothing is updated.
        if (record == null) {
            return
        }
        val session = sessionDao.getSessionByType(userId, remoteId)
        if (session == null) {
            return
        }

        var needUpdate = false
        val transferStatus = TransferStatus.fromValue(recordInfo.transferState)
        // A Create state from the server never overwrites the local transfer status.
        if (transferStatus != TransferStatus.Create) {
            if (TransferStatus.fromValue(recordInfo.transferState) != session.transferStatus) {
                session.transferStatus = TransferStatus.fromValue(recordInfo.transferState)
                needUpdate = true
                // 转写完成, 删除准快传记录
                if (session.transferStatus == TransferStatus.Transferred) {
                    removeFromSpeedUpLists(session.remoteId)
                }
            }
        }
        if (StorageStatus.fromValue(recordInfo.storageType) != session.storageStatus) {
            session.storageStatus = StorageStatus.fromValue(recordInfo.storageType)
            needUpdate = true
        }
        if (FrontStatus.fromValue(recordInfo.decodeState) != session.frontStatus) {
            //已处理的前端状态不再被覆盖
            if (session.frontStatus != FrontStatus.Processed) {
                session.frontStatus = FrontStatus.fromValue(recordInfo.decodeState)
                needUpdate = true
            }
        }
        // This runs after the transfer status copy above, so a decode error always wins and marks
        // the session Failed.
        if (recordInfo.decodeState == RecordDecodeState.RDS_ERROR.name) {
            session.transferStatus = TransferStatus.Failed
            needUpdate = true
        }
        if (recordInfo.title != session.title) {
            session.title = recordInfo.title
            needUpdate = true
        }
        val expiredTime = PayUtils.parseLiteralTime(recordInfo.expiredTime)
        if (expiredTime != session.expiredTime) {
            session.expiredTime = expiredTime
            needUpdate = true
        }

        val updatedAt = PayUtils.parseLiteralTime(recordInfo.lastModifiedTime)
        if (updatedAt != session.updatedAt) {
            session.updatedAt = updatedAt
            needUpdate = true
        }

        if (!TextUtils.isEmpty(recordInfo.transferResultSummary) && recordInfo.transferResultSummary != session.summary) { //summary修改
            session.summary = recordInfo.transferResultSummary
            needUpdate = true
        }
        var labels = Gson().toJson(recordInfo.labels)
        if (labels != null && !labels.isEmpty() && labels != session.labels) { //labels修改
            session.labels = labels
            needUpdate = true
        }

        if (!TextUtils.isEmpty(recordInfo.transferResultSummary) && recordInfo.transferResultSummary != session.summary) { //summary修改
            session.summary = recordInfo.transferResultSummary
            needUpdate = true
        }

        // When bit 4 of editStatus is set, the address was edited by hand and is kept. Otherwise a
        // null server address clears it to "".
        if (deviceInfo != null && bitAnd(record.editStatus, 4) == 0) {// 没有手动改过
            var address = ""
            if (deviceInfo.address != null) {
                address = Gson().toJson(deviceInfo.address)
            }
            if (address != session.address) {
                session.address = address
                needUpdate = true
            }
        }

        var shouldUpdateLabel = false
        // This must run before extraInfo is serialized and before the Record is built, because
        // both read outlineOff. Any state other than Transferred turns the outline off and also
        // triggers the label refresh.
        if (deviceInfo != null && TransferStatus.fromValue(recordInfo.transferState) != TransferStatus.Transferred) { //转写状态不是已完成
            deviceInfo.outlineOff = true
            shouldUpdateLabel = true
        }

        var extraInfo = ""
        if (deviceInfo != null) {
            extraInfo = Gson().toJson(deviceInfo)
        }
        logDebug(this, "denoise : " + session.denoiseSwitch + " - " + recordInfo.denosedSwichOn + " - " + session.denoiseState)
        val denoiseSwitch = session.denoiseSwitch == 1
        // The switch is left alone while denoising is running, so a server value cannot flip it in
        // mid-process.
        if (denoiseSwitch != recordInfo.denosedSwichOn && session.denoiseState != DenoiseStatus.Denoising
                && session.denoiseState != DenoiseStatus.DenoisingSilent) { //降噪处理中不改开关
            session.denoiseSwitch = if (recordInfo.denosedSwichOn) 1 else 0
            needUpdate = true
        }

        // Server values replace the local ones, but objectKey, version, currentSpeaker, smooth,
        // editStatus, subVersion, both format versions and collectionId are always taken from the
        // stored record. Applause and laugh is stored as 1 only when the record's language is
        // Chinese.
        val newer = Record(sn,
                remoteId,
                recordInfo.recordId,
                record.objectKey,
                record.version,
                recordInfo.playAudioSize,
                recordInfo.extraInfo,
                recordInfo.inTrash,
                recordInfo.recommendedSpeakerCnt,
                recordInfo.transferLanguage,
                recordInfo.transferOrderId,
                recordInfo.currentEditType,
                recordInfo.createTime,
                recordInfo.uploadTime,
                recordInfo.lastModifiedTime,
                recordInfo.expiredTime,
                App.instance?.userId,
                recordInfo.supportedSpeakers,
                recordInfo.speakerNames,
                recordInfo.title,
                record.currentSpeaker,
                record.smooth,
                recordInfo.transferState,
                recordInfo.decodeState,
                recordInfo.audioDuration,
                recordInfo.storageType,
                record.editStatus,
                record.subVersion,
                record.currentFormatVersion,
                record.createFormatVersion,
                if (deviceInfo != null && deviceInfo.outlineOff) 0 else 1,
                if ((deviceInfo != null && deviceInfo.applauseAndLaugh) && LanguageManager.isChinese(record.transferLanguage)) 1 else 0,
                if (deviceInfo?.skipEmptyAudio == true) 1 else 0,
                extraInfo,
                recordInfo.transferResultSummary,
                labels ?: "",
                if (recordInfo.hasDenoisedAudio) 1 else 0,
                if (recordInfo.denosedSwichOn) 1 else 0,
                recordInfo.thumbnails?.takeIf { it.isNotEmpty() } ?: ArrayList(),
                record.collectionId
        )
        if (newer != record) {
            recordDao.deleteRecord(newer)
        }
        sessionDao.updateSessionParent(userId, newer.remoteId, newer.smartPlaySwitch)

        // 音乐类型无需前端处理
        if (session.recordType == RecordType.Music) {
            session.frontStatus = FrontStatus.Processed
            needUpdate = true
        }

        if (needUpdate) {
            sessionDao.updateSession(session)
            // The loop runs over a copy, so a callback can add or remove listeners without
            // breaking the iteration.
            ArrayList(listeners3).forEach {
                it.onComplete()
            }
        }
        if ((deviceInfo != null && deviceInfo.applauseAndLaugh && LanguageManager.isNotChinese(record.transferLanguage)) || shouldUpdateLabel) { //非中文时移除掌声和笑声标签
            updateRecordLabels(session.remoteId, record.recordId, {}, {})
        }
        // Local audio exists (localStatus 1) but the denoised file is missing, so it is fetched
        // from the server.
        if (recordInfo.hasDenoisedAudio && !hasDenoiseFile(session) && session.localStatus == 1) {//服务端有降噪音频，本地没有
            DenoiseManager.instance.fetchDenoisedAudioUrl(session.remoteId, record.recordId) //服务器取降噪音频
        }
        if (hasDenoiseFile(session) && !recordInfo.hasDenoisedAudio) {//本地有降噪音频，服务端没有
            DenoiseManager.instance.enqueueNoiseReducedUpload(session.remoteId) //上传本地降噪音频
        }
    }

    private fun filterDeletedRecords(recordArray: ArrayList<RecordInfo>, needSynchronizedArray: ArrayList<Int>, deleteArray: ArrayList<Session>): ArrayList<RecordInfoLocal> {
        val result = ArrayList<RecordInfoLocal>()
        logDebug(this, "deleteArray = " + deleteArray)
        val deleteSessionIds = deleteArray.map {
            it.remoteId
        }
        for (recordInfo: RecordInfo in recordArray) {
            var deviceInfo = recordInfo.newExtraInfo
            var sessionId = 0
            if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.memoId)) {
                // A blank memoId uses createTime in seconds, so a parsed 5000 ms gives session id
                // 5.
                sessionId = (PayUtils.parseLiteralTime(recordInfo.createTime) / 1000).toInt()
            } else {
                try {
                    // A null deviceInfo falls back to createTime in seconds. A memoId that is not
                    // a plain number throws, and the catch keeps the part before the first "_", so
                    // "123_4" gives 123. A non-numeric memoId with no "_" leaves sessionId at 0.
                    sessionId = deviceInfo?.memoId?.toInt() ?: (PayUtils.parseLiteralTime(recordInfo.createTime) / 1000).toInt()
                } catch (e: Exception) {
                    if (deviceInfo?.memoId?.contains("_") == true) {
                        sessionId = deviceInfo.memoId!!.split("_")[0].toInt()
                    }
                }
            }
            val record = RecordInfoLocal(sessionId, recordInfo)
            //过滤删除掉的录音
            if (deleteSessionIds.contains(sessionId)) {
                logDebug(this, "deleteRemoteId = " + sessionId)
                val userId = App.instance!!.userId
                val localRecord = recordDao.getRecord(userId, sessionId)
                // A deleted session id is skipped only when its stored recordId matches. A server
                // record with a different recordId under the same id is kept.
                if (localRecord?.recordId == recordInfo.recordId) {// 判断删除的recordId
                    logDebug(this, "deleteRecordId = " + localRecord?.recordId + " - " + recordInfo.recordId)
                    continue
                }
            }
            result += record
        }

        // Records are sorted newest session id first.
        if (result.size > 1) {
            result.sortWith(RecordSortComparator())
        }
        // 本地有但是web没有，处理本地数据
        val remoteSessionIds = result.map {
            it.sessionId
        }
        // This changes the caller's list: afterwards it holds only local session ids that the
        // server no longer returns.
        needSynchronizedArray.removeAll(remoteSessionIds)
        logDebug(this, "record session has but web not has " + needSynchronizedArray)
        needSynchronizedArray.forEach { remoteId ->
            val session = sessionDao.getSessionByType(App.instance!!.userId, remoteId)
            session?.let {
                // Sessions without local audio (localStatus other than 1) are dropped with their
                // records. Sessions with local audio are kept, and their storage status goes back
                // to Create.
                if (session.localStatus != 1) {
                    sessionDao.deleteSessionsByType(App.instance!!.userId, remoteId)
                    recordDao.deleteRecordBySession(App.instance!!.userId, remoteId)
                } else {
                    if (session.localStatus == 1) {
                        session.storageStatus = StorageStatus.Create
                        sessionDao.updateTransferAndStorageStatus(App.instance?.userId, remoteId, session.transferStatus, session.storageStatus)
                    }
                }
            }
        }
        // Local rows are deleted only in the success callback. On failure they stay and only a log
        // is written.
        deleteRecords(deleteArray, {
            // delete record and session from db
            deleteArray.forEach {
                logDebug(this, "delete session = " + it)
                sessionDao.deleteSessionsByType(App.instance!!.userId, it.remoteId)
                recordDao.deleteRecordBySession(App.instance!!.userId, it.remoteId)
            }
        }, {
            logDebug(this, "deleteRecords : " + it)
        })
        return result
    }

}

class RecordSortComparator : Comparator<RecordInfoLocal> {
    /**
     * This sorts in descending order: for ids 5 and 9, compare(5, 9) returns 4, so 9 comes first.
     */
    override fun compare(o1: RecordInfoLocal?, o2: RecordInfoLocal?): Int {
        // 降序
        return o2?.sessionId!!.minus(o1?.sessionId!!)
    }

}
