package com.evrovan.teemo.translatepen.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.hasDenoiseFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.business.pay.TranslateCallback
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.DenoiseStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordStorageType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus

/**
 * 记录管理类
 */
class RecordManager {

    class IntPair(private var first: Int, private var second: Int) {

        fun getFirst(): Int = first

        fun getSecond(): Int = second

        override fun toString(): String {
            // For example, IntPair(3, 7) becomes "3_7".
            return first.toString() + "_" + second.toString()
        }
    }

    private var uploadQueue = TaskQueueThread<IntPair>("UploadQueue", taskListener)

    companion object {
        // Double-checked locking. After the instance exists, callers skip the lock, and only the
        // first caller inside the lock creates it.
        val instance: RecordManager
            get() {
                if (INSTANCE == null) {
                    synchronized(this) {
                        if (INSTANCE == null) {
                            INSTANCE = RecordManager()
                        }
                    }
                }
                return INSTANCE!!
            }
    }

    private val listeners = HashSet<TranslateCallback>()

    private val audioListeners: ArrayList<ItemListener>

    fun createRecord(remoteId: Int, key: String, encodeType: String, storageType: String, uploadFlag: Int) {
        val user = sessionDao.getLoginUser()
        val session = contentDao.getSessionByType(user?.userId, remoteId)
        if (user?.userId != null && session != null) {
            var hasDenoiseFile = hasDenoiseFile(session)
            logDebug(this, "session.isNoiseReduce = ${session.denoiseSwitch}, session.hasDenoiseFile = $hasDenoiseFile")
            var needDenoise = (session.denoiseSwitch == 1 && !hasDenoiseFile)
            MiddleAPIManager.getInstance().createRecord(user.pstSgid, session.title, key, encodeType, storageType, buildExtraInfo(session), needDenoise, { status, info ->
                logDebug(this, "createRecord success status:$status, recordInfo:$info")
                if (!session.markPoints.isNullOrEmpty()) {
                    // markPoints holds a JSON array of ints, which is converted by
                    // PayUtils.toSecondStrings before it is sent.
                    var list = Gson().fromJson<ArrayList<Int>>(session.markPoints, object : TypeToken<ArrayList<Int>>() {}.type)
                    MiddleAPIManager.getInstance().addAiMarks(info.recordId, PayUtils.toSecondStrings(list), { status ->
                        logDebug(this, "addAIMarks success $status")
                    }, {
                        logDebug(this, "addAIMarks fail $it")
                    })
                }
                logDebug(this, "updateRecordLabel ${session.labels}")
                if (session.labels.isNotEmpty()) {
                    var labels = Gson().fromJson<ArrayList<String>>(session.labels, object : TypeToken<ArrayList<String>>() {}.type)
                    MiddleAPIManager.getInstance().updateRecordLabel(info.recordId, labels, {
                        logDebug(this, "updateRecordLabel success ")
                    }, {
                        logDebug(this, "updateRecordLabel fail $it")
                    })
                }
                if (storageType == RecordStorageType.RST_TEMP.name) {
                    recordDao.updateObjectKey(user.userId, remoteId, info.recordId, key)
                    // Posts message 1 carrying remoteId, delayed by 1000 ms.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(1, remoteId), 1000)
                    session.storageStatus = StorageStatus.Temp
                } else if (storageType == RecordStorageType.RST_MEMBER.name) {
                    session.storageStatus = StorageStatus.Member
                }
                session.expiredTime = PayUtils.parseLiteralTime(info.expiredTime)
                contentDao.updateSessionTimestamp(user.userId, remoteId, session.expiredTime)
                contentDao.updateTransferStatus(user.userId, remoteId, session.transferStatus)
                // The storage status is written only when uploadFlag is 1; expiry and transfer
                // status are written in every case.
                if (uploadFlag == 1) {
                    contentDao.updateStorageStatus(user.userId, remoteId, session.storageStatus)
                }
                // Existing records for this remoteId are removed before the insert, so each
                // session keeps only the record built from this reply.
                recordDao.deleteRecordsByType(session.remoteId)
                val record = Record(session.deviceId, session.remoteId, info.recordId, key,
                        info.version, info.playAudioSize, info.extraInfo, info.inTrash,
                        info.recommendedSpeakerCnt, info.transferLanguage,
                        info.transferOrderId, info.currentEditType, info.createTime,
                        info.uploadTime, info.lastModifiedTime, info.expiredTime,
                        App.getInstance()!!.userId, info.supportedSpeakers,
                        info.speakerNames, info.title, 1, 0, info.transferState,
                        info.decodeState, info.audioDuration, info.storageType,
                        transferResultSummary = info.transferResultSummary,
                        newExtraInfo = Gson().toJson(info.newExtraInfo),
                        hasDenoisedAudio = if (info.hasDenoisedAudio) 1 else 0,
                        denosedSwichOn = if (info.denosedSwichOn) 1 else 0,
                        thumbnails = if (info.thumbnails.isNullOrEmpty()) ArrayList() else info.thumbnails)
                recordDao.insertRecord(record)
                session.cloudSyncStatus = CloudSyncStatus.Uploaded
                contentDao.updateCloudSyncStatus(App.getInstance()?.userId, session.remoteId, session.cloudSyncStatus)
                if (uploadFlag == 1) {
                    val saveInfo = SaveTimeInfo(1.0f, session.remoteId)
                    // A copy of the list is iterated, so a listener can add or remove listeners
                    // while the loop runs.
                    ArrayList(audioListeners).forEach {
                        it.onItemAdded(saveInfo)
                    }
                    logDebug(this, "uploading finish - ${session.remoteId} - ${getSelectedRecords().size} - $uploadFlag")
                }
                // Every outcome, including the failure callback and the missing-session branch,
                // calls notifyNext; if one path skipped it, later items in the upload queue would
                // not start.
                uploadQueue.notifyNext()

                // The denoised file is on the device but the server reports no denoised audio, so
                // it is queued for upload.
                if (hasDenoiseFile(session) && !info.hasDenoisedAudio) {
                    DenoiseManager.getInstance().enqueueNoiseReducedUpload(session.remoteId)
                }
                var isDenoising = session.denoiseState == DenoiseStatus.Denoising || session.denoiseState == DenoiseStatus.DenoisingSilent
                logDebug(this, "needDenoise = $needDenoise , isDenoising = $isDenoising")
                if (needDenoise && !isDenoising) { //降噪开关开启、本地没有降噪文件且尚未在降噪
                    DenoiseManager.getInstance().checkAsyncDenoiseStatus(remoteId, info.recordId, true)
                }
            }, {
                listeners.forEach { listener -> listener.onResult(session.remoteId, it) }
                val errorItem = ErrorItem(App.getApplication()!!.getString(R.string.shorthand_upload_net_error), remoteId)
                ArrayList(audioListeners).forEach { listener -> listener.onError(errorItem) }
                // On failure the session goes back to Created in the database, and listeners get
                // the network error string.
                session.cloudSyncStatus = CloudSyncStatus.Created
                contentDao.updateCloudSyncStatus(App.getInstance()?.userId, session.remoteId, session.cloudSyncStatus)
                uploadQueue.notifyNext()
                logDebug(this, "createRecord fail id:${session.remoteId}, msg:$it")
            })
        } else {
            // With no logged-in user or no matching session, nothing is sent to the server;
            // callers get "session is null." and the queue moves on.
            listeners.forEach { listener -> listener.onResult(remoteId, "session is null.") }
            val errorItem = ErrorItem("session is null.", remoteId)
            ArrayList(audioListeners).forEach { audioListener -> audioListener.onError(errorItem) }
            uploadQueue.notifyNext()
        }
    }

    /**
     *  添加会议标记点
     *  @param  remoteId  会议id
     *  @param  marks     标记点列表
     *  @param  success   成功
     *  @param  fail      失败
     */
    fun addAIMarks(remoteId: Int, marks: ArrayList<String>, success: () -> Unit, fail: (String) -> Unit) {
        var record = recordDao.getRecord(App.getInstance()?.userId, remoteId)
        // If no local record exists for remoteId, neither success nor fail is invoked.
        if (record != null) {
            MiddleAPIManager.getInstance().addAiMarks(record.recordId, marks, {
                logDebug(this, "addAIMarks success $it")
                var rs = contentDao.getSessionByType(record.userId, record.remoteId)
                if (rs != null) {
                    // A transferred session is synced before success runs; otherwise success runs
                    // at once. If the session is not found, no callback runs.
                    if (rs.transferStatus == TransferStatus.Transferred) {
                        syncTask(record.recordId, record.version, {
                            success.invoke()
                        })
                    } else {
                        success.invoke()
                    }
                }
            }, {
                logDebug(this, "addAIMarks fail $it")
                fail.invoke(it)
            })
        }
    }

    /**
     *  获取会议标记点
     *  @param  recordId  记录id
     *  @param  success   成功
     */
    fun fetchAIMarks(recordId: String, success: (ArrayList<Int>) -> Unit) {
        // Errors are dropped, so success is never called when the request fails.
        MiddleAPIManager.getInstance().getAiMarks(recordId, { _, marks ->
            success.invoke(marks)
        }, {})
    }

    /**
     *  删除会议标记点
     *  @param  remoteId  会议id
     *  @param  list   需要被删除的标记点列表
     *  @param  success   成功
     *  @param  fail      失败
     */
    fun deleteAIMarks(remoteId: Int, list: ArrayList<Int>, success: () -> Unit, fail: (String) -> Unit) {
        var record = recordDao.getRecord(App.getInstance()?.userId, remoteId)
        if (record != null) {
            MiddleAPIManager.getInstance().deleteAiMarks(record.recordId, list, {
                logDebug(this, "deleteAIMarks success $it")
                // Only a reply code of "SUCCESS" leads to a sync; any other code is passed to fail
                // as is.
                if (it.code == "SUCCESS") {
                    syncTask(record.recordId, record.version, {
                        success.invoke()
                    })
                } else {
                    fail.invoke(it.code)
                }
            }, {
                logDebug(this, "deleteAIMarks fail $it")
                fail.invoke(it)
            })
        }
    }
}
