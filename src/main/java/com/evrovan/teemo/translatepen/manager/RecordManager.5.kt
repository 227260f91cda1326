package com.evrovan.teemo.translatepen.manager

import android.util.Log
import com.evrovan.teemo.log.util2.appendAudioFile
import com.evrovan.teemo.log.util2.hasAvcOrImportFile
import com.evrovan.teemo.log.util2.logDebug
import com.evrovan.teemo.log.util2.logDebugIf
import com.evrovan.teemo.log.util2.parseDurationMs
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.UserInfo
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.business.pay.TranslateCallback
import com.evrovan.teemo.translatepen.cloud.CloudClient
import com.evrovan.teemo.translatepen.cloud.convert.ResponseBodyParser
import com.evrovan.teemo.translatepen.cloud.request.PutRequest
import com.evrovan.teemo.translatepen.cloud.transfer.UploadManager
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadManager2
import com.evrovan.teemo.translatepen.cloud.transfer.listener.UploadListener
import com.evrovan.teemo.translatepen.pingback.PBManager
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtil
import java.io.File

class RecordManager {

    companion object {
        private var instance: RecordManager? = null

        /**
         * Double-checked lock: the second null test inside synchronized keeps two racing threads
         * from each creating an instance.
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

    // first: session id, second: upload type
    class IntPair(val first: Int, val second: Int) {
        /**
         * Used as the task key text, e.g. session 12 with upload type 2 gives "12_2".
         */
        override fun toString(): String {
            return "${first}_${second}"
        }
    }

    private val progressItems = ArrayList<RecordTransferProgress>()

    private var uploadQueue: TaskQueueThread<IntPair> = TaskQueueThread("UploadQueue", uploadQueueCallback)

    private var downloadQueue: TaskQueueThread<FileDownloadTask2> = TaskQueueThread("DownloadQueue", downloadQueueCallback)

    private val listeners = HashSet<TranslateCallback>()

    private val decodeCallbacks = ArrayList<ErrorResultListener>()
    private val audioListeners = ArrayList<ItemListener>()
    /**
     * Drops queued and running uploads, then rolls each session back: offline == 0 returns to
     * Realtime and Temp storage returns to Create.
     */
    fun cancelUpload(ids: ArrayList<Long>, type: Int = 2) {
        val tasks = ids.map {
            Log.d("transfer", "it sssss  $it")
            IntPair(it.toInt(), type)
        }
        uploadQueue.removeTasks(tasks)
        UploadManager.getTasks().cancelByIds(ids)
        ids.forEach {
            // This return leaves cancelUpload itself, so ids after a missing session are not
            // rolled back or reported.
            val session = contentDao.getSessionByType(App.getInstance()?.getUserId(), it.toInt()) ?: return
            if (session.offline == 0) {
                session.transferStatus = TransferStatus.Realtime
            }
            if (session.storageStatus == StorageStatus.Temp) {
                session.storageStatus = StorageStatus.Create
            }
            contentDao.updateTransferAndStorageStatus(
                App.getInstance()?.getUserId(),
                session.remoteId,
                session.transferStatus,
                session.storageStatus
            )

            // Member sessions are not refetched here.
            if (session.storageStatus != StorageStatus.Member) {
                getRecordById(session.remoteId, {}, {})
            }
            // Listener lists are copied first so a callback may add or remove listeners during the
            // loop.
            ArrayList(audioListeners).forEach { it.onItemRemoved(RecordTransferProgress(-1f, session.remoteId)) }
            ArrayList(listeners3).forEach { it.onComplete() }
            logDebug(this, "uploading cancel - " + session.remoteId + " - " + progressItems.size)
        }
    }

    /**
     * Cancels mp3 downloads for the ids, both still queued and already running, and reports each
     * as removed.
     */
    fun onTasksSelected(ids: ArrayList<Long>) {
        val tasks = ids.map {
            FileDownloadTask2(it.toInt(), 1, "mp3")
        }
        downloadQueue.removeTasks(tasks)
        DownloadManager2.getTaskQueue().cancelByIds(ids)
        ids.forEach {
            ArrayList(audioListeners).forEach { it1 -> it1.onItemRemoved(RecordTransferProgress(-1f, it.toInt())) }
        }
    }

    fun checkIn(sgId: String, success: (account: UserInfo, token: String) -> Unit, fail: (error: String) -> Unit) {
        var channelCode = PBManager.getInstance(App.getApplication()).channelCode
        logDebugIf(this, "channelCode", "MiddleService checkIn channelCode = $channelCode")
        // Logged before defaulting, so the log shows a null channel; the request always gets
        // "1000" in that case.
        channelCode = channelCode ?: "1000"
        MiddleAPIManager.getInstance().checkin(sgId, channelCode,
            { status, userInfo, token ->
                logDebug(this, "checkIn success status:$status, userInfo:$userInfo")
                // Only status code "SUCCESS" counts; any other code reports status.message through
                // fail.
                if (status.code == "SUCCESS") {
                    success.invoke(userInfo, token)
                } else {
                    fail.invoke(status.message)
                }
            },
            { msg ->
                logDebug(this, "checkIn fail msg:$msg")
                fail.invoke(msg)
            })
    }

    fun checkOut(callback: (success: Boolean, error: String) -> Unit) {
        MiddleAPIManager.getInstance().checkout(
            {
                logDebug(this, "checkout success status:$it")
                // Success always reports an empty error string.
                callback.invoke(true, "")
            },
            {
                logDebug(this, "checkout fail $it")
                callback.invoke(false, it)
            })
    }

    fun fetchToken(appId: String, success: (token: String, endTime: Long) -> Unit, fail: (error: String) -> Unit) {

        MiddleAPIManager.getInstance().getToken(appId, { status, token, endTime ->

            if (status.code != "SUCCESS") {
                fail.invoke(status.message)
                return@getToken
            }
            logDebug(this, "fetch token end:$endTime")

            // The server end time is converted to a Long by PayUtils before being handed to
            // success.
            val time = PayUtils.parseLiteralTime(endTime)
            success.invoke(token, time)
        }, {
            fail.invoke(it)
        })
    }


    /**
     * Task second 2 means translate, 1 means store; Chat sessions and device "0000" sessions are
     * not handled. Each error exit calls notifyNext so the queue goes on.
     */
    fun processTask(task: IntPair) {
        logDebug(this, "uploadSession $task")
        val session = contentDao.getSessionByType(App.getInstance()?.getUserId(), task.first)
        if (session == null) {
            val errorItem = ErrorItem("session is null.", task.first)
            ArrayList(audioListeners).forEach { it.onError(errorItem) }
            uploadQueue.notifyNext()
            return
        }
        if (session.type != SessionType.Chat && session.deviceId != "0000") {
            if (task.second == 2) {
                // Member sessions skip uploading and go straight to translation with the duration
                // in ms.
                if (session.storageStatus == StorageStatus.Member) {
                    val record =
                        recordDao10.getRecordById(App.getInstance()?.getUserId(), session.remoteId)
                    if (record == null) {
                        val errorItem = ErrorItem("record is null.", task.first)
                        ArrayList(audioListeners).forEach { it.onError(errorItem) }
                        uploadQueue.notifyNext()
                        return
                    }
                    val listenerSet = ArrayList(listeners)
                    listenerSet.forEach {
                        it.onReadyToTranslate(
                            session.remoteId.toLong(),
                            record.recordId,
                            record.audioDuration.parseDurationMs()
                        )
                    }
                    uploadQueue.notifyNext()
                } else {
                    // Marked Uploading in the database before the merge, so a merge failure leaves
                    // that status.
                    session.cloudSyncStatus = CloudSyncStatus.Uploading
                    contentDao.updateCloudSyncStatus(
                        App.getInstance()?.getUserId(),
                        session.remoteId,
                        session.cloudSyncStatus
                    )
                    // Memo and Music skip the segment merge and upload as they are.
                    if (session.recordType != RecordType.Memo && session.recordType != RecordType.Music) {
                        if (!mergeAvcFile(session.userId, session.remoteId, session.sn)) {
                            ArrayList(decodeCallbacks).forEach {
                                it.onError(ErrorItem("merge error!", session.remoteId .toInt()))
                            }
                            uploadQueue.notifyNext()
                            return
                        }
                    }
                    uploadSessionFile(task, false)
                }

            } else if (task.second == 1) {
                if (session.storageStatus == StorageStatus.Create) {
                    // Without its AVC or import file the session is restored instead of uploaded;
                    // notifyNext is not called on this path.
                    if (session.recordType != RecordType.Music && !session.hasAvcOrImportFile()) { //被误删除
                        restoreRecord(session)
                        return
                    }

                    session.cloudSyncStatus = CloudSyncStatus.Uploading
                    contentDao.updateCloudSyncStatus(
                        App.getInstance()?.getUserId(),
                        session.remoteId,
                        session.cloudSyncStatus
                    )
                    if (session.recordType != RecordType.Memo && session.recordType != RecordType.Music) {
                        if (!mergeAvcFile(session.userId, session.remoteId, session.sn)) {
                            ArrayList(decodeCallbacks).forEach {
                                it.onError(ErrorItem("merge error!", session.remoteId.toInt()))
                            }
                            uploadQueue.notifyNext()
                            return
                        }
                    }
                    uploadSessionFile(task, false)
                } else if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Order) {
                    val record =
                        recordDao10.getRecordById(App.getInstance()?.getUserId(), session.remoteId)
                    if (record == null) {
                        val errorItem = ErrorItem("record is null.", task.first)
                        ArrayList(audioListeners).forEach { it.onError(errorItem) }
                        uploadQueue.notifyNext()
                        return
                    }
                    changeRecordToVipStorage(record.recordId)
                } else {
                    // Any other storage state is reported as complete with progress 1f.
                    val progress = RecordTransferProgress(1f, session.remoteId)
                    ArrayList(audioListeners).forEach { it.onItemAdded(progress) }
                    uploadQueue.notifyNext()
                }
            }
        }
    }

    /**
     * Sends file as a PUT to url through UploadManager under id; listener gets the body parsed by
     * ResponseBodyParser.
     */
    fun downloadFile(url: String, id: String, file: File, listener: UploadListener<String>) {
        UploadManager
            .createTask(id, CloudClient.getRequest<PutRequest>(url).upFile(file).converter(ResponseBodyParser()))
            .setListener(listener)
            .start()
    }


    fun mergeAvcFile(userId: String, sessionId: Int, sn: String): Boolean {
        val audios: List<FileTask> = audioDao.findFileTasksByDeviceIdAndRemoteId(userId, sessionId)
        val target = TranslatePenFiles.getSessionFile(userId, sessionId, sn)
        // A single-segment session can reuse the existing target. Otherwise it is rebuilt, because
        // appending onto an old target would repeat audio. With no file tasks the target is
        // deleted and true returned without a file.
        if (target.exists()) {
            if (audios.size == 1)
                return true
            target.delete()
        }

        val addedFileIds = ArrayList<Int>()
        var fileNotExist = false
        val fileList = ArrayList<File>()
        audios.forEach {
            // Segments are taken once per fileId, the first in DAO order winning.
            if (!addedFileIds.contains(it.fileId)) {
                addedFileIds.add(it.fileId)
                val audio = TranslatePenFiles.getSegmentFile(userId, sessionId, it.fileId, it.sn)
                if (audio.exists()) {
                    fileList.add(audio)
                } else {
                    logDebug(this, "mergeAvcFile file " + audio.absolutePath + " not exists!")
                    fileNotExist = true
                }
            }
        }
        // Any missing segment fails the merge before anything is appended. The directory scan only
        // logs names containing the id, and that substring test also matches ids such as 112 for
        // 12.
        if (fileNotExist) {
            val files = FileUtil.getCloudPath(userId).list()
            for (file in files) {
                if (file.contains(sessionId.toString())) {
                    logDebug(this, "mergeAvcFile file exits $file")
                }
            }
            return false
        }
        fileList.forEach {
            try {
                appendAudioFile(target, it, "")
            } catch (e: Exception) {
                logDebug(this, "mergeAvcFile Exception " + e.message)
                // An append failure returns false and may leave a partly written target.
                return false
            }
        }
        return true
    }

    fun mergeRecord(id: Int) {
        val session = contentDao.getSessionByType(App.getInstance()?.getUserId(), id) ?: return
        if (session.type != SessionType.Chat && session.deviceId != "0000") {
            // Music sessions are marked Processed directly, with no merge or upload.
            if (session.recordType == RecordType.Music) {
                contentDao.updateFrontStatus(session.userId, session.remoteId, FrontStatus.Processed)
                return
            }
            if (session.recordType != RecordType.Memo && session.recordType != RecordType.Music) {
                if (!mergeAvcFile(session.userId, session.remoteId, session.sn)) {
                    ArrayList(decodeCallbacks).forEach { it.onError(ErrorItem("merge error!", id)) }
                    return
                }
            }
            // Decode listeners get progress 0f before the audio upload starts.
            val progress = RecordTransferProgress(0f, id)
            ArrayList(decodeCallbacks).forEach { it.onResult(progress) }
            uploadInAudio(id)
        }
    }

    private val listeners3 = ArrayList<Callback>()


}
