package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.common.util.logDebug
import com.evrovan.teemo.common.util.toSeconds
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.AsyncTranscodeStatus
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.ExpiryUtil
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.util.JsonUtils
import java.util.ArrayList
import kotlin.concurrent.thread

class RecordManager {

    private val progressData = MutableLiveData<List<RecordTransferProgress>>()

    private val progressItems = ArrayList<RecordTransferProgress>()

    private var uploadQueue = TaskQueueThread<IntPair>("UploadQueue", taskListener)

    class IntPair(val first: Int, val second: Int) {
        // Renders as "first_second", so IntPair(5, 1) prints "5_1".
        override fun toString() = "${first}_$second"

        companion object
    }

    // Polls the decode state of a record and updates the local session once it is decoded.
    fun pollRecordStatus(c: Int) {
        val user = userDao.getLoginUser() ?: return
        val userId = user.userId ?: return
        val b = recordDao.getRecord(userId, c) ?: return
        val id = b.objectKey
        if (id.isNullOrEmpty()) return
        MiddleAPIManager.instance.getRecordDecodeStatus(b.recordId!!, id, { status, recordDecodeStatus ->
            logDebug("getRecordDecodeStatus success status:$status, recordDecodeStatus:$recordDecodeStatus")
            // This runs on every poll where ready_transfer is true, so onReadyToTranslate can fire
            // several times for one record.
            if (recordDecodeStatus.ready_transfer) {
                payListeners.forEach {
                    it.onReadyToTranslate(b.remoteId, b.recordId)
                }
            }
            if (recordDecodeStatus.decode_state == "RDS_DECODED") {
                MiddleAPIManager.instance.getRecordById(b.recordId, { status, recordInfo ->
                    logDebug("getRecordById success status:$status, recordInfo:$recordInfo")
                    if (recordInfo == null) {
                        payListeners.forEach {
                            it.onResult(b.remoteId, "RecordInfo is null!")
                        }
                        // Advance the upload queue here, because no further poll is scheduled for
                        // this record.
                        uploadQueue.notifyNext()
                        return@getRecordById
                    }
                    val expired = ExpiryUtil.formatDuration(recordInfo.expiredTime)
                    sessionDao.updateStorageStatus(App.getInstance()?.getUserId(), c, StorageStatus.getStorageType(recordInfo.storageType))
                    sessionDao.updateSessionTimestamp(App.getInstance()?.getUserId(), c, expired)
                    sessionDao.updateSyncStatus(App.getInstance()?.getUserId(), c, FrontStatus.Processed)
                    b.audioDuration = recordInfo.audioDuration
                    recordDao.updateAudioDuration(App.getInstance()?.getUserId(), b.remoteId, b.audioDuration)
                    payListeners.forEach {
                        it.onReadyToTranslate(b.remoteId, b.recordId, recordInfo.audioDuration.toSeconds())
                    }
                }, {
                    logDebug("getRecordById fail $it")
                    payListeners.forEach { callback ->
                        callback.onResult(b.remoteId, it)
                    }
                    uploadQueue.notifyNext()
                })
            } else if (recordDecodeStatus.decode_state == "RDS_ERROR") {
                payListeners.forEach { callback ->
                    callback.onResult(c, "RDS_ERROR")
                }
                uploadQueue.notifyNext()
            } else {
                val session = sessionDao.getSession(App.getInstance()?.getUserId(), b.remoteId)
                // A session still decoding that was marked Fail is put back to Created.
                if (session?.frontStatus == FrontStatus.Fail) {
                    sessionDao.updateSyncStatus(App.getInstance()?.getUserId(), b.remoteId, FrontStatus.Created)
                }
                // While decoding continues, poll again through handler message 1: after 10 s once
                // ready_transfer is set, otherwise after 1 s.
                handler.sendMessageDelayed(handler.obtainMessage(1, c), if (recordDecodeStatus.ready_transfer) 10000L else 1000L)
            }
        }, {
            logDebug("getRecordDecodeStatus fail msg:$it")
            // When the status request itself fails, retry the poll after 10 s.
            handler.sendMessageDelayed(handler.obtainMessage(1, c), 10000L)
        })
    }

    fun enqueueUpload(i: Int) {
        logDebug("slj start $i")
        // When enqueue refuses the pair, no progress entry is added.
        if (!uploadQueue.enqueue(IntPair(i, 1))) return
        // Only one progress entry is kept per id, starting at 0.
        progressItems.find { it.id == i } ?: run {
            val p = RecordTransferProgress(0f, i)
            progressItems.add(p)
            progressData.postValue(progressItems)
        }
    }

    fun resolveObjectKey(userId: String, c: Int) {
        thread {
            // Skip the lookup when c is already queued or running in the transcode queue.
            if (transcodeQueue.isQueuedOrRunning(c)) return@thread
            var objectKey: String? = null
            val record = recordDao.getRecord(userId, c)
            // The local record's objectKey comes first. The stored transcode JSON, keyed
            // "userId_c" (for example "u1_7"), is used only when no record exists.
            if (record != null) {
                objectKey = record.objectKey
            } else {
                val transcode = UserManager.getInstance().getTranscodeObject()
                if (transcode.isNullOrEmpty()) return@thread
                objectKey = JsonUtils.getJsonValue("${userId}_$c", transcode)
                logDebug("slj get $transcode, $objectKey")
            }
            // An empty key also covers a stored record whose objectKey is blank. The session goes
            // back to Created and listeners get a "fail" error.
            if (objectKey.isNullOrEmpty()) {
                logDebug("slj objectKey miss!")
                sessionDao.updateSyncStatus(App.getInstance()?.getUserId(), c, FrontStatus.Created)
                val msg = ErrorItem("fail", c)
                // Listeners are called on a copy, so they can register or unregister during
                // dispatch.
                ArrayList(errorListeners).forEach {
                    it.onError(msg)
                }
                return@thread
            }
            handleTranscodeStatus(c, objectKey)
        }
    }

    fun handleTranscodeStatus(c: Int, objectKey: String) {
        val user = userDao.getLoginUser() ?: return
        if (user.userId == null) return
        MiddleAPIManager.instance.getAsyncTranscodeStatus(user.pstSgid, objectKey
                , { taskStatus, transcodeUrl, progress ->
            if (taskStatus == AsyncTranscodeStatus.ATS_PROCESSING.name) {
                val p = RecordTransferProgress(progress, c)
                ArrayList(errorListeners).forEach {
                    it.onResult(p)
                }
                // Poll again after 1 s through handler message 3, with c in both int arguments and
                // objectKey as the payload.
                handler.sendMessageDelayed(handler.obtainMessage(3, c, c, objectKey), 1000L)
            } else if (taskStatus == AsyncTranscodeStatus.ATS_SUCCEEDED.name) {
                val transcode = UserManager.getInstance().getTranscodeObject()
                val result = JsonUtils.removeJsonItem("${user.userId}_$c", transcode)
                UserManager.getInstance().setTranscodeObject(result)
                sessionDao.updateSyncStatus(App.getInstance()?.getUserId(), c, FrontStatus.Processed)
                // Report 0.99 rather than 1, because the mp3 download still has to run.
                val p = RecordTransferProgress(0.99f, c)
                ArrayList(errorListeners).forEach {
                    it.onResult(p)
                }
                val cacheKey = "$c#mp3"
                downloadFile(transcodeUrl, cacheKey
                        , TranslatePenFiles.getAudioFile(App.getInstance()?.getUserId(), c), downloadListener)
                transcodeQueue.notifyNext()
            } else if (taskStatus == AsyncTranscodeStatus.ATS_UNDEFINED.name) {
                // This state is only logged: no further poll is scheduled and the queue is not
                // advanced.
                logDebug("slj AsyncTranscodeStatus.ATS_UNDEFINED $c, $objectKey")
            } else if (taskStatus == AsyncTranscodeStatus.ATS_FAILED.name) {
                val transcode = UserManager.getInstance().getTranscodeObject()
                val result = JsonUtils.removeJsonItem("${user.userId}_$c", transcode)
                UserManager.getInstance().setTranscodeObject(result)
                sessionDao.updateSyncStatus(App.getInstance()?.getUserId(), c, FrontStatus.Error)
                val msg = ErrorItem("fail", c)
                ArrayList(errorListeners).forEach {
                    it.onError(msg)
                }
                transcodeQueue.notifyNext()
            }
        }, {
            // On a request failure, the stored entry is dropped and the session is marked Fail,
            // not Error.
            val transcode = UserManager.getInstance().getTranscodeObject()
            val result = JsonUtils.removeJsonItem("${user.userId}_$c", transcode)
            UserManager.getInstance().setTranscodeObject(result)
            logDebug("slj delete $transcode, $result")
            sessionDao.updateSyncStatus(App.getInstance()?.getUserId(), c, FrontStatus.Fail)
            val msg = ErrorItem(it, c)
            ArrayList(errorListeners).forEach {
                it.onError(msg)
            }
            transcodeQueue.notifyNext()
        })
    }

    companion object {

        @Volatile private var instance: RecordManager? = null

        fun getInstance() =
                if (instance != null) instance!!
                else {
                    // The second check inside the lock ensures only one instance is created.
                    // @Volatile makes it visible to other threads.
                    synchronized(this) {
                        instance ?: RecordManager().apply { instance = this }
                    }
                }
    }
}
