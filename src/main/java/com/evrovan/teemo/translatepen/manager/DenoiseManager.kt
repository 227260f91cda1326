/*
 * Runs cloud noise reduction for recording sessions. For each session it either asks the server to
 * denoise an existing record or uploads the session's audio first. It then polls the server job
 * once a second, downloads the MP3 it produces, and can upload a locally produced noise-reduced
 * file. Work enters through two TaskQueueThread queues, and transfer and status callbacks find
 * their session from the integer before the first '#' in the transfer tag. Sessions in
 * cloudDenoiseSilentList run without published progress. For all other sessions,
 * denoisePercentsMap holds an overall fraction (upload 0–0.3, server processing from 0.3, download
 * 0.6–1.0), and that fraction reaches observers as a copied snapshot through denoisePercentsData.
 * A failed upload, server job or download removes the session from both structures, calls onPause
 * on each listener and posts the session id to denoiseErrorData.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.google.gson.Gson
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.hasAVCFile
import com.evrovan.teemo.log.util.hasDenoiseFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.ServerConfig
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.AsyncDenoiseStatus
import com.evrovan.teemo.translatepen.bean.DenoiseInputEncoding
import com.evrovan.teemo.translatepen.bean.DenoiseModelData
import com.evrovan.teemo.translatepen.bean.DenoiseModelResponse
import com.evrovan.teemo.translatepen.bean.DenoiseOutputEncoding
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.cloud.CloudClient
import com.evrovan.teemo.translatepen.cloud.convert.ResponseBodyParser
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.transfer.UploadManager
import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener as UploadListener
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordService
import com.evrovan.teemo.translatepen.room.DenoiseStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.util.FileDownloader
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.HttpUtils
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.ZipUtil
import java.io.File

/**
 * Singleton reached through getInstance. Property initializers and the init block run in
 * declaration order, so the queue callbacks exist before the queues that take them, and both
 * queues exist before init starts them.
 */
class DenoiseManager {
    /**
     * Both DAOs are fetched lazily on first use. App.getApplication() must be non-null by then, or
     * the !! throws.
     */
    val sessionDao: SessionDao by lazy { MyDatabase.getDatabase(App.getApplication()!!.applicationContext).sessionDao() }
    val recordDao: RecordDao by lazy { MyDatabase.getDatabase(App.getApplication()!!.applicationContext).recordDao() }

    /**
     * Maps a session id to the overall progress fraction shown for visible sessions. The
     * overridden put, remove and containsKey lock the map instance itself, which is the same
     * monitor the LiveData takes while copying, so a snapshot is never taken halfway through a
     * put. Other HashMap methods are not overridden.
     */
    private val denoisePercentsMap: HashMap<Int, Float> = object : HashMap<Int, Float>() {
        @Synchronized override fun put(key: Int, value: Float): Float? = super.put(key, value)
        @Synchronized override fun remove(key: Int): Float? = super.remove(key)
        @Synchronized override fun containsKey(key: Int): Boolean = super.containsKey(key)
    }
    /**
     * A copy of the map is posted on every update. Observers hold a snapshot, not the live map.
     */
    private val denoisePercents by lazy {
        object : MutableLiveData<HashMap<Int, Float>>() {
            override fun postValue(value: HashMap<Int, Float>?) {
                // synchronized(it) locks the same map object whose put and remove are
                // @Synchronized, so the copy is made between updates. A null value is passed
                // through unchanged.
                super.postValue(value?.let { synchronized(it) { HashMap(it) } })
            }
        }
    }
    val denoisePercentsData: LiveData<HashMap<Int, Float>>
        get() = denoisePercents

    /**
     * Holds the id of the last session whose denoise failed, or null.
     */
    private val denoiseError by lazy { MutableLiveData<Int?>() }
    val denoiseErrorData: LiveData<Int?>
        get() {
            // Each read of denoiseErrorData posts null, which clears a stale failed id for whoever
            // fetches it. postValue delivers on the main thread later, after this getter has
            // already returned.
            denoiseError.postValue(null)
            return denoiseError
        }

    /**
     * A plain ArrayList with no locking. Every notification loops over ArrayList(listeners), a
     * copy, so a listener can register or unregister from inside onStart, onPause or onStop
     * without disturbing the loop.
     */
    private val listeners = ArrayList<IntEventListener>()

    /**
     * A listener that is already registered is ignored, so each listener gets one call per event.
     */
    fun addListener(listener: IntEventListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    fun removeListener(listener: IntEventListener) {
        listeners.remove(listener)
    }

    companion object {
        private var instance: DenoiseManager? = null

        /**
         * Double-checked creation. The outer null check skips the lock once the manager exists,
         * and the inner check stops two threads that both saw null from each building a manager.
         */
        fun getInstance(): DenoiseManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = DenoiseManager()
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Used by uploadDenoiseSilentQueue for each dequeued id. It calls startDenoise, which is the
     * path that adds the session to cloudDenoiseSilentList.
     */
    private val silentQueueCallback = object : TaskQueueThread.TaskCallback<Int> {
        override fun onTask(t: Int) {
            startDenoise(t);
        }
    }

    /**
     * Used by uploadDenoiseQueue. It calls startSilentDenoise, which never adds the session to
     * cloudDenoiseSilentList, so that session's progress is published.
     */
    private val queueCallback = object : TaskQueueThread.TaskCallback<Int> {
        override fun onTask(t: Int) {
            this@DenoiseManager.startSilentDenoise(t);
        }
    }

    /**
     * Fed by enqueueNoiseReducedUpload. notifyNext is called on it when a silent session finishes
     * or fails a step, and also on success, error, missing-file and URL-failure outcomes of the
     * noise-reduced file upload.
     */
    private val uploadDenoiseSilentQueue = TaskQueueThread<Int>("uploadDenoiseSilentQueue", silentQueueCallback)

    /**
     * Holds the session ids that are processed silently. For these ids, callbacks skip percentage
     * updates and notify uploadDenoiseSilentQueue instead of uploadDenoiseQueue. add, remove and
     * contains lock the list. remove(element) deletes one matching value, not an index, and the
     * list can hold duplicates.
     */
    @Volatile
    private var cloudDenoiseSilentList: ArrayList<Int> = object : ArrayList<Int>() {
        @Synchronized override fun add(element: Int): Boolean = super.add(element)
        @Synchronized override fun remove(element: Int): Boolean = super.remove(element)
        @Synchronized override fun contains(element: Int): Boolean = super.contains(element)
        @Synchronized override fun toString(): String = super.toString()
    }

    /**
     * Returns true if the session is in the silent list, is queued or running in
     * uploadDenoiseQueue, or has a published percentage. On true it also removes the id from
     * cloudDenoiseSilentList, so from the next callback on, a silent job publishes percentages and
     * notifies uploadDenoiseQueue. enqueueUploadNoise uses this to make a running job visible
     * instead of queueing it a second time.
     */
    fun isInCloudDenoiseQueue(sessionId: Int): Boolean {
        if(cloudDenoiseSilentList.contains(sessionId)) {
            logDebug("isInCloudDenoiseQueue : true")
            cloudDenoiseSilentList.remove(sessionId)
            return true
        }

        if(uploadDenoiseQueue.isQueuedOrRunning(sessionId)) {
            logDebug("isInCloudDenoiseQueue : true")
            cloudDenoiseSilentList.remove(sessionId)
            return true
        }

        if (denoisePercentsMap.containsKey(sessionId) == true) {
            logDebug("isInCloudDenoiseQueue : true")
            cloudDenoiseSilentList.remove(sessionId)
            return true
        }

        logDebug("isInCloudDenoiseQueue : false")
        return false
    }

    /**
     * Makes the same three checks as isInCloudDenoiseQueue but leaves the silent list unchanged.
     */
    fun isCloudDenoising(sessionId: Int): Boolean {
        if(cloudDenoiseSilentList.contains(sessionId)) {
            logDebug("isCloudDenoising : true")
            return true
        }

        if (denoisePercentsMap.containsKey(sessionId) == true) {
            logDebug("isCloudDenoising : true")
            return true
        }

        if(uploadDenoiseQueue.isQueuedOrRunning(sessionId)) {
            logDebug("isCloudDenoising : true")
            return true
        }

        logDebug("isCloudDenoising : false")
        return false

    }

    /**
     * Fed by enqueueUploadNoise. It is declared before the init block because start() is called on
     * it there.
     */
    private val uploadDenoiseQueue = TaskQueueThread<Int>("uploadDenoiseQueue", queueCallback)

    /**
     * Starts both queue threads once, while the singleton is being constructed.
     */
    init {
        uploadDenoiseSilentQueue.start()
        uploadDenoiseQueue.start()
    }

    /**
     * Receives the upload of a local noise-reduced file started by uploadDenoisedAudio, whose tag
     * is remoteId#recordId. Start and progress are only logged; no percentage is published.
     */
    private val uploadNoiseReducedFileListener = object: UploadListener<String>("uploadNoiseReducedFileListener") {

        override fun onStart(progress: Progress) {
            logDebug("uploadNoiseReducedFileListener onStart, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
        }

        override fun onProgress(progress: Progress) {
            logDebug("uploadNoiseReducedFileListener onProgress, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
        }

        override fun onError(progress: Progress) {
            logDebug("uploadNoiseReducedFileListener onError, ${progress.tag}, ${progress.exception}, ${progress.exception?.message}")
            // A failed upload calls notifyNext on the silent queue, just as a successful one does.
            uploadDenoiseSilentQueue.notifyNext()
        }

        override fun onCancel(progress: Progress) {

        }

        override fun onSuccess(t: String, progress: Progress) {
            logDebug("uploadNoiseReducedFileListener onFinish, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            // The first part of the tag is the id given to uploadDenoiseAudio. The second part is
            // the record id, which is used to tell the server the upload is complete.
            progress.tag!!.split("#").run {
                this[0].toInt().let { sessionId ->
                    uploadDenoiseAudio(sessionId, this[1])
                }
            }
            uploadDenoiseSilentQueue.notifyNext()
        }
    }

    /**
     * Receives the upload of a session's playable audio for cloud denoising, started by
     * requestDenoiseUpload with the tag sessionId#fileKey.
     */
    private val uploadCloudDenoiseListener = object: UploadListener<String>("uploadClouldDenoiseListener") {
        override fun onStart(progress: Progress) {
            logDebug("uploadClouldDenoiseListener onStart, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
        }

        override fun onProgress(progress: Progress) {
            logDebug("dev progress ClouldDenoiseListener onProgress, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            progress.tag!!.split("#")[0].toInt().let { sessionId ->
                logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                if(!cloudDenoiseSilentList.contains(sessionId)) {
                    // The upload fills the first 30% of the overall bar. A fraction of 0.5 is
                    // stored as 0.15, and 1.0 as 0.3.
                    denoisePercentsMap.put(sessionId, 0.3f * progress.fraction)
                    denoisePercents.postValue(denoisePercentsMap)
                }
            }
        }

        override fun onError(progress: Progress) {
            logDebug("uploadClouldDenoiseListener onError, ${progress.tag}, ${progress.exception}, ${progress.exception?.message}")
            progress.tag!!.split("#")[0].toInt().let { sessionId ->
                logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                // The silent list decides which queue to notify, and a silent session is removed
                // from it here. After that, the percentage is removed and posted, each listener
                // gets onPause, and the id is posted to denoiseErrorData.
                if(cloudDenoiseSilentList.contains(sessionId)) {
                    uploadDenoiseSilentQueue.notifyNext()
                    cloudDenoiseSilentList.remove(sessionId)
                } else {
                    uploadDenoiseQueue.notifyNext()
                }
                if (denoisePercentsMap.containsKey(sessionId) == true) {
                    denoisePercentsMap.remove(sessionId)
                    denoisePercents.postValue(denoisePercentsMap)
                }

                val copy = ArrayList(listeners)
                copy.forEach {
                    it.onPause(sessionId)
                }

                denoiseError.postValue(sessionId)
            }
        }

        override fun onCancel(progress: Progress) {

        }

        override fun onSuccess(t: String, progress: Progress) {
            logDebug("dev uploadClouldDenoiseListener onFinish, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            progress.tag!!.split("#").run {
                // The file key from the tag becomes the record id of the async server job. The
                // input encoding comes from the pen model of session.sn, tested in the order
                // shown: the first check that matches decides, and any model that matches none
                // falls back to DIE_STANDARD_FORMAT.
                this[0].toInt().let { sessionId ->
                    sessionDao.getSessionByType(App.getInstance()?.getUserId(), sessionId)?.let { session: Session ->
                        val inputEncoding = if (PenModelHelper.isModel524(session.sn)) {
                            DenoiseInputEncoding.DIE_STANDARD_FORMAT.name
                        } else if (PenModelHelper.isModel506Or520(session.sn) || PenModelHelper.isModel101720(session.sn) || PenModelHelper.isModel102520(session.sn)) {//avc格式
                            DenoiseInputEncoding.DTE_SOGOU_AVC_2.name
                        } else if (PenModelHelper.isModel502(session.sn)) {//avc1格式
                            DenoiseInputEncoding.DTE_SOGOU_AVC_1.name
                        } else if (PenModelHelper.isModel521(session.sn)) {//avo格式
                            DenoiseInputEncoding.DTE_SOGOU_AVO.name
                        } else if (PenModelHelper.isModel101710(session.sn)) {//avm格式
                            DenoiseInputEncoding.DTE_SOGOU_AVM.name
                        } else if (PenModelHelper.isModelZeroCode(session.sn)) {//自动识别avc avo mp3
                            // For this model family, the encoding depends on which file the
                            // session holds. hasAVCFile is tried with the arguments 1 to 4 in
                            // order; argument 4 and no match both give DIE_STANDARD_FORMAT.
                            if (session.hasAVCFile(1)) {
                                DenoiseInputEncoding.DTE_SOGOU_AVC_2.name
                            } else if (session.hasAVCFile(2)) {
                                DenoiseInputEncoding.DTE_SOGOU_AVO.name
                            } else if (session.hasAVCFile(3)) {
                                DenoiseInputEncoding.DTE_SOGOU_AVM.name
                            } else if (session.hasAVCFile(4)) {
                                DenoiseInputEncoding.DIE_STANDARD_FORMAT.name
                            } else {
                                DenoiseInputEncoding.DIE_STANDARD_FORMAT.name
                            }
                        } else {
                            DenoiseInputEncoding.DIE_STANDARD_FORMAT.name
                        }

                        // The queue is notified as soon as the job request is sent, and the return
                        // then leaves onSuccess. Later failures of the status checks or the
                        // download do not call notifyNext on either queue.
                        asyncDenoiseAudio(sessionId, this[1], inputEncoding)
                        logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                        if(cloudDenoiseSilentList.contains(sessionId)) {
                            uploadDenoiseSilentQueue.notifyNext()
                        } else {
                            uploadDenoiseQueue.notifyNext()
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * Handles the delayed polling messages, where arg1 is the session id and obj the job id. what
     * 3 comes from denoiseRecord and checkAsyncDenoiseStatus; what 4 comes from asyncDenoiseAudio
     * and pollAsyncDenoiseStatus. Any other value is ignored, but still reported as handled by
     * returning true.
     */
    inner class NoiseReduceHandler : HandlerThread("NoiseReduceThread"), Handler.Callback {

        override fun handleMessage(message: Message?): Boolean {
            when (message?.what) {
                3 -> {
                    message!!.arg1.let { sessionId ->
                        checkAsyncDenoiseStatus(sessionId, message.obj as String)
                    }
                }
                4 -> {
                    message!!.arg1.let { sessionId ->
                        pollAsyncDenoiseStatus(sessionId, message.obj as String)
                    }
                }
            }
            return true
        }
    }

    /**
     * start() must run before looper is read, because the looper exists only once the thread is
     * running. The Handler then delivers messages to handleMessage on that thread, so each polled
     * status check starts there.
     */
    private val handler = NoiseReduceHandler().run {
        start()
        Handler(looper, this)
    }

    /**
     * Receives the denoised MP3 download started by downloadDenoisedAudio with singleFile false;
     * the tag is sessionId#nr.mp3.
     */
    private val downloadNoiseReduceListener = object : DownloadTask("DownloadNoiseReduceListener") {
        override fun onStart(progress: Progress) {
            logDebug("downloadNoiseReduceListener onStart, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onProgress(progress: Progress) {
            logDebug("dev progress downloadNoiseReduceListener onProgress, ${progress.tag},${progress.speed}, ${progress.fraction}")
            progress.tag!!.split("#")[0].toInt().let { sessionId ->
                logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                if(!cloudDenoiseSilentList.contains(sessionId)) {
                    // The download fills the last 40% of the bar. A fraction of 0 gives 0.6, 0.5
                    // gives 0.8 and 1.0 gives 1.0.
                    denoisePercentsMap.put(sessionId, 0.6f + 0.4f * progress.fraction)
                    denoisePercents.postValue(denoisePercentsMap)
                }
            }
        }

        // No queue is notified here, because uploadCloudDenoiseListener.onSuccess or denoiseRecord
        // already notified it when the job was requested.
        override fun onError(progress: Progress) {
            logDebug("downloadNoiseReduceListener onError, ${progress.tag},${progress.speed}, ${progress.fraction}")
            progress.tag!!.split("#")[0].toInt().let { sessionId ->
                logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                if(cloudDenoiseSilentList.contains(sessionId)) {
                    cloudDenoiseSilentList.remove(sessionId)
                }

                if (denoisePercentsMap.containsKey(sessionId) == true) {
                    denoisePercentsMap.remove(sessionId)
                    denoisePercents.postValue(denoisePercentsMap)
                }

                val copy = ArrayList(listeners)
                copy.forEach {
                    it.onPause(sessionId)
                }

                denoiseError.postValue(sessionId)
            }
        }

        override fun onCancel(progress: Progress) {

        }

        override fun onSuccess(t: File, progress: Progress) {
            logDebug("downloadNoiseReduceListener onFinish, ${progress.tag},${progress.speed}, ${progress.fraction}")
            progress.tag!!.split("#")[0].toInt().let { sessionId ->
                sessionDao.getSessionByType(App.getInstance()?.getUserId(), sessionId)?.let { session: Session ->
                    logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                    // Tracking is cleared first, so isCloudDenoising stops reporting this id, and
                    // then listeners get onStop. If the server record has hasDenoisedAudio 0, the
                    // downloaded file is queued for upload under session.remoteId.
                    // enqueueNoiseReducedUpload skips that id while isCloudDenoising still reports
                    // it.
                    if(cloudDenoiseSilentList.contains(sessionId)) {
                        cloudDenoiseSilentList.remove(sessionId)
                    }

                    if (denoisePercentsMap.containsKey(sessionId) == true) {
                        denoisePercentsMap.remove(sessionId)
                        denoisePercents.postValue(denoisePercentsMap)
                    }

                    val copy = ArrayList(listeners)
                    copy.forEach {
                        it.onStop(sessionId)
                    }

                    val record = recordDao.getRecord(App.getInstance()?.getUserId(), sessionId)
                    if (record != null && record.hasDenoisedAudio == 0) {
                        enqueueNoiseReducedUpload(session.remoteId)
                    }
                }
            }
        }
    }

    /**
     * Used only when downloadDenoisedAudio gets singleFile true, which happens through
     * fetchDenoisedAudioUrl. It publishes no percentages, calls no listeners and reports no
     * errors. A successful download only marks the session Denoised.
     */
    private val downloadDenoiseFileListener = object : DownloadTask("DownloadDenoiseFileListener") {
        override fun onStart(progress: Progress) {
            logDebug("downloadDenoiseFileListener onStart, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onProgress(progress: Progress) {
            logDebug("dev progress downloadDenoiseFileListener onProgress, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onError(progress: Progress) {
            logDebug("downloadDenoiseFileListener onError, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onCancel(progress: Progress) {

        }

        override fun onSuccess(t: File, progress: Progress) {
            logDebug("downloadDenoiseFileListener onFinish, ${progress.tag},${progress.speed}, ${progress.fraction}")
            progress.tag!!.split("#")[0].toInt().let { sessionId ->
                // 切换按钮状态
                sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Denoised)
            }
        }
    }

    /**
     * Runs on the uploadDenoiseSilentQueue thread, and does nothing when the session row is
     * missing. Without a local denoise file it starts a cloud job. With one, it uploads that file
     * instead, unless the session is a Chat, has deviceId "0000" or has no server record.
     */
    private fun startDenoise(sessionId: Int) {
        sessionDao.getSessionByType(App.getInstance()?.getUserId(), sessionId)?.let { session ->
            if (!session.hasDenoiseFile()) {
                val record = recordDao.getRecord(App.getInstance()?.getUserId(), sessionId)
                logDebug("denoise: ${record?.recordId} - ${session.storageStatus}")
                // A session with a record and storage status Member, Temp or Order is denoised
                // from its existing record. Every other case uploads the audio first, with
                // uploadCloud set to true.
                if (record != null && (session.storageStatus == StorageStatus.Member || session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Order)) {//判断录音对应支付状态
                    denoiseRecord(sessionId, record.recordId)
                } else {
                    requestDenoiseUpload(sessionId, true)
                }
                // The id is added after the request is issued. The request callbacks read this
                // list to choose uploadDenoiseSilentQueue and to keep percentages hidden.
                cloudDenoiseSilentList.add(sessionId)
            } else {
                val record = recordDao.getRecord(App.getInstance()?.getUserId(), sessionId)
                if(record == null) {
                    return
                }
                if(session.type == SessionType.Chat || session.deviceId == "0000") {
                    return
                }
                logDebug("uploadDenoiseSilent recordId = ${record.recordId}")
                uploadDenoisedAudio(sessionId, record.recordId)
            }
        }
    }

    /**
     * Runs on the uploadDenoiseQueue thread. It first skips Chat sessions and deviceId "0000",
     * then makes the same choice as startDenoise. Unlike startDenoise, it never adds the id to the
     * silent list, and its upload goes through RecordManager.uploadFile with onStart sent to
     * listeners.
     */
    private fun startSilentDenoise(sessionId: Int) {
        sessionDao.getSessionByType(App.getInstance()?.getUserId(), sessionId)?.let { session ->
            if(session.type == SessionType.Chat || session.deviceId == "0000") {
                return
            }
            val record = recordDao.getRecord(App.getInstance()?.getUserId(), sessionId)
            logDebug("denoise: ${record?.recordId} - ${session.storageStatus}")
            if (record != null && (session.storageStatus == StorageStatus.Member || session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Order)) {//判断录音对应支付状态
                denoiseRecord(sessionId, record.recordId)
            } else {
                requestDenoiseUpload(sessionId)
            }
        }
    }
    /**
     * 将降噪文件添加到上传队列，并尝试上传
     * @param sessionId 列表展示Id
     */
    fun enqueueNoiseReducedUpload(sessionId: Int) {
        // Skipped while the id is in the silent list, queued or running in uploadDenoiseQueue, or
        // showing a percentage. Unlike enqueueUploadNoise, this check leaves the silent list
        // unchanged.
        if(isCloudDenoising(sessionId)) {
            return
        }
        logDebug("dev addUploadNoiseReducedFileQueue id = ${sessionId}")
        uploadDenoiseSilentQueue.enqueue(sessionId)
    }

    /**
     * 将云端降噪添加到上传队列，并尝试上传
     * @param sessionId 列表展示Id
     */
    fun enqueueUploadNoise(sessionId: Int) {
        // When isInCloudDenoiseQueue returns true, it has also switched an in-progress silent job
        // to visible mode. So a repeated request shows progress rather than queueing the id again.
        if(isInCloudDenoiseQueue(sessionId)) {
            return
        }
        logDebug("dev addUploadNoiseQueue id = ${sessionId}")
        uploadDenoiseQueue.enqueue(sessionId)
    }

    /**
     * Tells the server the noise-reduced upload for recordId is finished, passing whether the
     * session's denoiseSwitch is 1. Both outcomes are only logged.
     */
    private fun uploadDenoiseAudio(sessionId: Int, recordId: String) {
            sessionDao.getSessionByType(App.getInstance()?.getUserId(), sessionId)?.let { session ->
                val denoiseSwitch = session.denoiseSwitch == 1
                MiddleAPIManager.getInstance().finishUploadDenoiseAudio(recordId, denoiseSwitch, {
                    logDebug("finishUploadDenoiseAudio sucess = $it")
                }, {
                    logDebug("finishUploadDenoiseAudio fail = $it")
                })
            }
    }

    /**
     * Sends the file as an HTTP PUT to url and reads the response body as a string. The listener
     * splits the tag on '#' to recover the ids.
     */
    private fun uploadFileToCloud(url: String, tag: String, file: File, listener: UploadListener<String>) {
        val request = CloudClient.put<String?>(url)
                        .upFile(file)
                        .converter(ResponseBodyParser())//转换器,是否接收字符串数据
        UploadManager.createUpload(tag, request).setListener(listener).start()
    }

    /**
     * Gets an upload URL for recordId, then uploads the session's local noise-reduced file through
     * uploadNoiseReducedFileListener. These lookups use App.getInstance()!!, which throws if the
     * application instance is null.
     */
    fun uploadDenoisedAudio(sessionId: Int, recordId: String) {
        MiddleAPIManager.getInstance().getUploadDenoisedAudioUrl(recordId, { recordId, denoisedAuidoUrl ->
            logDebug("dev getUploadDenoiseAuidioUrl sucess : $denoisedAuidoUrl")
            sessionDao.getSessionByType(App.getInstance()!!.getUserId(), sessionId)?.let { session ->
                FileUtils2.findNrFile(App.getInstance()!!.getUserId() ?: "", sessionId).let { nrFile ->
                    if(nrFile.exists().not()) {
                        logDebug("denoise file not exists")
                        uploadDenoiseSilentQueue.notifyNext()
                        return@getUploadDenoisedAudioUrl
                    }
                    // If the noise-reduced file is missing, or the URL request fails, no upload
                    // starts. In that case the silent queue is advanced from here.
                    uploadFileToCloud(denoisedAuidoUrl, session.remoteId.toString() + "#" + recordId, nrFile, uploadNoiseReducedFileListener)
                }
            }
        }, {
            logDebug("dev getUploadDenoiseAuidioUrl fail : $it")
            uploadDenoiseSilentQueue.notifyNext()
        })
    }

    /**
     * Looks up the session's record and tells the server to switch denoising on or off. With no
     * record, nothing is sent; results are only logged.
     */
    fun changeDenoiseState(sessionId: Int, enable: Boolean) {
        recordDao.getRecord(App.getInstance()?.getUserId(), sessionId)?.let { record ->
            MiddleAPIManager.getInstance().changeDenoiseState(record.recordId, enable, {
                logDebug("changeDenoiseState sucess : $it")
            }, {
                logDebug("changeDenoiseState fail : $it")
            })
        }
    }

    /**
     * Asks the server to denoise a record that was already uploaded. On success it enables the
     * state on the server, notifies the queue that the silent list points to, and stores Denoising
     * or DenoisingSilent. The first what-3 status check follows one second later and repeats while
     * the server reports processing.
     */
    private fun denoiseRecord(sessionId: Int, recordId: String) {
        MiddleAPIManager.getInstance().denoiseRecord(recordId, {
            logDebug("denoise success $it")
            changeDenoiseState(sessionId, true)

            val silent = cloudDenoiseSilentList.contains(sessionId)
            if(silent) uploadDenoiseSilentQueue.notifyNext() else uploadDenoiseQueue.notifyNext()

            // 切换按钮状态
            sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, if(silent) DenoiseStatus.DenoisingSilent else DenoiseStatus.Denoising)

            handler.sendMessageDelayed(handler.obtainMessage(3, sessionId, sessionId, recordId), 1000)
        }, {
            // 切换按钮状态
            sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Create)
            // On failure the status goes back to Create, and the shared cleanup runs, including
            // notifyNext on whichever queue the silent list points to.
            if(cloudDenoiseSilentList.contains(sessionId)) {
                uploadDenoiseSilentQueue.notifyNext()
                cloudDenoiseSilentList.remove(sessionId)
            } else {
                uploadDenoiseQueue.notifyNext()
            }
            if (denoisePercentsMap.containsKey(sessionId) == true) {
                denoisePercentsMap.remove(sessionId)
                denoisePercents.postValue(denoisePercentsMap)
            }
            val copy = ArrayList(listeners)
            copy.forEach {
                it.onPause(sessionId)
            }
            denoiseError.postValue(sessionId)
        })
    }

    /**
     * Gets an upload URL and file key, prepares the playable audio and uploads it with the tag
     * sessionId#fileKey, so uploadCloudDenoiseListener can start the async job with that key.
     * uploadCloud true (from startDenoise) uses a plain PUT. false (from startSilentDenoise) uses
     * RecordManager.uploadFile and sends onStart to listeners.
     */
    private fun requestDenoiseUpload(sessionId: Int, uploadCloud: Boolean = false) {
        MiddleAPIManager.getInstance().getDenoiseUploadUrl({ uploadUrl: String, fileKey: String ->
            logDebug("dev geneDenoiseUploadUrl success : $uploadUrl")
            sessionDao.getSessionByType(App.getInstance()?.getUserId(), sessionId)?.let { session: Session ->

                if (session.recordType != RecordType.Memo && session.recordType != RecordType.Music) {
                    // For records other than Memo and Music, mergeAvcFile runs first. A false
                    // result ends the attempt with the shared failure cleanup, and nothing is
                    // uploaded.
                    val res = RecordManager.getInstance().mergeAvcFile(session.userId, session.remoteId, session.sn)
                    if (!res) {
                        if(cloudDenoiseSilentList.contains(sessionId)) {
                            uploadDenoiseSilentQueue.notifyNext()
                            cloudDenoiseSilentList.remove(sessionId)
                        } else {
                            uploadDenoiseQueue.notifyNext()
                        }

                        if (denoisePercentsMap.containsKey(sessionId) == true) {
                            denoisePercentsMap.remove(sessionId)
                            denoisePercents.postValue(denoisePercentsMap)
                        }

                        val copy = ArrayList(listeners)
                        copy.forEach {
                            it.onPause(sessionId)
                        }
                        denoiseError.postValue(sessionId)
                        return@getDenoiseUploadUrl
                    }
                }

                // Prefers the per-session file from TranslatePenFiles, and falls back to
                // findPlayableFile by remote id when that file does not exist.
                var playableFile: File = TranslatePenFiles.getSessionFile(App.getInstance()?.getUserId(), sessionId, session.sn)
                if (!playableFile.exists()) {
                    playableFile = FileUtils2.findPlayableFile(App.getInstance()?.getUserId() ?: "", session.remoteId)
                }

                // Both branches report to uploadCloudDenoiseListener, so progress, errors and job
                // start work the same way whichever uploader is used.
                if (uploadCloud) {
                    uploadFileToCloud(uploadUrl, sessionId.toString() + "#" + fileKey, playableFile, uploadCloudDenoiseListener)
                } else {
                    RecordManager.getInstance().uploadFile(uploadUrl, sessionId.toString() + "#" + fileKey, playableFile, uploadCloudDenoiseListener)
                    val copy = ArrayList(listeners)
                    copy.forEach {
                        it.onStart(sessionId)
                    }
                }
            }
        }, {
            if(cloudDenoiseSilentList.contains(sessionId)) {
                uploadDenoiseSilentQueue.notifyNext()
                cloudDenoiseSilentList.remove(sessionId)
            } else {
                uploadDenoiseQueue.notifyNext()
            }

            if (denoisePercentsMap.containsKey(sessionId) == true) {
                denoisePercentsMap.remove(sessionId)
                denoisePercents.postValue(denoisePercentsMap)
            }

            val copy = ArrayList(listeners)
            copy.forEach {
                it.onPause(sessionId)
            }
            denoiseError.postValue(sessionId)
        })
    }

    /**
     * Starts the server job for recordId, which here is the upload file key, with the chosen input
     * encoding and MP3 output. On success the key is saved as the session's denoiseKey so
     * checkLocalDenoiseStatus can resume later, and what-4 polling starts one second later. A
     * failure resets the status to Create and does the cleanup, but notifies no queue.
     */
    private fun asyncDenoiseAudio(sessionId: Int, recordId: String, inputEncoding: String) {
        MiddleAPIManager.getInstance().asyncDenoiseAudio(recordId, inputEncoding, DenoiseOutputEncoding.DOE_MP3.name, {
            logDebug("dev asyncDenoiseAudio $it")
            val silent = cloudDenoiseSilentList.contains(sessionId)
            // 切换按钮状态
            sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, if(silent) DenoiseStatus.DenoisingSilent else DenoiseStatus.Denoising)
            sessionDao.updateDenoiseKey(App.getInstance()?.getUserId(), sessionId, recordId)
            handler.sendMessageDelayed(handler.obtainMessage(4, sessionId, sessionId, recordId), 1000)
        }, {
            // 切换按钮状态
            sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Create)
            if(cloudDenoiseSilentList.contains(sessionId)) {
                cloudDenoiseSilentList.remove(sessionId)
            }
            if (denoisePercentsMap.containsKey(sessionId) == true) {
                denoisePercentsMap.remove(sessionId)
                denoisePercents.postValue(denoisePercentsMap)
            }

            val copy = ArrayList(listeners)
            copy.forEach {
                it.onPause(sessionId)
            }
            denoiseError.postValue(sessionId)
        })
    }

    /**
     * One status round for a denoiseRecord job; cloud true first moves the session into silent
     * mode. While processing, it publishes a percentage for visible sessions and posts what 3
     * again one second later. Success stores Denoised and starts the MP3 download. Failure or a
     * request error resets the status to Create with the shared cleanup. Any other status ends the
     * loop with no cleanup.
     */
    fun checkAsyncDenoiseStatus(sessionId: Int, recordId: String, cloud: Boolean = false) {
        if(cloud) {
            markCloudDenoising(sessionId)
        }
        MiddleAPIManager.getInstance().getDenoiseStatus(recordId, { status: AsyncDenoiseStatus, downloadUrl: String, progress: Float ->
            logDebug("dev progress  getDenoiseStatus $status - $downloadUrl - $progress")
            when (status) {
                AsyncDenoiseStatus.ADS_PROCESSING -> {
                    logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                    if(!cloudDenoiseSilentList.contains(sessionId)) {
                        // Progress 0 gives 0.3, 0.5 gives 0.45 and 1 gives 0.6, which falls
                        // between the upload band and the download band.
                        denoisePercentsMap.put(sessionId, (progress + 1) * 0.3f)
                        denoisePercents.postValue(denoisePercentsMap)
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(3, sessionId, sessionId, recordId), 1000)
                }
                AsyncDenoiseStatus.ADS_SUCCEEDED -> {
                    // 切换按钮状态
                    sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Denoised)
                    // Denoised is stored before the MP3 arrives. checkLocalDenoiseStatus treats
                    // Denoised without a local file as a reason to poll again using the saved key.
                    downloadDenoisedAudio(sessionId, downloadUrl, false)
                    logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                }
                AsyncDenoiseStatus.ADS_FAILED -> {
                    logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                    sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Create)
                    if(cloudDenoiseSilentList.contains(sessionId)) {
                        cloudDenoiseSilentList.remove(sessionId)
                    }
                    if (denoisePercentsMap.containsKey(sessionId) == true) {
                        denoisePercentsMap.remove(sessionId)
                        denoisePercents.postValue(denoisePercentsMap)
                    }

                    val copy = ArrayList(listeners)
                    copy.forEach {
                        it.onPause(sessionId)
                    }
                    denoiseError.postValue(sessionId)
                }
                else -> {
                }
            }
        }, {
            // 切换按钮状态
            sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Create)
            if(cloudDenoiseSilentList.contains(sessionId)) {
                cloudDenoiseSilentList.remove(sessionId)
            }
            if (denoisePercentsMap.containsKey(sessionId) == true) {
                denoisePercentsMap.remove(sessionId)
                denoisePercents.postValue(denoisePercentsMap)
            }
            val copy = ArrayList(listeners)
            copy.forEach {
                it.onPause(sessionId)
            }
            denoiseError.postValue(sessionId)
        })
    }

    /**
     * Downloads the denoised MP3 to the session's nr file path with the tag sessionId#nr.mp3.
     * singleFile true uses the listener that only marks the session Denoised. false uses the one
     * that publishes progress, notifies listeners and may queue a re-upload.
     */
    fun downloadDenoisedAudio(sessionId: Int, downloadUrl: String, singleFile: Boolean = false) {
        RecordManager.getInstance().downloadFile(downloadUrl
            , sessionId.toString() + "#nr.mp3"
            , TranslatePenFiles.getNrFile(App.getInstance()?.getUserId(), sessionId,
                PhoneRecordService.OutputFormat.Mp3.mExtName)
            , if(singleFile) downloadDenoiseFileListener else downloadNoiseReduceListener)
    }

    /**
     * Runs the same loop as checkAsyncDenoiseStatus, but for jobs started by asyncDenoiseAudio. It
     * queries getAsyncDenoiseStatus and reschedules itself as what 4.
     */
    private fun pollAsyncDenoiseStatus(sessionId: Int, recordId: String, cloud: Boolean = false) {
        if(cloud) {
            markCloudDenoising(sessionId)
        }
        MiddleAPIManager.getInstance().getAsyncDenoiseStatus(recordId, { status: AsyncDenoiseStatus, downloadUrl: String, progress: Float ->
            logDebug("dev progress  getAsyncDenoiseStatus $status - $downloadUrl - $progress")
            when (status) {
                AsyncDenoiseStatus.ADS_PROCESSING -> {
                    logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                    if(!cloudDenoiseSilentList.contains(sessionId)) {
                        denoisePercentsMap.put(sessionId, (progress + 1) * 0.3f)
                        denoisePercents.postValue(denoisePercentsMap)
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(4, sessionId, sessionId, recordId), 1000)
                }
                AsyncDenoiseStatus.ADS_SUCCEEDED -> {
                    // 切换按钮状态
                    sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Denoised)
                    downloadDenoisedAudio(sessionId, downloadUrl, false)
                    logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                }
                AsyncDenoiseStatus.ADS_FAILED -> {
                    logDebug("dev doCloudDenoiseSilentList = ${cloudDenoiseSilentList}")
                    sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Create)
                    if(cloudDenoiseSilentList.contains(sessionId)) {
                        cloudDenoiseSilentList.remove(sessionId)
                    }

                    if (denoisePercentsMap.containsKey(sessionId) == true) {
                        denoisePercentsMap.remove(sessionId)
                        denoisePercents.postValue(denoisePercentsMap)
                    }

                    val copy = ArrayList(listeners)
                    copy.forEach {
                        it.onPause(sessionId)
                    }
                    denoiseError.postValue(sessionId)
                }
                else -> {
                }
            }
        }, {
            // 切换按钮状态
            sessionDao.updateDenoiseStatus(App.getInstance()?.getUserId(), sessionId, DenoiseStatus.Create)
            if(cloudDenoiseSilentList.contains(sessionId)) {
                cloudDenoiseSilentList.remove(sessionId)
            }
            if (denoisePercentsMap.containsKey(sessionId) == true) {
                denoisePercentsMap.remove(sessionId)
                denoisePercents.postValue(denoisePercentsMap)
            }
            val copy = ArrayList(listeners)
            copy.forEach {
                it.onPause(sessionId)
            }
            denoiseError.postValue(sessionId)
        })
    }

    /**
     * For a tracked session, it only switches to silent mode and hides the percentage; no request
     * or transfer is cancelled here. An untracked id is left unchanged.
     */
    fun stopCloudDenoise(sessionId: Int) {
        if(isCloudDenoising(sessionId)) {
            markCloudDenoising(sessionId)
        } else {
            return
        }
    }

    /**
     * Fetches the stored denoised audio URL for recordId and downloads it through the single-file
     * listener. A failure is only logged.
     */
    fun fetchDenoisedAudioUrl(sessionId: Int, recordId: String) {
        MiddleAPIManager.getInstance().getDenoisedAudioUrl(recordId, { _, denoisedAuidoUrl ->
            logDebug("getDenoisedAudioUrl success - $sessionId - $recordId - $denoisedAuidoUrl")
            downloadDenoisedAudio(sessionId, denoisedAuidoUrl, true)
        }, {
            logDebug("getDenoisedAudioUrl fail - $it")
        })
    }

    /**
     * Puts a session into silent mode, so later callbacks stop publishing its percentage and
     * notify the silent queue. Checking contains before add keeps a single entry, because one
     * remove deletes only one occurrence. Any current percentage is removed and posted so
     * observers stop showing it.
     */
    private fun markCloudDenoising(sessionId: Int) {
        if(!cloudDenoiseSilentList.contains(sessionId)) {
            cloudDenoiseSilentList.add(sessionId)
        }

        if (denoisePercentsMap.containsKey(sessionId) == true) {
            denoisePercentsMap.remove(sessionId)
            denoisePercents.postValue(denoisePercentsMap)
        }
    }

    /**
     * On a background thread, it returns at once if the denoise.zip flag is set. Otherwise it
     * reads the config JSON synchronously, takes nsData.version.crn1024Data, downloads that zip
     * with its md5 into the denoise directory and unzips it there.
     */
    fun downloadDenoiseModel() {
        ThreadUtil.runInBackground {
            val existing = UserManager.getInstance().getFileFlagValue("denoise.zip")
            if(existing) {
                logDebug("denoise file exits")
                return@runInBackground
            }
            val response = HttpUtils.requestSync(ServerConfig.getConfigUrl())
            if (response?.isSuccessful == true) {
                val denoiseDir = FileUtils2.getAbsoluteDir("denoise")
                val file = File(denoiseDir, "denoise.zip")
                val bodyStr = response.body()?.string()
                val modelResponse = Gson().fromJson(bodyStr, DenoiseModelResponse::class.java)
                val modelData: DenoiseModelData = modelResponse.nsData.version.crn1024Data
                FileDownloader.download(file.name, modelData.md5, modelData.downloadUrl, "denoise", object : FileDownloader.DownloadListener {
                    override fun onSuccess(file: File) {
                        logDebug("Download File SUCCESS")
                        // The flag is set and the zip deleted only after a successful unzip. A
                        // failed download or unzip therefore leaves the flag clear, and the next
                        // call tries again.
                        ZipUtil.unzip(file, denoiseDir, {
                            UserManager.getInstance().setFileFlag("denoise.zip", true)
                            file.delete()
                        }, {
                        })
                    }

                    override fun onFailed() {
                        logDebug("Download File FAILED")
                    }

                    override fun onProgress(i: Int) {
                    }
                })
            } else {
                // On an unsuccessful response only the body is closed, and nothing is downloaded.
                response?.body()?.close()
            }
        }
    }

    /**
     * Runs on a background thread, so denoiseFail and playButtionState are also called off the
     * main thread. Offline, with denoising on and no local denoise file, it reports failure
     * straight away.
     */
    fun checkLocalDenoiseStatus(sessionId: Int, denoiseFail: (Int) -> Unit, playButtionState: (Int) -> Unit) {
        ThreadUtil.runInBackground {
            sessionDao.getSessionByType(App.getInstance()?.getUserId(), sessionId)?.let { session: Session ->
                val networkConnected = NetworkUtils.isNetworkConnected()
                if (!networkConnected && session.denoiseSwitch == 1/*开启降噪*/ && !session.hasDenoiseFile()) {
                    denoiseFail(sessionId)
                    return@runInBackground
                }
                // A session that is already tracked only gets playButtionState, when it is a
                // visible Denoising job with the switch on. No second status loop is started for
                // it.
                if(isCloudDenoising(sessionId)) {
                    if(session.denoiseState == DenoiseStatus.Denoising && session.denoiseSwitch == 1) {
                        playButtionState(sessionId)
                    }
                    return@runInBackground
                }
                val record = recordDao.getRecord(App.getInstance()?.getUserId(), sessionId)
                if (session.denoiseSwitch == 1/*开启降噪*/ && !session.hasDenoiseFile()) {
                    logDebug("checkLocalDenoiseStatus denoiseState = ${session.denoiseState}")
                    // With denoising on and no local file, the stored state chooses the recovery.
                    // Create reports failure; Denoising resumes visible polling and calls
                    // playButtionState; DenoisingSilent resumes polling in silent mode; Denoised
                    // polls again with the saved key to fetch the missing file.
                    when (session.denoiseState) {
                        DenoiseStatus.Create -> denoiseFail(sessionId)
                        DenoiseStatus.Denoising -> {
                            // A non-empty denoiseKey means the job came from asyncDenoiseAudio and
                            // is polled by that key. Otherwise the record id is checked as a
                            // denoiseRecord job; with neither, no loop starts, but
                            // playButtionState still runs.
                            if(session.denoiseKey.length > 0) {
                                pollAsyncDenoiseStatus(sessionId, session.denoiseKey)
                            } else if (record != null) {
                                checkAsyncDenoiseStatus(sessionId, record.recordId)
                            }
                            playButtionState(sessionId)
                        }
                        DenoiseStatus.DenoisingSilent -> {
                            if(session.denoiseKey.length > 0) {
                                pollAsyncDenoiseStatus(sessionId, session.denoiseKey, true)
                            } else if (record != null) {
                                checkAsyncDenoiseStatus(sessionId, record.recordId, true)
                            }
                        }
                        DenoiseStatus.Denoised -> {
                            if(session.denoiseKey.length > 0) {
                                pollAsyncDenoiseStatus(sessionId, session.denoiseKey, true)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }
}
