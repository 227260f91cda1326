package com.evrovan.teemo.translatepen.manager

import android.annotation.SuppressLint
import com.evrovan.teemo.log.util.bitAndNot
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.ContentVersionInfo
import com.evrovan.teemo.translatepen.bean.RecordContent
import com.evrovan.teemo.translatepen.bean.RecordContentPart
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.TranslateCallback
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.FileUtils2
import java.io.File

@SuppressLint("StaticFieldLeak")
/**
 * 记录/录音/笔记结果集管理
 */
class RecordManager {

    private var uploadDecodeQueue = TaskQueueThread<Int>("UploadDecodeQueue", decodeTaskListener)

    /*上传文件需要用一个队列，依次执行*/
    private var uploadQueue = TaskQueueThread<IntPair>("UploadQueue", taskListener)

    private val listeners = HashSet<TranslateCallback>()

    private val decodeCallbacks = ArrayList<DecodeCallback>()
    private val downloadCallbacks = ArrayList<DownloadCallback>()
    private val audioListeners = ArrayList<AudioListener>()

    /**
     * toString joins both values with an underscore; IntPair(3, 2) prints "3_2".
     */
    class IntPair(val first: Int, val second: Int) {
        override fun toString(): String {
            return "${first}_$second"
        }

        companion object
    }

    /**
     * task.first is the session id. task.second picks the listener: 2 goes to uploadListener,
     * anything else to downloadListener. dialogType only decides which callback list receives
     * errors.
     */
    private fun uploadSessionFile(task: IntPair, dialogType: Boolean) {
        val user = getUserDao().getCurrentUser()
        val session = getSessionDao().getSession(user?.userId, task.first)
        if (user?.userId == null || session == null) {
            listeners.forEach { it.onResult(task.first, "session is null.") }
            val result = ErrorItem("session is null.", task.first)
            if(dialogType){
                // The list is copied before iterating so a callback can unregister itself inside
                // onError without a ConcurrentModificationException.
                ArrayList(downloadCallbacks).forEach {
                    it.onError(result)
                }
            }else {
                ArrayList(audioListeners).forEach {
                    it.onError(result)
                }
            }
            // Every exit path calls notifyNext so the sequential upload queue moves on to the next
            // task.
            uploadQueue.notifyNext()
            return
        }
        MiddleAPIManager.getInstance().requestPresignedUrl(App.getApplication()!!, user.pstSgid, "", { url, key ->
            logDebug(this@RecordManager, "getUploadUrl success, key:$key")
            // If the per-type audio file is absent, the session file from FileUtils2 is used
            // instead. The session only fails when neither exists.
            var file = TranslatePenFiles.getAudioFile(user.userId, session.remoteId, session.sn, session.recordType)
            if (!file.exists()) {
                file = FileUtils2.getSessionFile(user.userId, session.remoteId)
            }
            if (!file.exists()) {
                listeners.forEach {
                    logDebug(this, "generatePresignedUrl fail not found ${file.absolutePath}")
                    it.onResult(session.remoteId, "file not found")
                }
                uploadQueue.notifyNext()
                return@requestPresignedUrl
            }
            logDebug(this@RecordManager, "xyz upload file name ${file.name}")
            // Upload name example: remoteId 42, key "k", task.second 2 gives "42#k#2".
            uploadFile(url, "${session.remoteId}#$key#${task.second}", file,
                if(task.second == 2) uploadListener else downloadListener)
        }, {
            logDebug(this@RecordManager, "getUploadUrl fail, $it")
            listeners.forEach { l-> l.onResult(session.remoteId, it) }
            val error = ErrorItem(App.getApplication()!!.getString(R.string.net_error), session.remoteId)
            if(dialogType){
                ArrayList(downloadCallbacks).forEach {
                    it.onError(error)
                }
            }else {
                ArrayList(audioListeners).forEach {
                    it.onError(error)
                }
            }
            // When the upload URL cannot be obtained, the session's cloud sync status returns to
            // Created and is persisted.
            session.cloudSyncStatus = CloudSyncStatus.Created
            getSessionDao().updateCloudSyncStatus(App.getInstance()?.getUserId(), session.remoteId, session.cloudSyncStatus)
            uploadQueue.notifyNext()
        })
    }

    private fun uploadInAudio(id: Int) {
        val user = getUserDao().getCurrentUser()
        val session = getSessionDao().getSession(user?.userId, id)
        if(user?.userId == null || session == null){
            // The front status is marked Fail by the raw id, because the session itself could not
            // be loaded.
            getSessionDao().updateFrontStatus(App.getInstance()?.getUserId(), id, FrontStatus.Fail)
            val error = ErrorItem("session is null", id)
            ArrayList(decodeCallbacks).forEach {
                it.onError(error)
            }
            uploadDecodeQueue.notifyNext()
            return
        }
        MiddleAPIManager.getInstance().requestInAudioUploadUrl(App.getApplication()!!, user.pstSgid, { url, key ->
            logDebug(this, "geneInAudioUploadUrl success, key:$key")
            var file: File
            // Music and Memo records both read their audio from the memo audio path.
            val isMemo = session.recordType == RecordType.Music || session.recordType == RecordType.Memo
            file = if(isMemo){
                TranslatePenFiles.getMemoAudioFile(user.userId, session.remoteId)
            }else {
                TranslatePenFiles.getAudioFile(user.userId, session.remoteId, session.sn)
            }
            if (!file.exists()){
                file = FileUtils2.getInAudioFile(user.userId, session.remoteId)
            }
            // This path only advances the queue. No status change or decode callback is issued.
            if (!file.exists()) {
                logDebug(this, "geneInAudioUploadUrl file not found")
                uploadDecodeQueue.notifyNext()
                return@requestInAudioUploadUrl
            }
            uploadFile(url, "${session.remoteId}#$key", file, inAudioUploadListener)
        }, {
            logDebug(this, "geneInAudioUploadUrl fail, $it")
            session.frontStatus = FrontStatus.Fail
            getSessionDao().updateFrontStatus(App.getInstance()?.getUserId(), session.remoteId, session.frontStatus)
            val error = ErrorItem(it, session.remoteId)
            ArrayList(decodeCallbacks).forEach {
                it.onError(error)
            }
            uploadDecodeQueue.notifyNext()
        })
    }

    fun loadSessionWave(record: Record) {
        MiddleAPIManager.getInstance().getRecordWaveformUrl(record.recordId, { status, recordId, waveformUrl ->
            logDebug(this, "getSessionWave sucess : $waveformUrl")
            val filename = "${record.remoteId}#wave"
            val file = TranslatePenFiles.getWaveFile(App.getInstance()?.getUserId(), record.remoteId)
            downloadFile(waveformUrl, filename, file, sessionWaveListener)
        }, {
            // A failed waveform URL still advances waveQueue so later waveform loads are not held
            // up.
            waveQueue.notifyNext()
            logDebug(this, "getSessionWave fail : $it")
        })
    }

    fun saveEditResult(recordId: Int, sttScene: Int, rewriteAlgor: Int, success: (ContentVersionInfo) -> Unit,
                       fail: (String) -> Unit) {
        val user = getUserDao().getCurrentUser()
        // Neither success nor fail is invoked when the user, record or built content is missing.
        if (user?.userId == null) return
        val record = getRecordDao().getRecord(App.getInstance()?.getUserId(), recordId)
        record ?: return
        val recordContent = buildRecordContent(recordId, sttScene, rewriteAlgor) ?: return
        // The record flag is set to 1 before the save request is sent.
        getRecordDao().updateRecordFlag(App.getInstance()?.getUserId(), recordId, 1)
        val responseFlagList = ArrayList<RecordContentPart>()
        responseFlagList.add(RecordContentPart.PCP_BASE)
        responseFlagList.add(RecordContentPart.PCP_MULTI_RESULT_WORD)
        MiddleAPIManager.getInstance().saveEditResult(user.pstSgid, record.recordId, recordContent, responseFlagList, { contentVersionInfo ->
            logDebug(this, "saveEditResult success ContentVersionInfo:$contentVersionInfo")
            // A null version info is reported through fail with an empty message.
            if(contentVersionInfo == null) {
                fail.invoke("")
                return@saveEditResult
            }
            // The record is read again here because it may have changed or been removed while the
            // request was in flight.
            val r = getRecordDao().getRecordById(App.getInstance()?.getUserId(), record.recordId) ?: run {
                fail.invoke("")
                return@saveEditResult
            }
            r.version =  contentVersionInfo.version
            r.subVersion = contentVersionInfo.subversion
            r.currentFormatVersion = contentVersionInfo.currentFormatVersion
            r.createFormatVersion = contentVersionInfo.createFormatVersion
            r.currentSpeaker = contentVersionInfo.speakerCnt
            r.smooth = contentVersionInfo.smooth
            r.updateTime = contentVersionInfo.lastEditTime
            r.editStatus = r.editStatus.bitAndNot(1)
            getRecordDao().deleteRecord(r)
            success.invoke(contentVersionInfo)
        }, {
            logDebug(this, "saveEditResult fail:$it")
            fail.invoke(it)
        })

    }

    /**
     * On failure this only logs, and success is never called.
     */
    fun fetchLastVersion(recordId: String, success: (Status, RecordContent) -> Unit) {
        MiddleAPIManager.getInstance().getRecordEmphasis(recordId, "", { status, recordContent ->
            logDebug(this, "getLastVersion success RecordContent:$recordContent")
            val record = getRecordDao().getRecordById(App.getInstance()?.getUserId(), recordId)
            if (record == null) {
                success.invoke(status, recordContent)
            } else {
                // success waits for the memo audio of the record's version. It is called
                // immediately when no local record exists.
                loadMemoAudio(record.recordId, record.version) {
                    success.invoke(status, recordContent)
                }
            }
        }, {
            logDebug(this, "getLastVersion fail:$it")
        })
    }

    fun fetchEditResult(recordId: String, version: String, isPartial: Boolean, success: () -> Unit,
                        fail: () -> Unit) {
        MiddleAPIManager.getInstance().getRecordEmphasis(recordId, version, { status, recordContent ->
            logDebug(this, "getEditResult success RecordContent:$recordContent")
            // The content is saved before the record lookup, so it is stored even when no local
            // record exists. In that case neither success nor fail is called.
            saveRecordContent(recordId, recordContent, isPartial)
            val record = getRecordDao().getRecordById(App.getInstance()?.getUserId(), recordId)
            record?.apply {
                this.version = recordContent.versionInfo.version
                this.currentSpeaker = recordContent.versionInfo.speakerCnt
                this.smooth = recordContent.versionInfo.smooth
                this.currentFormatVersion = recordContent.versionInfo.currentFormatVersion
                this.createFormatVersion = recordContent.versionInfo.createFormatVersion
                this.updateTime = recordContent.versionInfo.lastEditTime
                getRecordDao().deleteRecord(this)
                loadMemoAudio(this.recordId, this.version) {
                    success.invoke()
                }
            }
        }, {
            logDebug(this, "getEditResult fail:$it")
            fail.invoke()
        })
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: RecordManager? = null

        /**
         * Double-checked locking keeps creation inside the synchronized block while later calls
         * skip the lock.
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

}
