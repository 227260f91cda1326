/*
 * Keeps local recording sessions and their cloud records in step: session ids queued on three
 * TaskQueueThread queues become audio uploads, server record creation, transcode polling and audio
 * downloads, and server record lists are reconciled back into the Room tables. Queued work moves
 * on only through explicit notifyNext calls in the success and failure paths of the listeners and
 * callbacks. File transfers carry '#'-joined tags that the progress listeners split back into
 * session id, object key and upload mode. A RecognizeThread handler runs delayed polls by message
 * code. Results fan out to listener lists and LiveData fields, and payment wiring happens during
 * construction.
 */
package com.evrovan.teemo.translatepen.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.appendAudioFile
import com.evrovan.teemo.log.util.bitAnd
import com.evrovan.teemo.log.util.bitAndNot
import com.evrovan.teemo.log.util.parseDurationMs
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.hasAVCFile
import com.evrovan.teemo.log.util.hasAvcOrImportFile
import com.evrovan.teemo.log.util.hasDenoiseFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.toSeconds
import com.evrovan.teemo.log.util.writeWaveJson
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.AIMark
import com.evrovan.teemo.translatepen.bean.Address
import com.evrovan.teemo.translatepen.bean.AsyncTranscodeStatus
import com.evrovan.teemo.translatepen.bean.AudioSpecialEncoding
import com.evrovan.teemo.translatepen.bean.AudioType
import com.evrovan.teemo.translatepen.bean.ChannelContent
import com.evrovan.teemo.translatepen.bean.ContentExtra
import com.evrovan.teemo.translatepen.bean.ContentVersionInfo
import com.evrovan.teemo.translatepen.bean.DetectionLevel
import com.evrovan.teemo.translatepen.bean.ExtraInfo
import com.evrovan.teemo.translatepen.bean.ImeUserAuthResponse
import com.evrovan.teemo.translatepen.bean.ImeUserInfoResponse
import com.evrovan.teemo.translatepen.bean.MemoDataInfos
import com.evrovan.teemo.translatepen.bean.MemoExtraInfo
import com.evrovan.teemo.translatepen.bean.MetaData
import com.evrovan.teemo.translatepen.bean.NewExtraInfo
import com.evrovan.teemo.translatepen.bean.NonSpeechSoundInfo
import com.evrovan.teemo.translatepen.bean.OutlineItem
import com.evrovan.teemo.translatepen.bean.MultiResultWord
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.RecordContent
import com.evrovan.teemo.translatepen.bean.RecordContentPart
import com.evrovan.teemo.translatepen.bean.RecordContentSentence
import com.evrovan.teemo.translatepen.bean.RecordInfo
import com.evrovan.teemo.translatepen.bean.RecordInfoLocal
import com.evrovan.teemo.translatepen.bean.RecordModel
import com.evrovan.teemo.translatepen.bean.RemoteInterpretationData
import com.evrovan.teemo.translatepen.bean.SpeakerNameConf
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.bean.UpdateMemoResponse
import com.evrovan.teemo.translatepen.bean.UserInfo
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread.TaskCallback
import com.evrovan.teemo.translatepen.business.pay.CloseTransferOrderRequest
import com.evrovan.teemo.translatepen.business.pay.CloseTransferOrderResponse
import com.evrovan.teemo.translatepen.business.pay.ConfirmTransOrderRequest
import com.evrovan.teemo.translatepen.business.pay.ConfirmTransOrderResponse
import com.evrovan.teemo.translatepen.business.pay.CreateTransOrderRequest
import com.evrovan.teemo.translatepen.business.pay.CreateTransOrderResponse
import com.evrovan.teemo.translatepen.business.pay.DeleteTransOrderRequest
import com.evrovan.teemo.translatepen.business.pay.DeleteTransOrderResponse
import com.evrovan.teemo.translatepen.business.pay.GetTransOrderByIdRequest
import com.evrovan.teemo.translatepen.business.pay.GetTransOrderByIdResponse
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.PayLauncher
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.business.pay.PaymentUser
import com.evrovan.teemo.translatepen.business.pay.TagUpdateListener
import com.evrovan.teemo.translatepen.business.pay.TransOrderApi
import com.evrovan.teemo.translatepen.business.pay.TranslateCallback as PayTranslateCallback
import com.evrovan.teemo.translatepen.business.pay.TranslateTaskListener
import com.evrovan.teemo.translatepen.business.pay.UserLoadListener
import com.evrovan.teemo.translatepen.business.pay.UserListenerRegistrar
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandDetailActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel2
import com.evrovan.teemo.translatepen.cloud.CloudClient
import com.evrovan.teemo.translatepen.cloud.convert.ResponseBodyParser
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadManager2
import com.evrovan.teemo.translatepen.cloud.transfer.UploadManager
import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.DenoiseStatus
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.EmphasisDao
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.Memo
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Outline
import com.evrovan.teemo.translatepen.room.OutlineDao
import com.evrovan.teemo.translatepen.room.OutlineSentence
import com.evrovan.teemo.translatepen.room.OutlineSentenceDao
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.RecordDecodeState
import com.evrovan.teemo.translatepen.room.RecordStorageType
import com.evrovan.teemo.translatepen.room.RecordTransferState
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SoundInfo
import com.evrovan.teemo.translatepen.room.SoundInfoDaoProxy
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.HttpUtils
import com.evrovan.teemo.translatepen.util.JsonUtils
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.UUIDUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import kotlin.concurrent.thread

/**
 * 记录/录音/笔记结果集管理
 */
// Progress tags are '#'-separated values with the session id first.
@SuppressLint("StaticFieldLeak")
class RecordManager {
    companion object {

        /**
         * Volatile so that a thread taking the fast path in getInstance sees an instance fully
         * built by another thread, not a half-published reference.
         */
        @Volatile
        private var sInstance: RecordManager? = null

        @JvmStatic
        fun getInstance(): RecordManager {
            // Double-checked locking: the outer check skips the lock once the instance exists, and
            // the inner check stops two threads that both saw null from each building one. Only
            // one instance should exist, because the constructor starts three queue threads and a
            // handler thread and registers payment callbacks.
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = RecordManager()
                    }
                }
            }
            return sInstance!!
        }

        /**
         * Property form of getInstance for Kotlin callers. The JvmName makes Java see a method
         * named instance(); the default getter name getInstance would clash with the companion's
         * own getInstance function.
         */
        val instance: RecordManager
            @JvmName("instance") get() = getInstance()
    }

    /**
     * Each DAO is looked up on first use, so the application must be set by then or the !!
     * throws.
     */
    private val db get() = MyDatabase.getDatabase(App.getApplication()!!.applicationContext)
    val sessionDao by lazy { db.getSessionDao() }
    val memoDao by lazy { db.getMemoDao() }
    val userDao by lazy { db.getUserDao() }
    val recordDao by lazy { db.getRecordDao() }
    val imageDao by lazy { db.getImageDao() }
    val fileTaskDao by lazy { db.getFileTaskDao() }
    val sentenceDao by lazy { db.getSentenceDao() }
    val outlineDao by lazy { db.getOutlineDao() }
    val outlineSentenceDao by lazy { db.getOutlineSentenceDao() }
    val emphasisDao by lazy { db.getEmphasisDao() }
    val soundInfoDao by lazy { db.getSoundInfoDao() }
    // The same DAOs under the names some of the code uses.
    val contentDao: SessionDao get() = sessionDao
    val tagDao: SentenceDao get() = sentenceDao
    val audioDao: FileTaskDao get() = fileTaskDao
    val configDao: OutlineDao get() = outlineDao
    val apiDao: EmphasisDao get() = emphasisDao

    /**
     * Upload-queue task: first is the session remoteId and second is the upload mode that
     * processTask branches on (1 or 2). toString joins them with an underscore, so IntPair(7, 2)
     * prints "7_2".
     */
    class IntPair(val first: Int, val second: Int) {
        companion object {}

        override fun toString(): String {
            return "${first}_${second}"
        }
    }

    /**
     * Short user-facing messages from background work such as speedUpRecord and fetchRecords;
     * those writers use postValue because they run on worker threads.
     */
    val statusMessage = MutableLiveData<String>()
    /**
     * Assigned in init to a Handler on the RecognizeThread looper. pollRecordStatus,
     * onTagsRemoved, createRecord, handleTranscodeStatus and syncRecords schedule their delayed
     * polls on it by message code.
     */
    internal var handler: Handler

    /**
     * When set, addDownloadTask asks it first and drops the request if shouldIntecepted returns
     * true; setDownloadInterceptor(null) turns the check off.
     */
    private var downloadInterceptor: PacketInterceptor? = null

    /**
     * Checked the same way by addUploadTask before an IntPair reaches uploadQueue.
     */
    private var uploadInterceptor: MessageInterceptor? = null

    /**
     * Built once by initPayment; later calls reuse this listener but still pass it to
     * PayApi.addCallback again.
     */
    private var orderCallback: TagUpdateListener? = null

    private var counter = 0

    private val progressLiveData = MutableLiveData<List<RecordTransferProgress>>()

    private val progressList = ArrayList<RecordTransferProgress>()

    private val uploadingIds = ArrayList<Int>()

    private val downloadingIds = ArrayList<Int>()

    private val uploadingIdsLiveData = MutableLiveData<List<Int>>()

    private val downloadingIdsLiveData = MutableLiveData<List<Int>>()

    internal val progressMap = HashMap<Int, RecordTransferProgress>()

    /**
     * Every id taken from uploadDecodeQueue goes through mergeRecord, which merges segment audio
     * and then uploads it for transcoding.
     */
    private val decodeListener = object : TaskQueueThread.TaskCallback<Int> {
        override fun onTask(task: Int) {
            mergeRecord(task)
        }
    }

    /**
     * Queue of session remoteIds awaiting transcode; it moves to its next id only when
     * uploadInAudio or handleTranscodeStatus calls notifyNext.
     */
    internal var uploadDecodeQueue = TaskQueueThread<Int>("UploadDecodeQueue", decodeListener)

    /**
     * Hands each upload-queue task to processTask, which picks the upload path from the session's
     * storage status and the task's mode.
     */
    private val taskListener = object : TaskQueueThread.TaskCallback<IntPair> {
        override fun onTask(task: IntPair) {
            processTask(task)
        }
    }

    /**
     * Upload queue of IntPair tasks; advanced by notifyNext from processTask, the upload
     * listeners, createRecord, changeRecordToVipStorage and pollRecordStatus.
     */
    private var uploadQueue = TaskQueueThread<IntPair>("UploadQueue", taskListener)

    /**
     * Download requests are split by sessionType: memo requests download memo audio by memoId.
     * Every other request needs a local Record for task.mode and returns right away when there is
     * none.
     */
    private val downloadTaskCallback = object : TaskQueueThread.TaskCallback<RecognizeRequest> {
        override fun onTask(task: RecognizeRequest) {

            if (SessionType.Memo.name == task.sessionType) {
                sessionDao.updateCloudSyncStatus(App.getInstance()?.userId, task.mode, CloudSyncStatus.Downloading)
                loadMemoAudio(task.memoId, task.mode)
            } else {
                val record = recordDao.getRecord(App.getInstance()?.userId, task.mode) ?: return
                // A "wave" request only fetches the waveform, so the cloud sync status is not set
                // to Downloading for it.
                if ("wave" == task.type) {
                    loadSessionWave(record)
                } else {
                    sessionDao.updateCloudSyncStatus(App.getInstance()?.userId, task.mode, CloudSyncStatus.Downloading)
                    val session = sessionDao.getSessionByType(App.getInstance()?.userId, task.mode)
                    // Music recordings ask for the high-definition audio quality; every other
                    // record type sends the undefined quality value.
                    val content = if (session?.recordType == RecordType.Music) {
                        "AQT_HIGH_DEFINITION_AUDIO"
                    } else {
                        "AQT_UNDEFINED"
                    }
                    fetchRecordAudio(record.recordId, content)
                }
            }
        }
    }

    /**
     * Download queue of RecognizeRequest items; the mp3 listener, the waveform listener and the
     * failure paths of fetchRecordAudio, loadMemoAudio and loadSessionWave move it on.
     */
    private var downloadQueue = TaskQueueThread<RecognizeRequest>("DownloadQueue", downloadTaskCallback)


    /**
     * Download listener for decoded session audio. On success it stores the media duration and the
     * Processed front status and reports full progress to the decode listeners. For a Memo session
     * that is not yet transferred, it also marks the session local and uploads the downloaded file
     * as a memo.
     */
    private val decodeDownloadListener = object : DownloadTask("decodeDownloadListener") {

        override fun onStart(progress: Progress) {
            logDebug("decodeDownloadListener onStart, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onRemove(progress: Progress) {

        }

        override fun onProgress(progress: Progress) {
            logDebug("decodeDownloadListener onProgress, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onSuccess(file: File, progress: Progress) {
            logDebug("decodeDownloadListener onFinish, ${progress.tag},${progress.speed}, ${progress.fraction}")
            // The tag's first field is the session remoteId, so a tag "7#mp3" looks up session 7;
            // a non-numeric first field makes toInt throw.
            val strs = progress.tag!!.split("#")
            val session = contentDao.getSessionByType(App.instance?.userId, strs[0].toInt())
            if (session == null) {
                return
            }
            session.frontStatus = FrontStatus.Processed
            // The duration is read from the local session file and stored with setSessionLevel
            // before the front status is written.
            val duration = getMediaDuration(TranslatePenFiles.getSessionFile(App.instance?.userId, session.remoteId))
            contentDao.setSessionLevel(App.instance?.userId, session.remoteId, duration)
            contentDao.updateFrontStatus(App.instance?.userId, session.remoteId, session.frontStatus)
            // A fraction of 1f tells each decode listener that this session is done.
            val fi = SaveTimeInfo(1f, strs[0].toInt())
            // Iterating over a copy lets a listener add or remove itself inside its callback
            // without a ConcurrentModificationException on decodeCallbacks; the other listener
            // lists are walked through copies in the same way.
            val iterator = ArrayList(decodeCallbacks).iterator()
            while (iterator.hasNext()) {
                (iterator.next() as ErrorResultListener).onResult(fi)
            }
            val type = session.recordType
            if (RecordType.Memo == type) {
                // A memo whose transfer has already finished is not uploaded again.
                if (session.transferStatus == TransferStatus.Transferred) {
                    return
                }
                // localStatus 1 is written before the upload starts; syncRecords and
                // filterDeletedRecords later keep sessions with localStatus 1 instead of deleting
                // them.
                contentDao.updateLocalStatus(App.instance?.userId, session.remoteId, 1)
                uploadMemo(file, session)
            }

        }

        // A failed download marks the session's front status Fail and passes the exception
        // message, or an empty string when there is none, to each decode listener. An unknown
        // session id is ignored.
        override fun onError(progress: Progress) {
            logDebug("decodeDownloadListener onError, ${progress.tag},${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            val session = contentDao.getSessionByType(App.instance?.userId, strs[0].toInt())
            session?.let {
                session.frontStatus = FrontStatus.Fail
                contentDao.updateFrontStatus(App.instance?.userId, session.remoteId, session.frontStatus)
                val item = ErrorItem(progress.exception?.message ?: "", session.remoteId)
                val iterator = ArrayList(decodeCallbacks).iterator()
                while (iterator.hasNext()) {
                    (iterator.next() as ErrorResultListener).onError(item)
                }
            }
        }
    }

    /**
     * Receives progress for the transcode-input uploads that uploadInAudio starts, whose tags are
     * "remoteId#key" with no mode field.
     */
    private val decodeUploadListener = UploadListener(this, "decodeUploadListener")

    /**
     * Listener for mode-2 uploads from uploadSessionFile. Its tag is "remoteId#key#mode", and on
     * success it turns the uploaded object key into a server record through createRecord.
     */
    private val uploadListener = object : ProgressListener<String>("UploadListener") {
        override fun onStart(progress: Progress) {
            logDebug("uploadListener onStart, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            for (callback in bcListeners) {
                callback.onTranslateCancelled(strs[0].toLong())
            }
        }

        override fun onRemove(progress: Progress) {}

        override fun onProgress(progress: Progress) {
            logDebug("uploadListener onProgress, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            // Every payment listener gets the raw fraction keyed by session id. The local progress
            // list below is only touched for fractions under 1, because onSuccess writes the final
            // 1f entry.
            val strs = progress.tag!!.split("#")
            for (callback in bcListeners) {
                callback.onProgress(strs[0].toLong(), progress.fraction)
            }
            if (progress.fraction == 1f) {
                return
            }
            // Entries matched by CountMatchFilterA against the tag fields are removed before the
            // new SaveTimeInfo is added. The whole list is then posted, and each item listener is
            // told about the new entry.
            val info = SaveTimeInfo(progress.fraction, strs[0].toInt())
            selectedRecords.removeAll(CountMatchFilterA(strs))
            selectedRecords.add(info)
            // postValue, unlike setValue, may be called off the main thread; the posted value is
            // the selectedRecords list itself, not a copy.
            records.postValue(selectedRecords)
            for (itemListener in ArrayList(audioListeners)) {
                itemListener.onItemAdded(info)
            }
        }

        // A failed upload reports the exception text to payment listeners, returns the session's
        // cloud sync status to Created, reports a network error to item listeners and moves the
        // upload queue on.
        override fun onError(progress: Progress) {
            logDebug("uploadListener onError, ${progress.tag}, ${progress.exception}, ${progress.exception?.message}")
            val strs = progress.tag!!.split("#")
            for (callback in bcListeners) {
                callback.onResult(strs[0].toLong(), progress.exception?.message.toString())
            }
            contentDao.updateCloudSyncStatus(App.instance?.userId, strs[0].toInt(), CloudSyncStatus.Created)
            selectedRecords.removeAll(CountMatchFilterB(strs))
            logDebug("uploading error - ${strs[0].toInt()} - ${selectedRecords.size}")
            val item = ErrorItem(App.application!!.getString(R.string.shorthand_upload_net_error), strs[0].toInt())
            for (itemListener in ArrayList(audioListeners)) {
                itemListener.onError(item)
            }
            uploadQueue.notifyNext()
        }

        // The upload finished, so the server record is created next. createRecord advances the
        // upload queue itself, so only the null-session branch calls notifyNext here.
        override fun onSuccess(t: String, progress: Progress) {
            logDebug("uploadListener onFinish, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            val session = contentDao.getSessionByType(App.instance?.userId, strs[0].toInt())
            if (session != null) {
                val info = SaveTimeInfo(1f, strs[0].toInt())
                selectedRecords.removeAll(CountMatchFilterC(strs))
                selectedRecords.add(info)
                records.postValue(selectedRecords)
                // The encoding name sent to createRecord is picked from the pen model that
                // PenModelHelper reads from the session serial. The first matching branch wins, so
                // a Music recording uses the default encoding whatever its model, and unknown
                // models also fall to the default.
                val enc = when {
                    PenModelHelper.isModel524(session.sn) || session.recordType == RecordType.Music -> AudioSpecialEncoding.ASE_DEFAULT.name
                    PenModelHelper.isModel506Or520(session.sn) || PenModelHelper.isModel101720(session.sn) || PenModelHelper.isModel102520(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVC_2.name
                    PenModelHelper.isModel502(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVC_1.name
                    PenModelHelper.isModel521(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVO.name
                    PenModelHelper.isModel101710(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVM.name
                    // Zero-code models have no fixed encoding, so it is chosen from which numbered
                    // AVC file the session has, checked from 1 to 4. A session with files 2 and 3
                    // gets the AVO encoding because 2 is checked first; file 4 or no file gives
                    // the default.
                    PenModelHelper.isModelZeroCode(session.sn) -> {
                        if (session.hasAVCFile(1))
                            AudioSpecialEncoding.ASE_SOGOU_AVC_2.name
                        else if (session.hasAVCFile(2))
                            AudioSpecialEncoding.ASE_SOGOU_AVO.name
                        else if (session.hasAVCFile(3))
                            AudioSpecialEncoding.ASE_SOGOU_AVM.name
                        else if (session.hasAVCFile(4))
                            AudioSpecialEncoding.ASE_DEFAULT.name
                        else
                            AudioSpecialEncoding.ASE_DEFAULT.name
                    }
                    else -> AudioSpecialEncoding.ASE_DEFAULT.name
                }
                // The third tag field is the mode copied from the IntPair: 1 creates a
                // member-storage record, and 2 creates a temporary one with uploadFlag 2. For tag
                // "7#objKey#2" this calls createRecord(7, "objKey", enc, RST_TEMP, 2); any other
                // mode calls neither.
                when (strs[2].toInt()) {
                    1 -> {
                        createRecord(strs[0].toInt(), strs[1], enc, RecordStorageType.RST_MEMBER.name)
                    }
                    2 -> {
                        createRecord(strs[0].toInt(), strs[1], enc, RecordStorageType.RST_TEMP.name, 2)
                    }
                }
            } else {
                val item = ErrorItem("session is null.", strs[0].toInt())
                for (itemListener in ArrayList(audioListeners)) {
                    itemListener.onError(item)
                }
                uploadQueue.notifyNext()
            }
        }
    }

    /**
     * Listener for mode-1 uploads from uploadSessionFile. Unlike uploadListener, it does not touch
     * selectedRecords or item listeners during progress. Its encoding choice also does not force
     * the default for Music recordings; only the model-524 branch gives the default.
     */
    private val transUploadListener = object : ProgressListener<String>("TransUploadListener") {
        override fun onStart(progress: Progress) {
            logDebug("transUploadListener onStart, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            for (callback in bcListeners) {
                callback.onTranslateCancelled(strs[0].toLong())
            }
        }

        override fun onRemove(progress: Progress) {

        }

        override fun onProgress(progress: Progress) {
            logDebug("transUploadListener onProgress, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            for (callback in bcListeners) {
                callback.onProgress(strs[0].toLong(), progress.fraction)
            }
        }

        // Errors are reported to payment listeners only, with the exception text, and the upload
        // queue moves on.
        override fun onError(progress: Progress) {
            logDebug("transUploadListener onError, ${progress.tag}, ${progress.exception}, ${progress.exception?.message}")
            val strs = progress.tag!!.split("#")
            for (callback in bcListeners) {
                callback.onResult(strs[0].toLong(), progress.exception?.message.toString())
            }
            uploadQueue.notifyNext()
        }

        override fun onSuccess(t: String, progress: Progress) {
            logDebug("transUploadListener onFinish, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            val session = contentDao.getSessionByType(App.instance?.userId, strs[0].toInt())
            if (session != null) {
                val enc = when {
                    PenModelHelper.isModel524(session.sn) -> AudioSpecialEncoding.ASE_DEFAULT.name
                    PenModelHelper.isModel506Or520(session.sn) || PenModelHelper.isModel101720(session.sn) || PenModelHelper.isModel102520(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVC_2.name
                    PenModelHelper.isModel502(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVC_1.name
                    PenModelHelper.isModel521(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVO.name
                    PenModelHelper.isModel101710(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVM.name
                    PenModelHelper.isModelZeroCode(session.sn) -> {
                        if (session.hasAVCFile(1))
                            AudioSpecialEncoding.ASE_SOGOU_AVC_2.name
                        else if (session.hasAVCFile(2))
                            AudioSpecialEncoding.ASE_SOGOU_AVO.name
                        else if (session.hasAVCFile(3))
                            AudioSpecialEncoding.ASE_SOGOU_AVM.name
                        else if (session.hasAVCFile(4))
                            AudioSpecialEncoding.ASE_DEFAULT.name
                        else
                            AudioSpecialEncoding.ASE_DEFAULT.name
                    }
                    else -> AudioSpecialEncoding.ASE_DEFAULT.name
                }
                when (strs[2].toInt()) {
                    1 -> {
                        createRecord(strs[0].toInt(), strs[1], enc, RecordStorageType.RST_MEMBER.name)
                    }
                    2 -> {
                        createRecord(strs[0].toInt(), strs[1], enc, RecordStorageType.RST_TEMP.name, 2)
                    }
                }

            } else {
                for (callback in bcListeners) {
                    callback.onResult(strs[0].toLong(), "session is null.")
                }
                uploadQueue.notifyNext()
            }
        }
    }

    /**
     * Download listener shared by the transcoded mp3 in handleTranscodeStatus and the collection
     * images in fetchCollectionImages.
     */
    private val downloadListener = ThumbnailSaveListener("DownloadListener")

    /**
     * Default listener for record and memo audio downloads started through downloadQueue; both
     * success and error advance that queue.
     */
    private val defaultListener = object : DownloadTask("DownloadListener") {
        override fun onStart(progress: Progress) {
            logDebug("downloadListener onStart, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onRemove(progress: Progress) {
            logDebug("downloadListener onRemove, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onProgress(progress: Progress) {
            logDebug("downloadListener onProgress, ${progress.tag},${progress.speed}, ${progress.fraction}, ${progress.totalSize}")
            // Tags are "remoteId#kind", so "7#mp3" gives a DownloadProgress for session 7 of kind
            // "mp3". Only fractions below 1 are forwarded here; the 1f update comes from onSuccess
            // after the database is updated.
            val strs = progress.tag!!.split("#")
            val info = DownloadProgress(progress.fraction, strs[0].toInt(), strs[1])
            if (progress.fraction < 1f) {
                for (callback in ArrayList(downloadCallbacks)) {
                    callback.onResult(info)
                }
            }
        }

        // A failed download reports a network error, returns the cloud sync status to Created and
        // moves the download queue on.
        override fun onError(progress: Progress) {
            logDebug("downloadListener onError, ${progress.tag}, ${progress.exception?.message}")
            val strs = progress.tag!!.split("#")
            val item = ErrorItem(App.application!!.getString(R.string.net_error), strs[0].toInt())
            for (callback in ArrayList(downloadCallbacks)) {
                callback.onError(item)
            }
            contentDao.updateCloudSyncStatus(App.instance?.userId, strs[0].toInt(), CloudSyncStatus.Created)
            downloadQueue.notifyNext()
        }

        override fun onSuccess(file: File, progress: Progress) {
            logDebug("downloadListener onFinish, ${progress.tag},${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            // The sync and front statuses are written before listeners are told, so a listener
            // that reloads the session sees Downloaded and Processed.
            contentDao.updateCloudSyncStatus(App.instance?.userId, strs[0].toInt(), CloudSyncStatus.Downloaded)
            contentDao.updateFrontStatus(App.instance?.userId, strs[0].toInt(), FrontStatus.Processed)
            val info = DownloadProgress(progress.fraction, strs[0].toInt(), strs[1])
            for (callback in ArrayList(downloadCallbacks)) {
                callback.onResult(info)
            }
            downloadQueue.notifyNext()
        }
    }

    /*
    listeners

     */
    private val syncCallbacks = ArrayList<ServiceCallback>()

    /**
     * Payment-side listeners, added and removed through the TranslateTaskListener in initPayment.
     * They receive upload progress, results and ready-to-translate notices keyed by session
     * remoteId as a Long.
     */
    private val bcListeners = ArrayList<PayTranslateCallback>()

    /**
     * Listeners for merge, transcode and decode progress and errors, keyed by session remoteId.
     */
    internal val decodeCallbacks = ArrayList<ErrorResultListener>()

    /**
     * Listeners for audio download progress; uploadSessionFile also sends its errors here when
     * dialogType is true.
     */
    private val downloadCallbacks = ArrayList<TypedResultListener>()

    /**
     * Listeners for per-session upload progress and upload errors; a progress of -1 from
     * cancelUpload and onTasksSelected marks an item as removed.
     */
    private val audioListeners = ArrayList<ItemListener>()

    /**
     * Told through onComplete when stored session or record data changes, for example after
     * saveRecordContent, updateRecord, cancelUpload or a new transfer order.
     */
    private val completionCallbacks = ArrayList<Callback>()

    /**
     * Remaining speed-up count. It is set from getTrySpeedUpTimesRemaining, set to 3 when that
     * request fails, and overwritten with limitValue by speedUpRecord.
     */
    var uploadState = 0

    val records: MutableLiveData<List<SaveTimeInfo>> = MutableLiveData<List<SaveTimeInfo>>()

    /**
     * Upload progress entries per session. Each writer removes the session's old entry before
     * adding a new one and posts this same list to records.
     */
    val selectedRecords: ArrayList<SaveTimeInfo> = ArrayList<SaveTimeInfo>()

    val selectedIds = ArrayList<Int>()

    val checkedIds = ArrayList<Int>()

    val selectedIdsData: MutableLiveData<List<Int>> = MutableLiveData<List<Int>>()

    val checkedIdsData: MutableLiveData<List<Int>> = MutableLiveData<List<Int>>()

    private val recordMap = HashMap<Int, SaveTimeInfo>()

    fun setUploadInterceptor(interceptor: MessageInterceptor?) {
        uploadInterceptor = interceptor
    }

    /**
     * Logs, then lets the upload interceptor veto the task; only tasks it does not intercept are
     * queued.
     */
    fun addUploadTask(task: IntPair) {
        logDebug(this, "MiddleService addUploadQueue id = ${task.first}, mode:${task.second}")
        if (uploadInterceptor != null && uploadInterceptor!!.shouldIntecepted(task)) {
            return
        }
        uploadQueue.enqueue(task)
        Log.d("transfer", "try uploading...")
    }

    fun setDownloadInterceptor(interceptor: PacketInterceptor?) {
        downloadInterceptor = interceptor
    }

    fun addDownloadTask(task: RecognizeRequest) {
        logDebug(this, "MiddleService addDownloadQueue id = ${task.mode}, type:${task.type}")
        if (downloadInterceptor != null && downloadInterceptor!!.shouldIntecepted(task)) {
            return
        }
        downloadQueue.enqueue(task)
    }

    /**
     * Ids are dropped, not queued, when NetworkUtils reports no connection.
     */
    fun addUploadDecodeTask(id: Int) {
        if (NetworkUtils.isConnected()) {
            logDebug(this,"MiddleService addUploadDecodeQueue id = ${id}")
            uploadDecodeQueue.enqueue(id)
        }
    }

    // Registers the payment module's callbacks for users, transfer orders, launching and record tags.
    fun initPayment() {
        val translateTaskListener = object: TranslateTaskListener {
            // Runs on a new thread because it reads Room. A session stored for members or already
            // downloaded is ready to translate, so listeners get its duration on the main thread.
            // Anything else is queued as a mode-2 upload, whose listener ends in createRecord.
            override fun onTaskCompleted(taskId: Long) {
                thread {
                    val record = recordDao.getRecord(App.instance?.userId, taskId.toInt())
                    val session = contentDao.getSessionByType(App.instance?.userId, taskId.toInt())
                    if (record != null && session != null && (session.storageStatus == StorageStatus.Member || session.cloudSyncStatus == CloudSyncStatus.Downloaded)) {
                        Handler(Looper.getMainLooper()).post {
                            // The record's audioDuration is parsed to milliseconds, and a result
                            // of 0 falls back to the session duration, or to 0 when that is null.
                            // With audioDuration parsing to 0 and a session duration of 65000,
                            // listeners receive 65000.
                            val duration = record.audioDuration.parseDurationMs().run {
                                if (this == 0L)
                                    session.duration?.toLong() ?: 0L
                                else
                                    this
                            }
                            // toList copies bcListeners so callbacks can change the list while it
                            // is walked.
                            bcListeners.toList().forEach{
                                it.onReadyToTranslate(taskId, record.recordId, duration)
                            }
                        }
                    } else {
                        addUploadTask(IntPair(taskId.toInt(),2))
                    }
                }
            }

            // Adding the same listener twice has no effect.
            override fun onTaskAdded(listener: PayTranslateCallback) {
                if (!bcListeners.contains(listener))
                    bcListeners.add(listener)
            }

            override fun onTaskRemoved(listener: PayTranslateCallback) {
                if (bcListeners.contains(listener))
                    bcListeners.remove(listener)
            }

            // cancelUpload reads and writes Room, so it runs on a new thread.
            override fun onTasksSelected(ids: ArrayList<Long>) {
                thread { cancelUpload(ids) }
            }

        }
        val transOrderApi = object : TransOrderApi {
            override fun closeTransOrder(
                closeTransferOrderRequest: CloseTransferOrderRequest,
                success: (CloseTransferOrderResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                HttpUtils.request(
                    ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/close_transfer_order",
                    closeTransferOrderRequest,
                    success,
                    fail,
                    CloseTransferOrderResponse::class
                )
            }

            override fun createTransOrder(
                createOrderRequest: CreateTransOrderRequest,
                success: (CreateTransOrderResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                HttpUtils.request(ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/create_trans_order",
                    createOrderRequest,
                    {
                        // For each record snapshot in the new order, the local record takes the
                        // snapshot's transferState and its session moves to transfer status Order.
                        // Storage changes from Create to Order only, so Temp and Member are kept.
                        // Snapshots without a local record or session are skipped.
                        it.transOrder?.recordSnaps?.forEach {
                            val record = recordDao.getRecordById(App.instance?.userId, it.recordId)
                            if (record != null) {
                                val session =  contentDao.getSessionByType(App.instance?.userId, record.remoteId)
                                if (session != null) {
                                    record.transferState = it.transferState
                                    recordDao.updateRecord(record)
                                    if (session.storageStatus == StorageStatus.Create)
                                        session.storageStatus = StorageStatus.Order
                                    session.transferStatus = TransferStatus.Order
                                    contentDao.updateTransferAndStorageStatus(App.instance?.userId, session.remoteId, session.transferStatus, session.storageStatus)
                                }
                            }
                        }
                        // Completion callbacks run before the caller's success callback.
                        completionCallbacks.toList().forEach{
                            it.onComplete()
                        }
                        success(it)
                    },
                    fail,
                    CreateTransOrderResponse::class
                )
            }

            // Blocking request that returns the raw response; the !! throws when
            // HttpUtils.requestSync yields null.
            override fun requestConfig(versionName: String): okhttp3.Response {
                return HttpUtils.requestSync(ServerConfig.getServerUrl() + "/airec/config/language_config", mapOf("version" to versionName))!!
            }

            override fun confirmTransOrder(
                confirmTransOrderRequest: ConfirmTransOrderRequest,
                success: (ConfirmTransOrderResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                HttpUtils.request(ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/confirm_trans_order",
                    confirmTransOrderRequest,
                    success,
                    fail,
                    ConfirmTransOrderResponse::class)
            }

            override fun getTransOrderById(
                getTransOrderByIdRequest: GetTransOrderByIdRequest,
                success: (GetTransOrderByIdResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                // Unlike the other order calls, this one sends a map of sgid, device_id and
                // order_id rather than the request object.
                HttpUtils.request(ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/get_transfer_order",
                    mapOf("sgid" to getTransOrderByIdRequest.sgid, "device_id" to getTransOrderByIdRequest.deviceId, "order_id" to getTransOrderByIdRequest.orderId),
                    success,
                    fail,
                    GetTransOrderByIdResponse::class)
            }

            override fun deleteTransOrder(
                deleteTransOrderRequest: DeleteTransOrderRequest,
                success: (DeleteTransOrderResponse) -> Unit,
                fail: (String) -> Unit
            ) {
                HttpUtils.request(ServerConfig.getServerUrl() + "/parrot/apis/trans/v1/delete_transfer_order",
                    deleteTransOrderRequest,
                    success,
                    fail,
                    DeleteTransOrderResponse::class)
            }
        }

        val payLauncher = object : PayLauncher {
            // Looks up the record by cloud id on a new thread and opens the detail screen for its
            // session on the main thread. fail is called on the worker thread when the record or
            // session is missing.
            override fun authorize(fromActivity: Activity, cloudId: String, fail: () -> Unit) {
                thread {
                    val record = recordDao.getRecordById(App.instance?.userId, cloudId)
                    if (record == null) {
                        fail()
                    } else {
                        val session = contentDao.getSessionByType(App.instance?.userId, record.remoteId)
                        if (session == null) {
                            fail()
                        } else {
                            Handler(Looper.getMainLooper()).post {
                                fromActivity.startActivity(ShorthandDetailActivity.createIntent(fromActivity, session))
                            }
                        }
                    }
                }
            }
        }

        val payEventHandler = PayEventHandler()
        // The two payment channel tools are built from string and drawable resources together with
        // their channel codes; PayApi receives them in the listOf order.
        val alipayChannel = AlipayTool(App.getApplication()!!.getString(R.string.pay_tool_name_alipay), R.drawable.ic_pay_alipay, "ALIPAY")
        val wechatChannel = WechatTool(App.getApplication()!!.getString(R.string.pay_tool_name_wechat), R.drawable.ic_pay_wechat, "WECHAT")

        val userInfoLoader = object : UserListenerRegistrar {
            // Runs on a new thread. The callback gets null when no user is logged in; otherwise it
            // gets a PaymentUser made from the user's id, pstSgid, a device id from UUIDUtils,
            // nickname and head image.
            override fun addUserLoadListener(uerInfoLoadCallback: UserLoadListener) {
                thread {
                    val user = userDao.getLoginUser()
                    if (user == null)
                        uerInfoLoadCallback.onUserLoaded(null)
                    else
                        uerInfoLoadCallback.onUserLoaded(PaymentUser(user.userId, user.pstSgid, UUIDUtils.getIMEI(App.getApplication()!!), user.nickName, user.head))
                }
            }
        }

        PayApi.init(App.getApplication()!!, false, userInfoLoader, translateTaskListener, payLauncher, transOrderApi, payEventHandler, listOf(wechatChannel, alipayChannel))
        if (orderCallback == null) {
            orderCallback = object :TagUpdateListener{
                // When an order is selected, every record in it puts its session back to transfer
                // status Create. Storage also returns to Create unless the session is already
                // Member.
                override fun onTagSelected(orderId: String) {
                    thread {
                        recordDao.getRecordsByOrder(App.instance?.userId, orderId).forEach {
                            val session = contentDao.getSessionByType(App.instance?.userId, it.remoteId)
                            if (session != null) {
                                session.transferStatus = TransferStatus.Create
                                if(session.storageStatus != StorageStatus.Member){
                                    session.storageStatus = StorageStatus.Create
                                }
                                contentDao.updateTransferAndStorageStatus(App.instance?.userId, session.remoteId, session.transferStatus, session.storageStatus)
                            }
                        }
                    }
                }

                // Stores the order id on each known record; unknown ids are skipped.
                override fun onTagsAdded(orderId: String, recordIds: List<String>) {
                    thread {
                        recordIds.forEach {
                            val record = recordDao.getRecordById(App.instance?.userId, it)
                            if (record != null) {
                                record.transferOrderId = orderId
                                recordDao.updateTransferOrderId(App.instance?.userId, record.remoteId, record.transferOrderId)
                            }
                        }

                    }
                }

                // Paid records move to Transferring, and each translate callback is told about the
                // session. A message 2 carrying the paid ids then makes RecognizeThread call
                // speedUpTransferDays to fetch their transfer status.
                override fun onTagsRemoved(orderId: String, paidRecords: List<String>) {
                    thread {
                        paidRecords.forEach {
                            val record = recordDao.getRecordById(App.instance?.userId, it)
                            if (record != null) {
                                val session = contentDao.getSessionByType(App.instance?.userId, record.remoteId)
                                if (session != null) {
                                    session.transferStatus = TransferStatus.Transferring
                                    contentDao.updateTransferStatus(App.instance?.userId, session.remoteId, session.transferStatus)
                                    translateCallbacks.toList().forEach {
                                        it.onStateChanged(session.remoteId)
                                    }
                                }
                            }
                        }

                    }
                    // hasMessages compares the message object by reference, so the send is skipped
                    // only when this same list object is already pending.
                    if (!handler.hasMessages(2, paidRecords))
                        handler.sendMessageDelayed(handler.obtainMessage(2, paidRecords), 0L)
                }

            }
        }
        PayApi.addCallback(orderCallback!!)
    }

    /**
     * Cancels uploads for the given session ids. Queued IntPairs with the given type are removed,
     * running uploads are cancelled by UploadManager, and each session's statuses are rolled back
     * before listeners are told.
     */
    fun cancelUpload(ids: ArrayList<Long>, type: Int = 2) {
        val tasks = ids.map {
            Log.d("transfer", "it sssss  $it")
            IntPair(it.toInt(), type)
        }
        uploadQueue.removeTasks(ArrayList(tasks))
        UploadManager.instance.cancelByIds(ids)
        ids.forEach {
            // A missing session returns from cancelUpload itself, so ids after it are not
            // processed.
            val session = contentDao.getSessionByType(App.getInstance()?.getUserId(), it.toInt()) ?: return
            // An online session (offline 0) goes back to Realtime transfer status. Temp storage
            // goes back to Create, while Member and Order stay as they are.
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

            // For storage other than Member, the server record is requested again through
            // getRecordById; both callbacks are empty, so the reply is discarded.
            if (session.storageStatus != StorageStatus.Member) {
                getRecordById(session.remoteId, {}, {})
            }
            // A progress of -1f tells item listeners that the session's upload entry is removed.
            ArrayList(audioListeners).forEach { it.onItemRemoved(RecordTransferProgress(-1f, session.remoteId)) }
            ArrayList(completionCallbacks).forEach { it.onComplete() }
            logDebug(this, "uploading cancel - " + session.remoteId + " - " + progressItems.size)
        }
    }

    /**
     * Download counterpart of cancelUpload: queued requests built as RecognizeRequest(id, 1,
     * "mp3") are removed, running downloads are cancelled, and item listeners get -1f for each id.
     */
    fun onTasksSelected(ids: ArrayList<Long>) {
        val tasks = ids.map {
            RecognizeRequest(it.toInt(), 1, "mp3")
        }
        downloadQueue.removeTasks(ArrayList(tasks))
        DownloadManager2.getInstance().cancelByIds(ids)
        ids.forEach {
            ArrayList(audioListeners).forEach { listener -> listener.onItemRemoved(RecordTransferProgress(-1f, it.toInt())) }
        }
    }

    /**
     * Checks in with the pingback channel code, using "1000" when none is set. success is called
     * only when the server status code is "SUCCESS"; otherwise fail gets the status message.
     */
    fun checkIn(sgId: String, success: (account: UserInfo, token: String) -> Unit, fail: (error: String) -> Unit) {
        var channelCode = PingbackManager.getInstance(App.getApplication()).channelCode
        logDebugIf(this, "channelCode", "MiddleService checkIn channelCode = $channelCode")
        channelCode = channelCode ?: "1000"
        MiddleAPIManager.getInstance().checkin(sgId, channelCode,
            { status, userInfo, token ->
                logDebug(this, "checkIn success status:$status, userInfo:$userInfo")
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

    /**
     * Reports the outcome as a Boolean, with an empty error string on success.
     */
    fun checkOut(callback: (success: Boolean, error: String) -> Unit) {
        MiddleAPIManager.getInstance().checkout(
            {
                logDebug(this, "checkout success status:$it")
                callback.invoke(true, "")
            },
            {
                logDebug(this, "checkout fail $it")
                callback.invoke(false, it)
            })
    }

    fun fetchToken(appId: String, success: (token: String, endTime: Long) -> Unit, fail: (error: String) -> Unit) {

        // A status other than "SUCCESS" calls fail with the status message and stops; a transport
        // failure calls fail with its own message.
        MiddleAPIManager.getInstance().getToken(appId, { status, token, endTime ->

            if (status.code != "SUCCESS") {
                fail.invoke(status.message)
                return@getToken
            }
            logDebug(this, "fetch token end:$endTime")

            // The server end time is converted to a Long by PayErrorMessages before being handed to
            // success.
            val time = PayErrorMessages.parseLiteralTime(endTime)
            success.invoke(token, time)
        }, {
            fail.invoke(it)
        })
    }

    /**
     * Upload entry point for the upload queue. Mode 2 either reports a member record as ready to
     * translate or merges and uploads the audio. Mode 1 uploads a Create session, converts Temp or
     * Order storage to member storage, or reports a finished item. Paths that end here call
     * notifyNext; paths that start an upload leave that to the listener or to createRecord.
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
        // Chat sessions and sessions whose deviceId is "0000" are not uploaded by this method.
        if (session.type != SessionType.Chat && session.deviceId != "0000") {
            if (task.second == 2) {
                // A Member session's audio is already stored for members, so no upload is needed,
                // and payment listeners get the record id and parsed duration right away.
                if (session.storageStatus == StorageStatus.Member) {
                    val record =
                        recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
                    if (record == null) {
                        val errorItem = ErrorItem("record is null.", task.first)
                        ArrayList(audioListeners).forEach { it.onError(errorItem) }
                        uploadQueue.notifyNext()
                        return
                    }
                    val listenerSet = ArrayList(bcListeners)
                    listenerSet.forEach {
                        it.onReadyToTranslate(
                            session.remoteId.toLong(),
                            record.recordId,
                            record.audioDuration.parseDurationMs()
                        )
                    }
                    uploadQueue.notifyNext()
                } else {
                    // The Uploading status is stored before merging and uploading.
                    session.cloudSyncStatus = CloudSyncStatus.Uploading
                    contentDao.updateCloudSyncStatus(
                        App.getInstance()?.getUserId(),
                        session.remoteId,
                        session.cloudSyncStatus
                    )
                    // Memo and Music sessions have no pen segments. Only other types merge their
                    // AVC segment files into one session file before upload, and a merge failure
                    // is reported to decode listeners as "merge error!".
                    if (session.recordType != RecordType.Memo && session.recordType != RecordType.Music) {
                        if (!mergeAvcFile(session.userId, session.remoteId, session.sn)) {
                            ArrayList(decodeCallbacks).forEach {
                                it.onError(ErrorItem("merge error!", session.remoteId .toInt()))
                            }
                            uploadQueue.notifyNext()
                            return
                        }
                    }
                    // uploadSessionFile continues asynchronously; for mode 2 its listener,
                    // uploadListener, ends in createRecord with temporary storage.
                    uploadSessionFile(task, false)
                }

            } else if (task.second == 1) {
                // Mode 1 depends on storage: Create uploads the audio, Temp or Order converts the
                // server record to member storage, and any other status is reported as finished at
                // 1f.
                if (session.storageStatus == StorageStatus.Create) {
                    // Without a local AVC or imported file there is nothing to upload, so
                    // restoreRecord asks the server to restore its record instead.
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
                        recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
                    if (record == null) {
                        val errorItem = ErrorItem("record is null.", task.first)
                        ArrayList(audioListeners).forEach { it.onError(errorItem) }
                        uploadQueue.notifyNext()
                        return
                    }
                    // changeRecordToVipStorage advances the queue from its own callbacks.
                    changeRecordToVipStorage(record.recordId)
                } else {
                    val progress = RecordTransferProgress(1f, session.remoteId)
                    ArrayList(audioListeners).forEach { it.onItemAdded(progress) }
                    uploadQueue.notifyNext()
                }
            }
        }
    }

    /**
     * Starts a PUT of the file to the presigned URL; id becomes the progress tag that the listener
     * splits on '#'.
     */
    fun uploadFile(url: String, id: String, file: File, listener: ProgressListener<String>) {
        UploadManager
            .createUpload(id, CloudClient.put<String?>(url).upFile(file).converter(ResponseBodyParser()))
            .setListener(listener)
            .start()
    }

    /**
     * Builds the single session file from the per-file AVC segments listed in FileTask rows. An
     * existing target is reused only when there is exactly one task row; otherwise it is deleted
     * and rebuilt. Returns false when any segment is missing or an append throws.
     */
    fun mergeAvcFile(userId: String?, sessionId: Int, sn: String?): Boolean {
        val audios: List<FileTask> = audioDao.findFileTasksByDeviceIdAndRemoteId(userId, sessionId)
        val target = TranslatePenFiles.getSessionFile(userId, sessionId, sn)
        if (target.exists()) {
            if (audios.size == 1)
                return true
            target.delete()
        }

        val addedFileIds = ArrayList<Int>()
        var fileNotExist = false
        val fileList = ArrayList<File>()
        audios.forEach {
            // Rows sharing a fileId are taken once, so rows with fileIds 3, 3, 5 append segments 3
            // and 5 in that order.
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
        // One missing segment fails the whole merge; names in the user's cloud folder that contain
        // the session id are logged as a trace.
        if (fileNotExist) {
            val files = FileUtil.getCloudPath(userId).list()
            for (file in files) {
                if (file.contains(sessionId.toString())) {
                    logDebug(this, "mergeAvcFile file exits $file")
                }
            }
            return false
        }
        // Segments are appended in row order; the first exception stops the merge and returns
        // false.
        fileList.forEach {
            try {
                appendAudioFile(target, it, "")
            } catch (e: Exception) {
                logDebug(this, "mergeAvcFile Exception " + e.message)
                return false
            }
        }
        return true
    }

    /**
     * Transcode-queue handler. Music sessions need no front processing and are marked Processed at
     * once, Memo sessions skip merging, and all others merge their segments first. A session that
     * gets past these steps receives 0f progress and is uploaded for transcoding by uploadInAudio.
     */
    fun mergeRecord(id: Int) {
        val session = contentDao.getSessionByType(App.getInstance()?.getUserId(), id) ?: return
        if (session.type != SessionType.Chat && session.deviceId != "0000") {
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
            val progress = RecordTransferProgress(0f, id)
            ArrayList(decodeCallbacks).forEach { it.onResult(progress) }
            uploadInAudio(id)
        }
    }

    /**
     * Gets a presigned upload URL for the session audio and starts the upload with the tag
     * "remoteId#key#mode". dialogType true sends errors to download callbacks, and false sends
     * them to item listeners. A failed URL request resets cloud sync to Created and moves the
     * upload queue on.
     */
    private fun uploadSessionFile(task: IntPair, dialogType: Boolean) {
        val user = userDao.getLoginUser()
        val session = sessionDao.getSession(user?.userId, task.first)
        if (user?.userId == null || session == null) {
            bcListeners.forEach { it.onResult(task.first.toLong(), "session is null.") }
            val result = ErrorItem("session is null.", task.first)
            if(dialogType){
                ArrayList(downloadCallbacks).forEach {
                    it.onError(result)
                }
            }else {
                ArrayList(audioListeners).forEach {
                    it.onError(result)
                }
            }
            uploadQueue.notifyNext()
            return
        }
        MiddleAPIManager.getInstance().requestPresignedUrl(App.getApplication()!!, user.pstSgid, "", { url, key ->
            logDebug(this@RecordManager, "getUploadUrl success, key:$key")
            // The per-type audio file is tried first, then the merged session file.
            var file = TranslatePenFiles.getAudioFile(user.userId, session.remoteId, session.sn, session.recordType)
            if (!file.exists()) {
                file = TranslatePenFiles.getSessionFile(user.userId, session.remoteId)
            }
            if (!file.exists()) {
                bcListeners.forEach {
                    logDebug(this, "generatePresignedUrl fail not found ${file.absolutePath}")
                    it.onResult(session.remoteId.toLong(), "file not found")
                }
                uploadQueue.notifyNext()
                return@requestPresignedUrl
            }
            logDebug(this@RecordManager, "xyz upload file name ${file.name}")
            // Mode 2 uploads go to uploadListener and mode 1 uploads to transUploadListener; both
            // read the mode back from the tag's third field.
            uploadFile(url, "${session.remoteId}#$key#${task.second}", file,
                if(task.second == 2) uploadListener else transUploadListener)
        }, {
            logDebug(this@RecordManager, "getUploadUrl fail, $it")
            bcListeners.forEach { l-> l.onResult(session.remoteId.toLong(), it) }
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
            session.cloudSyncStatus = CloudSyncStatus.Created
            sessionDao.updateCloudSyncStatus(App.getInstance()?.getUserId(), session.remoteId, session.cloudSyncStatus)
            uploadQueue.notifyNext()
        })
    }

    /**
     * Uploads the session audio for server-side transcoding with the tag "remoteId#key". A missing
     * user or session, or a failed URL request, sets front status Fail, reports to decode
     * listeners and advances uploadDecodeQueue.
     */
    private fun uploadInAudio(id: Int) {
        val user = userDao.getLoginUser()
        val session = sessionDao.getSession(user?.userId, id)
        if(user?.userId == null || session == null){
            sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), id, FrontStatus.Fail)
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
            // Music and Memo sessions use the memo audio file and other sessions use the session
            // audio file; both fall back to FileUtils2.findExtFile.
            val isMemo = session.recordType == RecordType.Music || session.recordType == RecordType.Memo
            file = if(isMemo){
                TranslatePenFiles.getMemoAudioFile(user.userId, session.remoteId)
            }else {
                TranslatePenFiles.getAudioFile(user.userId, session.remoteId, session.sn)
            }
            if (!file.exists()){
                file = FileUtils2.findExtFile(user.userId, session.remoteId)
            }
            if (!file.exists()) {
                logDebug(this, "geneInAudioUploadUrl file not found")
                uploadDecodeQueue.notifyNext()
                return@requestInAudioUploadUrl
            }
            uploadFile(url, "${session.remoteId}#$key", file, decodeUploadListener)
        }, {
            logDebug(this, "geneInAudioUploadUrl fail, $it")
            session.frontStatus = FrontStatus.Fail
            sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), session.remoteId, session.frontStatus)
            val error = ErrorItem(it, session.remoteId)
            ArrayList(decodeCallbacks).forEach {
                it.onError(error)
            }
            uploadDecodeQueue.notifyNext()
        })
    }

    // A waveform download only moves the download queue on; the cloud sync status stays as it was.
    private val sessionWaveListener = object : DownloadTask("sessionWaveListener") {
        override fun onError(progress: Progress) = downloadQueue.notifyNext()
        override fun onSuccess(t: File, progress: Progress) = downloadQueue.notifyNext()
    }

    fun loadSessionWave(record: Record) {
        MiddleAPIManager.getInstance().getRecordWaveformUrl(record.recordId, { status, recordId, waveformUrl ->
            logDebug(this, "getSessionWave sucess : $waveformUrl")
            // The tag "remoteId#wave" names the download. The file goes to the session's waveform
            // path, and sessionWaveListener advances downloadQueue when the download ends.
            val filename = "${record.remoteId}#wave"
            val file = TranslatePenFiles.getWaveFile(App.getInstance()?.getUserId(), record.remoteId)
            downloadFile(waveformUrl, filename, file, sessionWaveListener)
        }, {
            // A failed waveform URL still advances downloadQueue so later waveform loads are not held
            // up.
            downloadQueue.notifyNext()
            logDebug(this, "getSessionWave fail : $it")
        })
    }

    /**
     * Uploads the locally edited transcript as a new server version. sttScene and rewriteAlgor
     * fill the third and fourth ContentVersionInfo slots in buildRecordContent;
     * disfluencyDetection passes the speaker count and smooth flag there. A missing user, record
     * or content returns with no callback.
     */
    fun saveEditResult(recordId: Int, sttScene: Int, rewriteAlgor: Int, success: (ContentVersionInfo) -> Unit,
                       fail: (String) -> Unit) {
        val user = userDao.getLoginUser()
        if (user?.userId == null) return
        val record = recordDao.getRecord(App.getInstance()?.getUserId(), recordId)
        record ?: return
        val recordContent = buildRecordContent(recordId, sttScene, rewriteAlgor) ?: return
        recordDao.updateRecordFlag(App.getInstance()?.getUserId(), recordId, 1)
        val responseFlagList = ArrayList<RecordContentPart>()
        // The server is asked to return the base content and the multi-result words.
        responseFlagList.add(RecordContentPart.PCP_BASE)
        responseFlagList.add(RecordContentPart.PCP_MULTI_RESULT_WORD)
        MiddleAPIManager.getInstance().saveEditResult(user.pstSgid, record.recordId, recordContent, responseFlagList, { contentVersionInfo ->
            logDebug(this, "saveEditResult success ContentVersionInfo:$contentVersionInfo")
            if(contentVersionInfo == null) {
                fail.invoke("")
                return@saveEditResult
            }
            // The record is read again inside the callback instead of reusing record, so fields
            // changed while the request ran are kept.
            val r = recordDao.getRecordById(App.getInstance()?.getUserId(), record.recordId) ?: run {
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
            // bitAndNot(1) is applied to editStatus once the server has accepted the edit.
            r.editStatus = r.editStatus.bitAndNot(1)
            recordDao.updateRecord(r)
            success.invoke(contentVersionInfo)
        }, {
            logDebug(this, "saveEditResult fail:$it")
            fail.invoke(it)
        })

    }

    /**
     * Fetches the latest edit result. When the record exists locally, its emphases are refreshed
     * before success is called with the server status and content. A failed request is only
     * logged, and success is not called.
     */
    fun fetchLastVersion(recordId: String, success: (Status?, RecordContent?) -> Unit) {
        MiddleAPIManager.getInstance().getEditResult(recordId, "", { status, recordContent ->
            logDebug(this, "getLastVersion success RecordContent:$recordContent")
            val record = recordDao.getRecordById(App.getInstance()?.getUserId(), recordId)
            if (record == null) {
                success.invoke(status, recordContent)
            } else {
                // The record's version is passed as fetchRecordEmphasis's second parameter.
                fetchRecordEmphasis(record.recordId, record.version) {
                    success.invoke(status, recordContent)
                }
            }
        }, {
            logDebug(this, "getLastVersion fail:$it")
        })
    }

    fun fetchEditResult(recordId: String, version: String, isTransfer: Boolean, callback: () -> Unit,
                        error: () -> Unit) {
        // Stores the fetched content and copies its version info onto the local record, then
        // refreshes emphases and only after that calls callback. isTransfer becomes
        // saveRecordContent's notify flag. When the record is not stored locally, neither callback
        // nor error is called.
        MiddleAPIManager.getInstance().getEditResult(recordId, version, { status, recordContent ->
            logDebug(this, "getEditResult success RecordContent:$recordContent")
            saveRecordContent(recordId, recordContent, isTransfer)
            val record = recordDao.getRecordById(App.getInstance()?.getUserId(), recordId)
            record?.apply {
                this.version = recordContent!!.versionInfo.version
                this.currentSpeaker = recordContent.versionInfo.speakerCnt
                this.smooth = recordContent.versionInfo.smooth
                this.currentFormatVersion = recordContent.versionInfo.currentFormatVersion
                this.createFormatVersion = recordContent.versionInfo.createFormatVersion
                this.updateTime = recordContent.versionInfo.lastEditTime
                recordDao.updateRecord(this)
                fetchRecordEmphasis(this.recordId, this.version) {
                    callback.invoke()
                }
            }
        }, {
            logDebug(this, "getEditResult fail:$it")
            error.invoke()
        })
    }

    fun exportFile(type: ExportType, integer: Int?, success: (File) -> Unit, fail: (String) -> Unit) {
        // The export runs on a new thread, and ExportRecordTask reports through success or fail.
        thread(block = ExportRecordTask(this, integer, type, success, fail)::exportRecord)
    }

    fun updateMemoInfo(memoId: String, index: Int, content: Map<String, String>, success: (UpdateMemoResponse) -> Unit, fail: (String) -> Unit) {
        MiddleAPIManager.getInstance().updateMemo(memoId, content, {
            logDebug(this, "updateMemoInfo success UpdateMemoResponse:$it")
            success(it)
        }, {
            logDebug(this, "updateMemoInfo fail:$it")
            fail(it)
        })
    }

    /** Sends the labels stored on session remoteId for its record recordId. */
    fun updateRecordLabels(remoteId: Int, recordId: String, success: () -> Unit, fail: (String) -> Unit) {
        // A session without labels, or with an empty label string, sends nothing and calls neither
        // callback.
        val labels = contentDao.getSessionByType(App.getInstance()?.userId, remoteId)?.labels
        if (!labels.isNullOrEmpty()) updateRecordLabels(recordId, labels, success, fail)
    }

    fun updateRecordLabels(recordId: String, label: String, success: () -> Unit, fail: (String) -> Unit) {
        val type = object : TypeToken<ArrayList<com.evrovan.teemo.translatepen.bean.Label>>() {}.type
        // The label string is JSON for a Label list; Gson throws JsonSyntaxException when it is
        // malformed.
        val labels: ArrayList<com.evrovan.teemo.translatepen.bean.Label> = Gson().fromJson(label, type)
        MiddleAPIManager.getInstance().updateRecordLabel(recordId, labels, { success() }, { fail(it) })
    }

    fun fetchRecordIds(success: (ArrayList<String>) -> Unit, fail: (String) -> Unit) {
        // The server's recent record label list is passed straight to success.
        MiddleAPIManager.getInstance().getRecentRecordLabels({ success(it) }, { fail(it) })
    }

    /**
     * Uploads only the outline part of the local content, and recordType is used as the session
     * remoteId for both lookups. success is called only when the re-read record and the version
     * info are both non-null; otherwise nothing is called.
     */
    fun saveOutline(recordType: Int, success: () -> Unit, fail: (String) -> Unit) {
        val loginUser = userDao.getLoginUser()
        if (loginUser?.userId == null) return
        val dao = recordDao
        val record = dao.getRecord(App.getInstance()?.getUserId(), recordType)
        if (record != null) {
            val content = buildRecordContent(recordType, record.currentSpeaker, record.smooth)
            if (content == null) return
            MiddleAPIManager.getInstance().saveEditResult(loginUser.pstSgid, record.recordId, content, arrayListOf(RecordContentPart.PCP_OUTLINE), {
                logDebug(this, "saveOutline success $it")
                val r = recordDao.getRecordById(App.getInstance()?.getUserId(), record.recordId)
                if (r != null && it != null) {
                    r.version = it.version
                    r.subVersion = it.subversion
                    r.currentFormatVersion = it.currentFormatVersion
                    r.createFormatVersion = it.createFormatVersion
                    r.updateTime = it.lastEditTime
                    recordDao.updateRecord(r)
                    success.invoke()
                }
            }, {
                logDebug(this, "saveOutline fail:$it")
                fail(it)
            })
        }
    }

    /**
     * Looks for a server version with the given speaker count and smooth 0. If one is found, its
     * content is fetched with fetchEditResult. If not, the origin transfer for that speaker count
     * is fetched, its version info is copied onto the local record, extra info is pushed, and the
     * format version is checked.
     */
    fun checkEditResultVersion(recordId: String, speakerCount: Int, success: () -> Unit, lowVersionCallback: () -> Unit) {
        MiddleAPIManager.getInstance().getEditResultVersionInfo(recordId, { versions ->
            var version: String? = ""
            for (info in versions) {
                if (info.speakerCnt == speakerCount && info.smooth == 0) {
                    version = info.version
                    break
                }
            }
            if (version.isNullOrEmpty()) {
                fetchRecordOriginTransfer(recordId, speakerCount, { info ->
                    val r = recordDao.getRecordById(App.getInstance()?.getUserId(), recordId)
                    if (r != null) {
                        r.version = info.version
                        r.subVersion = info.subversion
                        r.currentFormatVersion = info.currentFormatVersion
                        r.createFormatVersion = info.createFormatVersion
                        r.currentSpeaker = info.speakerCnt
                        r.smooth = info.smooth
                        r.updateTime = info.lastEditTime
                        recordDao.updateRecord(r)
                        updateNewExtraInfo(r.remoteId, r.recordId,
                                {}, {})
                        // currentFormatVersion is compared as a string, character by character:
                        // "1.0.0" is lower and calls lowVersionCallback, while "1.0.1" and
                        // "1.0.10" are not lower and call success.
                        if (r.currentFormatVersion < "1.0.1") {
                            lowVersionCallback()
                        } else {
                            success()
                        }
                    }
                })
            } else {
                fetchEditResult(recordId, version!!, false, success, {})
            }
        }, {
            logDebug(this, "getEditResultVersionInfo fail:$it")
        })
    }

    /**
     * Called when a Create session has no local audio. If the record id is among those the server
     * restores, or else among those restored from deleted records, the record and session become
     * member storage, the session expiry is refreshed and progress 1f is reported. Otherwise only
     * a log line is written.
     */
    private fun restoreRecord(session: Session) {
        val dao = recordDao
        val record = dao.getRecord(App.getInstance()?.getUserId(), session.remoteId) ?: return
        MiddleAPIManager.getInstance().restoreRecords(record.recordId, { status, list ->
            logDebug(this, "restoreRecords sucess $status, $list")
            var succeededRecords = ArrayList<String>()
            for (alreadyUpload in list) {
                if (alreadyUpload == record.recordId) {
                    succeededRecords.add(alreadyUpload)
                }
            }
            if (succeededRecords.isEmpty()) {
                MiddleAPIManager.getInstance().restoreDeletedRecords(record.recordId, { deletedStatus, deletedList ->
                    logDebug(this, "restoreRecordsFromHell sucess $deletedStatus, $deletedList")
                    var restoredRecords = ArrayList<String>()
                    for (alreadyUpload in deletedList) {
                        if (alreadyUpload == record.recordId) {
                            restoredRecords.add(alreadyUpload)
                        }
                    }
                    if (restoredRecords.isNotEmpty()) {
                        record.storageType = RecordStorageType.RST_MEMBER.name
                        recordDao.updateStorageType(App.getInstance()?.getUserId(), record.recordId, record.storageType)
                        session.storageStatus = StorageStatus.Member
                        sessionDao.updateTransferAndStorageStatus(App.getInstance()?.getUserId(), session.remoteId, session.transferStatus, session.storageStatus)
                        // The lambda parameter shadows the outer record; it is the server
                        // RecordInfo whose expiredTime becomes the session timestamp.
                        getRecordById(record.recordId, { record ->
                            val t = PayErrorMessages.parseLiteralTime(record.expiredTime)
                            sessionDao.updateSessionTimestamp(App.getInstance()?.getUserId(), session.remoteId, t)
                        }, {})
                        val info = SaveTimeInfo(1f, session.remoteId)
                        selectedRecords.removeAll { it.count == session.remoteId }
                        selectedRecords.add(info)
                        records.postValue(selectedRecords)
                        ArrayList(audioListeners).forEach {
                            it.onItemAdded(info)
                        }
                        logDebug(this, "uploading finish - ${session.remoteId} - ${selectedRecords.size}")
                    }
                }, {
                    logDebug(this, "restoreRecordsFromHell fail $it")
                })
            } else {
                record.storageType = RecordStorageType.RST_MEMBER.name
                recordDao.updateStorageType(App.getInstance()?.getUserId(), record.recordId, record.storageType)
                session.storageStatus = StorageStatus.Member
                sessionDao.updateTransferAndStorageStatus(App.getInstance()?.getUserId(), session.remoteId, session.transferStatus, session.storageStatus)
                getRecordById(record.recordId, { record ->
                    val t = PayErrorMessages.parseLiteralTime(record.expiredTime)
                    sessionDao.updateSessionTimestamp(App.getInstance()?.getUserId(), session.remoteId, t)
                }, {})
                val info = SaveTimeInfo(1f, session.remoteId)
                selectedRecords.removeAll { it.count == session.remoteId }
                selectedRecords.add(info)
                records.postValue(selectedRecords)
                ArrayList(audioListeners).forEach {
                    it.onItemAdded(info)
                }
                logDebug(this, "uploading finish - ${session.remoteId} - ${selectedRecords.size}")
            }
        }, {
            logDebug(this, "restoreRecords fail $it")
        })
    }

    /**
     * Sends the speaker name configuration; the outcome is only logged, and the caller gets no
     * callback.
     */
    fun renameSpeakers(recordId: String, conf: SpeakerNameConf) {
        MiddleAPIManager.getInstance().renameSpeakers(recordId, conf, {
            status ->
            logDebug("renameSpeakers success $status")
        }, { error ->
            logDebug("renameSpeakers fail $error")
        })
    }

    private fun changeRecordToVipStorage(recordId: String) {
        // A missing record or session returns with no listener notified; the upload queue moves on.
        val record = recordDao.getRecordById(App.getInstance()?.userId, recordId) ?: run { uploadQueue.notifyNext(); return }
        val session = contentDao.getSessionByType(App.getInstance()?.userId, record.remoteId) ?: run { uploadQueue.notifyNext(); return }
        MiddleAPIManager.getInstance().changeRecordToVipStorage(recordId, { status, left ->
            logDebug("changeRecordToVipStorage success status:$status, left:$left")
            // Any status other than "SUCCESS" is reported as an error with the code, and the queue
            // moves on.
            if ("SUCCESS" != status.code) {
                val item = ErrorItem("error code:${status.code}", session.remoteId)
                for (listener in ArrayList(audioListeners)) {
                    listener.onError(item)
                }
                uploadQueue.notifyNext()
                return@changeRecordToVipStorage
            }
            record.storageType = RecordStorageType.RST_MEMBER.name
            recordDao.updateStorageType(App.getInstance()?.userId, recordId, record.storageType)
            // Only the database row gets Member; the in-memory session keeps its old storage
            // status.
            contentDao.updateTransferAndStorageStatus(App.getInstance()?.userId, session.remoteId, session.transferStatus, StorageStatus.Member)
            getRecordById(record.recordId, {
                //更新session 时间戳
                val sessionTimestamp = PayErrorMessages.parseLiteralTime(it.expiredTime)
                contentDao.updateSessionTimestamp(App.getInstance()?.userId, session.remoteId, sessionTimestamp)
            }, {
                val item = ErrorItem(it, session.remoteId)
                for (listener in ArrayList(audioListeners)) {
                    listener.onError(item)
                }
            })
            //直接更新进度 start
            val transferProgressFinish = RecordTransferProgress(1.0f, session.remoteId)
            // Unlike restoreRecord, this removes the session's progress entry without adding a 1f
            // entry; item listeners get the 1f progress instead.
            selectedRecords.removeAll { it.count == session.remoteId }
            records.postValue(selectedRecords)
            for (listener in ArrayList(audioListeners)) {
                listener.onItemAdded(transferProgressFinish)
            }
            //直接更新进度 end
            logDebug("uploading finish - ${session.remoteId} - ${selectedRecords.size}")
            uploadQueue.notifyNext()
        }, { error ->
            selectedRecords.removeAll { it.count == session.remoteId }
            val item = ErrorItem(App.getApplication()!!.getString(R.string.shorthand_upload_net_error), session.remoteId)
            for (listener in ArrayList(audioListeners)) {
                listener.onError(item)
            }
            logDebug("changeRecordToVipStorage fail error:$error")
            uploadQueue.notifyNext()
        })
    }

    /**
     * Creates the server record for an uploaded object key and mirrors it locally. uploadFlag 1
     * writes the new storage status and reports 1f progress, while uploadFlag 2 leaves the storage
     * status in the database as it was. Every path ends with notifyNext on the upload queue.
     */
    fun createRecord(remoteId: Int, key: String, encodeType: String, storageType: String, uploadFlag: Int = 1) {
        val user = userDao.getLoginUser()
        val session = contentDao.getSessionByType(user?.userId, remoteId)
        if (user?.userId != null && session != null) {
            var hasDenoiseFile = hasDenoiseFile(session)
            logDebug(this, "session.isNoiseReduce = ${session.denoiseSwitch}, session.hasDenoiseFile = $hasDenoiseFile")
            // needDenoise asks the server to denoise when the session's switch is on and no local
            // denoised file exists.
            var needDenoise = (session.denoiseSwitch == 1 && !hasDenoiseFile)
            MiddleAPIManager.getInstance().createRecord(user.pstSgid, session.title, key, encodeType, storageType, buildExtraInfo(session), needDenoise, { status, info ->
                logDebug(this, "createRecord success status:$status, recordInfo:$info")
                if (!session.markPoints.isNullOrEmpty()) {
                    // markPoints holds a JSON array of ints, which is converted by
                    // PayErrorMessages.toSecondStrings before it is sent.
                    var list = Gson().fromJson<ArrayList<Int>>(session.markPoints, object : TypeToken<ArrayList<Int>>() {}.type)
                    MiddleAPIManager.getInstance().addAiMarks(info.recordId, PayErrorMessages.toSecondStrings(list), { status ->
                        logDebug(this, "addAIMarks success $status")
                    }, {
                        logDebug(this, "addAIMarks fail $it")
                    })
                }
                logDebug(this, "updateRecordLabel ${session.labels}")
                // labels is a JSON string of Label objects; an empty string skips the label
                // update.
                if (session.labels.isNotEmpty()) {
                    var labels = Gson().fromJson<ArrayList<com.evrovan.teemo.translatepen.bean.Label>>(session.labels, object : TypeToken<ArrayList<com.evrovan.teemo.translatepen.bean.Label>>() {}.type)
                    MiddleAPIManager.getInstance().updateRecordLabel(info.recordId, labels, {
                        logDebug(this, "updateRecordLabel success ")
                    }, {
                        logDebug(this, "updateRecordLabel fail $it")
                    })
                }
                // Temporary records store the object key, which pollRecordStatus needs, and post
                // message 1 so that the decode status of remoteId is polled from one second later.
                if (storageType == RecordStorageType.RST_TEMP.name) {
                    recordDao.updateObjectKey(user.userId, remoteId, info.recordId, key)
                    handler.sendMessageDelayed(handler.obtainMessage(1, remoteId), 1000)
                    session.storageStatus = StorageStatus.Temp
                } else if (storageType == RecordStorageType.RST_MEMBER.name) {
                    session.storageStatus = StorageStatus.Member
                }
                // The server expiry replaces the session timestamp; the session's transfer status
                // is written back unchanged.
                session.expiredTime = PayErrorMessages.parseLiteralTime(info.expiredTime)
                contentDao.updateSessionTimestamp(user.userId, remoteId, session.expiredTime)
                contentDao.updateTransferStatus(user.userId, remoteId, session.transferStatus)
                if (uploadFlag == 1) {
                    contentDao.updateStorageStatus(user.userId, remoteId, session.storageStatus)
                }
                // Rows for this remoteId are deleted first, then the fresh Record built from info
                // is inserted with key as its object key.
                recordDao.deleteRecordsByType(session.remoteId)
                val record = Record(session.deviceId, session.remoteId, info.recordId, key,
                        info.version, info.playAudioSize, info.extraInfo, info.inTrash,
                        info.recommendedSpeakerCnt, info.transferLanguage,
                        info.transferOrderId, info.currentEditType, info.createTime,
                        info.uploadTime, info.lastModifiedTime, info.expiredTime,
                        App.getInstance()!!.userId, info.supportedSpeakers,
                        info.speakerNames, info.title, 1, 0, info.transferState,
                        info.decodeState, info.audioDuration, info.storageType,
                        summary = info.transferResultSummary,
                        newExtraInfo = Gson().toJson(info.newExtraInfo),
                        hasDenoisedAudio = if (info.hasDenoisedAudio) 1 else 0,
                        denosedSwichOn = if (info.denosedSwichOn) 1 else 0,
                        thumbnail = if (info.thumbnails.isNullOrEmpty()) ArrayList() else info.thumbnails)
                recordDao.insertRecord(record)
                session.cloudSyncStatus = CloudSyncStatus.Uploaded
                contentDao.updateCloudSyncStatus(App.getInstance()?.userId, session.remoteId, session.cloudSyncStatus)
                if (uploadFlag == 1) {
                    val saveInfo = SaveTimeInfo(1.0f, session.remoteId)
                    ArrayList(audioListeners).forEach {
                        it.onItemAdded(saveInfo)
                    }
                    logDebug(this, "uploading finish - ${session.remoteId} - ${selectedRecords.size} - $uploadFlag")
                }
                // The queue moves on before the denoise follow-ups, which run only on this success
                // path.
                uploadQueue.notifyNext()

                // A local denoised file that the server lacks is queued for upload.
                if (hasDenoiseFile(session) && !info.hasDenoisedAudio) {
                    DenoiseManager.getInstance().enqueueNoiseReducedUpload(session.remoteId)
                }
                var isDenoising = session.denoiseState == DenoiseStatus.Denoising || session.denoiseState == DenoiseStatus.DenoisingSilent
                logDebug(this, "needDenoise = $needDenoise , isDenoising = $isDenoising")
                if (needDenoise && !isDenoising) { //降噪开关开启、本地没有降噪文件且尚未在降噪
                    DenoiseManager.getInstance().checkAsyncDenoiseStatus(remoteId, info.recordId, true)
                }
            }, {
                // On failure the error reaches payment listeners and item listeners, the cloud
                // sync status returns to Created, and the queue moves on.
                bcListeners.forEach { listener -> listener.onResult(session.remoteId.toLong(), it) }
                val errorItem = ErrorItem(App.getApplication()!!.getString(R.string.shorthand_upload_net_error), remoteId)
                ArrayList(audioListeners).forEach { listener -> listener.onError(errorItem) }
                session.cloudSyncStatus = CloudSyncStatus.Created
                contentDao.updateCloudSyncStatus(App.getInstance()?.userId, session.remoteId, session.cloudSyncStatus)
                uploadQueue.notifyNext()
                logDebug(this, "createRecord fail id:${session.remoteId}, msg:$it")
            })
        } else {
            // With no logged-in user or no session, the same listeners get "session is null." and
            // the queue moves on.
            bcListeners.forEach { listener -> listener.onResult(remoteId.toLong(), "session is null.") }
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
        // A record unknown locally sends nothing and calls neither callback. After a successful
        // add, a transferred session refreshes its emphases before success, an untransferred one
        // calls success at once, and a missing session calls nothing.
        var record = recordDao.getRecord(App.getInstance()?.userId, remoteId)
        if (record != null) {
            MiddleAPIManager.getInstance().addAiMarks(record.recordId, marks, {
                logDebug(this, "addAIMarks success $it")
                var session = contentDao.getSessionByType(record.userId, record.remoteId)
                if (session != null) {
                    if (session.transferStatus == TransferStatus.Transferred) {
                        fetchRecordEmphasis(record.recordId, record.version, {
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
     *  @param  fail      失败
     *  @param  success   成功
     */
    fun fetchAIMarks(recordId: String, fail: (String) -> Unit = {}, success: (ArrayList<AIMark>) -> Unit) {
        // A null mark list from the server reaches success as an empty list.
        MiddleAPIManager.getInstance().getAiMarks(recordId, { _, marks ->
            success.invoke(marks ?: arrayListOf())
        }, fail)
    }

    /**
     *  删除会议标记点
     *  @param  remoteId  会议id
     *  @param  list   需要被删除的标记点列表
     *  @param  success   成功
     *  @param  fail      失败
     */
    fun deleteAIMarks(remoteId: Int, list: ArrayList<Int>, success: () -> Unit, fail: (String) -> Unit) {
        // Needs the local record. Deleted marks are followed by an emphasis refresh before
        // success, and a status code other than "SUCCESS" calls fail with that code.
        var record = recordDao.getRecord(App.getInstance()?.userId, remoteId)
        if (record != null) {
            MiddleAPIManager.getInstance().deleteAiMarks(record.recordId, list, {
                logDebug(this, "deleteAIMarks success $it")
                if (it.code == "SUCCESS") {
                    fetchRecordEmphasis(record.recordId, record.version, {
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

    /**
     * Receives the 0f entries that enqueueUpload adds, one per session; the same list is posted to
     * progressData, and cancelUpload logs its size.
     */
    private val progressData = MutableLiveData<List<RecordTransferProgress>>()

    private val progressItems = ArrayList<RecordTransferProgress>()

    // Polls the decode state of a record and updates the local session once it is decoded.
    fun pollRecordStatus(c: Int) {
        // Polling needs a logged-in user, a local record for c and that record's object key; if
        // any is missing, polling for c ends.
        val user = userDao.getLoginUser() ?: return
        val userId = user.userId ?: return
        val b = recordDao.getRecord(userId, c) ?: return
        val id = b.objectKey
        if (id.isNullOrEmpty()) return
        MiddleAPIManager.getInstance().getRecordDecodeStatus(b.recordId!!, id, { status, recordDecodeStatus ->
            logDebug("getRecordDecodeStatus success status:$status, recordDecodeStatus:$recordDecodeStatus")
            // ready_transfer notifies payment listeners without a duration, whatever the decode
            // state checked below.
            if (recordDecodeStatus.ready_transfer) {
                bcListeners.forEach {
                    it.onReadyToTranslate(b.remoteId.toLong(), b.recordId)
                }
            }
            if (recordDecodeStatus.decode_state == "RDS_DECODED") {
                // A decoded record is fetched again so the session can take its storage status,
                // expiry, Processed front status and audio duration; listeners then get the
                // duration converted by toSeconds.
                MiddleAPIManager.getInstance().getRecordById(b.recordId, { status, recordInfo ->
                    logDebug("getRecordById success status:$status, recordInfo:$recordInfo")
                    if (recordInfo == null) {
                        bcListeners.forEach {
                            it.onResult(b.remoteId.toLong(), "RecordInfo is null!")
                        }
                        uploadQueue.notifyNext()
                        return@getRecordById
                    }
                    val expired = PayErrorMessages.parseLiteralTime(recordInfo.expiredTime)
                    sessionDao.updateStorageStatus(App.getInstance()?.getUserId(), c, StorageStatus.fromStorageName(recordInfo.storageType))
                    sessionDao.updateSessionTimestamp(App.getInstance()?.getUserId(), c, expired)
                    sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), c, FrontStatus.Processed)
                    b.audioDuration = recordInfo.audioDuration
                    recordDao.updateAudioDuration(App.getInstance()?.getUserId(), b.remoteId, b.audioDuration)
                    bcListeners.forEach {
                        it.onReadyToTranslate(b.remoteId.toLong(), b.recordId, recordInfo.audioDuration.toSeconds())
                    }
                }, {
                    logDebug("getRecordById fail $it")
                    bcListeners.forEach { callback ->
                        callback.onResult(b.remoteId.toLong(), it)
                    }
                    uploadQueue.notifyNext()
                })
            } else if (recordDecodeStatus.decode_state == "RDS_ERROR") {
                // A decode error ends polling for c and is reported as "RDS_ERROR".
                bcListeners.forEach { callback ->
                    callback.onResult(c.toLong(), "RDS_ERROR")
                }
                uploadQueue.notifyNext()
            } else {
                // While decoding continues, a Fail front status is put back to Created.
                val session = sessionDao.getSession(App.getInstance()?.getUserId(), b.remoteId)
                if (session?.frontStatus == FrontStatus.Fail) {
                    sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), b.remoteId, FrontStatus.Created)
                }
                // The poll repeats every 10 s once the record is ready to transfer, and every 1 s
                // before that.
                handler.sendMessageDelayed(handler.obtainMessage(1, c), if (recordDecodeStatus.ready_transfer) 10000L else 1000L)
            }
        }, {
            logDebug("getRecordDecodeStatus fail msg:$it")
            // A failed status request retries after 10 s.
            handler.sendMessageDelayed(handler.obtainMessage(1, c), 10000L)
        })
    }

    fun enqueueUpload(remoteId: Int) {
        logDebug("slj start $remoteId")
        // When enqueue returns false nothing else happens; otherwise a 0f progress entry is added
        // if the session has none.
        if (!uploadQueue.enqueue(IntPair(remoteId, 1))) return
        progressItems.find { it.remoteId == remoteId } ?: run {
            val p = RecordTransferProgress(0f, remoteId)
            progressItems.add(p)
            progressData.postValue(progressItems)
        }
    }

    fun resolveObjectKey(userId: String, remoteId: Int) {
        thread {
            // Skip the lookup when remoteId is already queued or running in the transcode queue.
            if (uploadDecodeQueue.isQueuedOrRunning(remoteId)) return@thread
            var objectKey: String? = null
            val record = recordDao.getRecord(userId, remoteId)
            // The local record's objectKey comes first. The stored transcode JSON, keyed
            // "userId_remoteId" (for example "u1_7"), is used only when no record exists.
            if (record != null) {
                objectKey = record.objectKey
            } else {
                val transcode = UserManager.getInstance().getTranscodeObject()
                if (transcode.isNullOrEmpty()) return@thread
                objectKey = JsonUtils.getJsonValue("${userId}_$remoteId", transcode)
                logDebug("slj get $transcode, $objectKey")
            }
            if (objectKey.isNullOrEmpty()) {
                logDebug("slj objectKey miss!")
                // Without an object key the transcode cannot be checked, so the front status
                // returns to Created and decode listeners get "fail".
                sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), remoteId, FrontStatus.Created)
                val msg = ErrorItem("fail", remoteId)
                ArrayList(decodeCallbacks).forEach {
                    it.onError(msg)
                }
                return@thread
            }
            // handleTranscodeStatus is called on this worker thread; its network reply arrives
            // through MiddleAPIManager callbacks.
            handleTranscodeStatus(remoteId, objectKey)
        }
    }

    /**
     * Checks the server transcode task for objectKey. Processing reports progress and polls again.
     * Succeeded, failed and request failure each remove the "userId_remoteId" key from the stored
     * transcode JSON, set a front status and advance uploadDecodeQueue. ATS_UNDEFINED is only
     * logged.
     */
    fun handleTranscodeStatus(remoteId: Int, objectKey: String) {
        val user = userDao.getLoginUser() ?: return
        if (user.userId == null) return
        MiddleAPIManager.getInstance().getAsyncTranscodeStatus(user.pstSgid, objectKey
                , { taskStatus, transcodeUrl, progress ->
            if (taskStatus == AsyncTranscodeStatus.ATS_PROCESSING.name) {
                val p = RecordTransferProgress(progress, remoteId)
                ArrayList(decodeCallbacks).forEach {
                    it.onResult(p)
                }
                // Poll again after 1 s through handler message 3, with remoteId in both int arguments and
                // objectKey as the payload.
                handler.sendMessageDelayed(handler.obtainMessage(3, remoteId, remoteId, objectKey), 1000L)
            } else if (taskStatus == AsyncTranscodeStatus.ATS_SUCCEEDED.name) {
                val transcode = UserManager.getInstance().getTranscodeObject()
                val result = JsonUtils.removeJsonItem("${user.userId}_$remoteId", transcode)
                UserManager.getInstance().setTranscodeObject(result)
                sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), remoteId, FrontStatus.Processed)
                // Progress stops at 0.99f, not 1f, because the transcoded mp3 is downloaded next;
                // that download uses the tag "remoteId#mp3" and downloadListener.
                val p = RecordTransferProgress(0.99f, remoteId)
                ArrayList(decodeCallbacks).forEach {
                    it.onResult(p)
                }
                val cacheKey = "$remoteId#mp3"
                downloadFile(transcodeUrl, cacheKey
                        , TranslatePenFiles.getAudioFile(App.getInstance()?.getUserId(), remoteId), downloadListener)
                uploadDecodeQueue.notifyNext()
            } else if (taskStatus == AsyncTranscodeStatus.ATS_UNDEFINED.name) {
                logDebug("slj AsyncTranscodeStatus.ATS_UNDEFINED $remoteId, $objectKey")
            } else if (taskStatus == AsyncTranscodeStatus.ATS_FAILED.name) {
                val transcode = UserManager.getInstance().getTranscodeObject()
                val result = JsonUtils.removeJsonItem("${user.userId}_$remoteId", transcode)
                UserManager.getInstance().setTranscodeObject(result)
                // A failed transcode stores front status Error, while a failed request below
                // stores Fail.
                sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), remoteId, FrontStatus.Error)
                val msg = ErrorItem("fail", remoteId)
                ArrayList(decodeCallbacks).forEach {
                    it.onError(msg)
                }
                uploadDecodeQueue.notifyNext()
            }
        }, {
            val transcode = UserManager.getInstance().getTranscodeObject()
            val result = JsonUtils.removeJsonItem("${user.userId}_$remoteId", transcode)
            UserManager.getInstance().setTranscodeObject(result)
            logDebug("slj delete $transcode, $result")
            sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), remoteId, FrontStatus.Fail)
            val msg = ErrorItem(it, remoteId)
            ArrayList(decodeCallbacks).forEach {
                it.onError(msg)
            }
            uploadDecodeQueue.notifyNext()
        })
    }

    /**
     * Session ids in speed-up progress; this same list is posted to idsLiveData.
     */
    private val speedUpProgressList = ArrayList<Int>()

    /**
     * Session ids removed by speedUpRecord and removeFromSpeedUpLists; this same list is posted to
     * downloadIdsLiveData.
     */
    private val highSpeedShowList = ArrayList<Int>()

    internal val idsLiveData = MutableLiveData<List<Int>>()

    internal val downloadIdsLiveData = MutableLiveData<List<Int>>()

    /**
     * Rebuilds the stored emphases of a record. Each key sentence is grouped under its AI mark id,
     * or under its non-speech sound id when there is no mark id, and AI marks without key
     * sentences get an empty entry. Callers pass the record version as sessionId. For non-Chinese
     * records onDone runs at once; a missing user or record, or a failed request, never calls it.
     */
    private fun fetchRecordEmphasis(recordId: String, sessionId: String, onDone: () -> Unit) {
        val user = userDao.getLoginUser() ?: return
        val userId = user.userId ?: return
        val record = recordDao.getRecordById(userId, recordId) ?: return
        if (LanguageManager.isNotChinese(record.transferLanguage)) {
            onDone()
            return
        }
        MiddleAPIManager.getInstance().getRecordEmphasis(user.pstSgid, recordId, sessionId, { aiMarks, emphasis ->
            logDebug(this, "getRecordEmphasis success $aiMarks, $emphasis")
            // Existing emphases are deleted when the reply arrives, before the new list is built
            // and inserted.
            emphasisDao.deleteEmphases(recordId)

            // 构建临时 Emphasis list
            val aiMarkMap = SparseArray<AIMark>()
            val aiMarkId = ArrayList<Int>()
            for (mark in aiMarks) {
                aiMarkMap.put(mark.id, mark)
            }
            val emphasisList = ArrayList<Emphasis>()
            val emphasisMap = SparseArray<Emphasis>()

            for (keySentence in emphasis.keySentences) {
                val markId = keySentence.aiMarkId ?: keySentence.nonSpeechSoundId
                if (markId == null) continue

                aiMarkId.add(markId)
                // A later key sentence under the same mark merges into the first. Mark 5 with
                // sentence ids [9, 4] and then [2] ends with "[2,4,9]" and start 2.
                val emphasis = emphasisMap.get(markId)
                if (emphasis == null) {
                    if (keySentence.sentenceIds.size > 1) {
                        keySentence.sentenceIds.sortWith(compareBy { it })
                    }
                    emphasisMap.put(markId, Emphasis(recordId, markId,
                        aiMarkMap.get(markId)?.pointTime,
                        Gson().toJson(keySentence.sentenceIds),keySentence.sentenceIds[0]))
                } else {
                    val type = object : TypeToken<ArrayList<Int>>() {}.type
                    var sentenceList = Gson().fromJson<ArrayList<Int>>(emphasis.sentenceIds, type)
                    sentenceList.addAll(keySentence.sentenceIds)
                    if (sentenceList.size > 1) {
                        sentenceList.sortWith(compareBy { it })
                    }
                    emphasis.sentenceIds = Gson().toJson(sentenceList)
                    emphasis.start = sentenceList[0] // already sorted
                }
            }
            // 添加没有关键词的aiMark
            for (i in 0 until aiMarkMap.size()) {
                val markId = aiMarkMap.valueAt(i).id
                // AI marks that no key sentence referred to still get an Emphasis, with "[]" and
                // start 0.
                if (!aiMarkId.contains(markId)) {
                    emphasisMap.put(markId, Emphasis(recordId, markId, aiMarkMap.get(markId)?.pointTime,
                        "[]",0))
                }
            }

            // 构建结果集
            for (i in 0 until emphasisMap.size()) {
                emphasisList.add(emphasisMap.valueAt(i))
            }
            emphasisDao.insertEmphases(emphasisList)
            onDone()

        }, { error ->
            logDebug(this, "getRecordEmphasis fail $error")
        })
    }

    /**
     * Runs two independent requests: the remaining speed-up count sets uploadState, and
     * TransferStatusCallback handles the transfer status of recordIds. Nothing runs without a
     * logged-in user.
     */
    fun speedUpTransferDays(recordIds: ArrayList<String>) {
        val user = userDao.getLoginUser()
        user?.userId ?: return

        MiddleAPIManager.getInstance().getTrySpeedUpTimesRemaining({
            logDebug(this,"TrySpeedUpTimesTransferDaysRemaining sucess = $it")
            uploadState = it
        }, {
            uploadState = 3
            logDebug(this,"TrySpeedUpTimesTransferDaysRemaining fail = $it")
        })
        MiddleAPIManager.getInstance().getTransferStatus(recordIds, TransferStatusCallback(this, user), { })
    }

    /**
     * remove on these Int lists removes the value, not an index, because Kotlin keeps removeAt
     * separate.
     */
    fun removeFromSpeedUpLists(recordId: Int) {
        if (highSpeedShowList.contains(recordId)) {
            highSpeedShowList.remove(recordId)
            downloadIdsLiveData.postValue(highSpeedShowList)
            logDebug(this,"highSpeedShowList = $highSpeedShowList")
        }
        if (speedUpProgressList.contains(recordId)) {
            speedUpProgressList.remove(recordId)
            idsLiveData.postValue(speedUpProgressList)
            logDebug(this,"speedUpProgressList = $speedUpProgressList")
        }
    }

    /**
     * 清空待传输列表（仅清理队列，不触发网络请求）。
     */
    fun clearTransferSpeedList() {
        speedUpProgressList.clear()
        idsLiveData.postValue(speedUpProgressList)
        logDebug(this, "not net clearTransferSpeedList")
    }

    /**
     * Works on a new thread. An empty recordId is looked up from remoteId, and if it is still
     * empty nothing is sent. Known result codes post a message; then uploadState takes limitValue,
     * remoteId leaves highSpeedShowList and the record's transfer status is checked again.
     */
    fun speedUpRecord(remoteId: Int, recordId: String) {
        thread {
            var finalRecordId = recordId
            if (finalRecordId.isEmpty()) {
                val record = recordDao.getRecord(App.getInstance()?.userId, remoteId)
                finalRecordId = record?.recordId ?: ""
            }
            if (finalRecordId.isEmpty()) return@thread
            MiddleAPIManager.getInstance().trySpeedUpTransfer(finalRecordId, { code, limitValue ->
                when (code) {
                    "FreeTrySpeedUpTimesUsedOut" -> {
                        statusMessage.postValue(TimeUtils.getString(R.string.limit_try_speedup_today))
                    }
                    "FreeTrySpeedUpRepeat" -> {
                        statusMessage.postValue(TimeUtils.getString(R.string.this_is_speedup_now))
                    }
                    "FreeTrySpeedUpTransferOver" -> {
                        statusMessage.postValue(TimeUtils.getString(R.string.has_finished_not_speedup))
                    }
                }
                uploadState = limitValue
                highSpeedShowList.remove(remoteId)
                downloadIdsLiveData.postValue(highSpeedShowList)
                logDebug(this, "hightSpeedCount = ${uploadState}")
                // 立即刷新服务器状态，确认当前状态
                val checkIds = ArrayList<String>()
                checkIds.add(finalRecordId)
                speedUpTransferDays(checkIds)
            }, {
                // On failure the list is posted again unchanged.
                downloadIdsLiveData.postValue(highSpeedShowList)
            })
        }
    }

    private fun fetchRecordDetail(record: Record) {
        updateRecordLabels(record.remoteId, record.recordId, { }, { })
    }

    /**
     * Fetches record details, then downloads the waveform and the mp3. A "RECORD_NOT_EXIST" status
     * notifies translate callbacks and moves downloadQueue on. A failed request also moves the
     * queue on, resets cloud sync to Created and notifies translate callbacks.
     */
    fun fetchRecordAudio(recordId: String, audioQualityType: String = "", listener: DownloadTask = defaultListener) {
        MiddleAPIManager.getInstance().getRecordDetail(recordId, audioQualityType, {
            logDebug(this, "tus:getRecordDetail success it${it}.status")
            val record = recordDao.getRecordById(App.getInstance()?.userId, recordId) ?: return@getRecordDetail
            when (it.status.code) {
                "RECORD_NOT_EXIST" -> {//录音文件不存在
                    val errorItem = ErrorItem(it.status.code, record.remoteId)
                    ArrayList(translateCallbacks).forEach { l ->
                        l.onError(errorItem)
                    }
                    downloadQueue.notifyNext()
                    return@getRecordDetail
                }
            }
            // A non-empty collection id is stored and its images fetched; the !! needs a logged-in
            // user.
            if (it.collectionId?.isNotEmpty() == true) {
                recordDao.updateCollectionId(record.userId, record.remoteId, it.collectionId)
                fetchCollectionImages(
                    userDao.getLoginUser()!!.pstSgid,
                    record.userId!!, record.remoteId, it.collectionId!!
                )
            }
            // The waveform download has no listener, so only the mp3 listener advances
            // downloadQueue.
            downloadFile(it.waveform_url, "${record.remoteId}#wave", TranslatePenFiles.getWaveFile(App.getInstance()?.userId, record.remoteId), null)
            downloadFile(it.playback_url, "${record.remoteId}#mp3", TranslatePenFiles.getMp3File(App.getInstance()?.userId, record.remoteId), listener)
            // 下载降噪音频 URL
            if (it.denoisedAudioUrl.isNotEmpty()) {
                DenoiseManager.getInstance()
                    .downloadDenoisedAudio(record.remoteId, it.denoisedAudioUrl, true)
            }

        }, {
            downloadQueue.notifyNext()
            logDebug(this, "getRecordDetail fail msg:$it")
            val record = recordDao.getRecordById(App.getInstance()?.userId, recordId) ?: return@getRecordDetail
            val errorItem = ErrorItem(App.getApplication()!!.getString(R.string.net_error), record.remoteId)
            sessionDao.updateCloudSyncStatus(App.getInstance()?.userId, record.remoteId, CloudSyncStatus.Created)
            ArrayList(translateCallbacks).forEach {
                it.onError(errorItem)
            }
        })
    }

    /**
     * Memo audio comes from the memo record: the wave values are first written as a JSON wave
     * file, then the mp3 is downloaded with listener under the tag "remoteId#mp3". The !! throws
     * when no user is logged in.
     */
    fun loadMemoAudio(memoId: String, remoteId: Int, listener: DownloadTask = defaultListener) {
        MiddleAPIManager.getInstance().getMemoById(userDao.getLoginUser()!!.pstSgid, memoId,
            {
                logDebug(this, "getMemoAudio success data $it")
                // 若果获取memo数据成功，写入wavefile
                val waveFile = TranslatePenFiles.getWaveFile(App.getInstance()?.userId, remoteId)
                // Each wave value is converted to Double and truncated to Int, so 12.7 is stored
                // as 12.
                writeWaveJson(waveFile, LinkedList(it.memo.wave.map { value -> value.toDouble().toInt() }))
                downloadFile(it.memo_audio_url, "$remoteId#mp3", TranslatePenFiles.getMp3File(App.getInstance()?.userId, remoteId), listener)
            }, { msg ->
                downloadQueue.notifyNext()
                logDebug(this, "getMemoAudio fail msg:$msg")
            }
        )
    }

    internal val pendingIds = ArrayList<Int>()

    /**
     * Stores the origin transcript for speaker count index and passes its version info on; a
     * failure is only logged, and callback is not called.
     */
    private fun fetchRecordOriginTransfer(recordId: String, index: Int, callback: (ContentVersionInfo) -> Unit) {
        MiddleAPIManager.getInstance().getRecordOriginTransfer(recordId, index, { content ->
            logDebug("getRecordOriginTransferResult success it:$content")
            saveRecordContent(recordId, content)
            callback(content.versionInfo)
        }, { msg ->
            logDebug("getRecordOriginTransferResult fail msg:$msg")
        })
    }

    /**
     * Writes server content into the local tables. Sentences are sorted by end time and sound
     * infos by start time before anything is built. The record takes the content's version info,
     * sentences and outline rows replace the stored ones, the session title and character count
     * may change, and completion callbacks are told when notify is true. Null content or sentences
     * change nothing.
     */
    private fun saveRecordContent(recordId: String, content: RecordContent?, notify: Boolean = true) {
        if (content == null) {
            return
        }
        if (content.sentences == null) {
            return
        }

        val sents = content.sentences?: return
        if (sents.size > 1) {
            sents.sortWith(Comparator { o1, o2 ->
                PayErrorMessages.parseSecondsToMillis(o1!!.end).compareTo(PayErrorMessages.parseSecondsToMillis(o2!!.end))
            })
        }

        content.extra?.soundInfos?.apply {
            if (this.size > 1) {
                this.sortWith(Comparator { o1, o2 ->
                    PayErrorMessages.parseSecondsToMillis(o1.startTime).compareTo(
                            PayErrorMessages.parseSecondsToMillis(o2.startTime))
                })
            }
        }
        // Every write depends on a local record; without one nothing is stored.
        recordDao.getRecordById(App.getInstance()?.getUserId(), recordId)?.apply {
            this.version = content.versionInfo.version
            this.currentFormatVersion = content.versionInfo.currentFormatVersion
            this.createFormatVersion = content.versionInfo.createFormatVersion
            this.subVersion = content.versionInfo.subversion
            this.currentSpeaker = content.versionInfo.speakerCnt
            this.smooth = content.versionInfo.smooth
            this.updateTime = content.versionInfo.lastEditTime
            recordDao.updateRecord(this)
            val list = ArrayList<Sentence>()
            var title = ""

            val sounds = ArrayList<SoundInfo>()
            val soundInfoMap = SparseArray<SoundInfo>()
            var preSent: RecordContentSentence? = null
            var index = 0
            content.sentences?.forEach {
                // Positions come from the sorted order and become index; an empty speaker becomes
                // 0, and any other speaker must parse as Int.
                list.add(Sentence(this.deviceId, this.remoteId, 1,
                                PayErrorMessages.parseSecondsToMillis(it.start),
                                PayErrorMessages.parseSecondsToMillis(it.end),
                                it.text, "", null, App.getInstance()?.getUserId(), if (TextUtils.isEmpty(it.speaker)) 0 else it.speaker.toInt(), it.stop, index, Gson().toJson(it.multiResultWords), 0, sentenceId = it.id))
                // The title collects sentence texts while it is under 20 characters. "Hello
                // there," (12) followed by "how are you today" (17) gives a 29-character title,
                // and later sentences are not added.
                if (title.length < 20) {
                    title += it.text
                }
                // Each sound info is attached, once, to the sentence before the first sentence
                // whose end passes the sound's start. With sentence 1 ending at 3 s, sentence 2
                // ending at 8 s and a sound starting at 5 s, the sound goes to sentence 1. A sound
                // at 1 s matches sentence 1, which has no predecessor, so it also goes to sentence
                // 1.
                content.extra?.soundInfos?.forEach { info ->
                    if (PayErrorMessages.parseSecondsToMillis(it.end) > PayErrorMessages.parseSecondsToMillis(info.startTime)) {
                        if (soundInfoMap.get(info.id) == null) {
                            soundInfoMap.put(info.id, SoundInfo(this.recordId, info.id, preSent?.id ?: it.id, info.startTime, info.endTime, info.type.toString()))
                        }
                    }
                }
                index++
                preSent = it
            }

            for (i in 0 until soundInfoMap.size()) {
                sounds.add(soundInfoMap.valueAt(i))
            }
            // Tables are replaced only when there are new rows, so empty content keeps the old
            // rows.
            if (sounds.isNotEmpty()) {
                soundInfoDao.deleteSoundInfos(this.recordId)
                soundInfoDao.insertSoundInfos(sounds)
            }
            if (list.isNotEmpty()) {
                tagDao.removeBySessionId(App.getInstance()?.getUserId(), this.remoteId)
                tagDao.insertSentences(list)
            }
            val outlineItems = ArrayList<Outline>()
            val outlineSentences = ArrayList<OutlineSentence>()
            content.extra?.outline?.forEach {
                outlineItems.add(Outline(this@apply.userId, this@apply.deviceId, this@apply.remoteId, it.id, it.summary, Gson().toJson(it.labels)))
                it.sentences?.forEach { sent ->
                    outlineSentences.add(OutlineSentence(this@apply.userId, this@apply.deviceId, this@apply.remoteId, it.id, sent.id, PayErrorMessages.parseSecondsToMillis(sent.start), PayErrorMessages.parseSecondsToMillis(sent.end), sent.text, sent.stop, sent.speaker, sent.multiResultWords.toString()))
                }
            }

            if (outlineItems.isNotEmpty()) {
                configDao.deleteOutlines(this.userId, this.deviceId, this.remoteId)
                configDao.insertOutlines(outlineItems)
            }
            if (outlineSentences.isNotEmpty()) {
                outlineSentenceDao.deleteSentences(this.userId, this.deviceId, this.remoteId)
                outlineSentenceDao.insertSentences(outlineSentences)
            }

            // The session title is replaced by the collected text only while the session summary
            // is empty.
            sessionDao.getSessionByType(App.getInstance()?.getUserId(), this.remoteId)?.run {
                if (this.summary.isEmpty()) {
                    sessionDao.updateSessionTitle(App.getInstance()?.getUserId(), this@apply.remoteId, title)
                }
            }

            if (list.isNotEmpty()) {
                updateCharCount(list, this.remoteId)
            }

            if (notify) {
                val listeners = ArrayList(this@RecordManager.completionCallbacks)
                listeners.forEach {
                    it.onComplete()
                }
            }
        }
    }

    /** getRecordById for the stored record of session remoteId. */
    fun getRecordById(remoteId: Int, success: (RecordInfo) -> Unit, fail: (String) -> Unit) {
        // The record is found among the user's stored records by remoteId; if there is none, fail
        // gets "RECORD_NOT_EXIST" and no request is made.
        val record = recordDao.getRecordsBySession(App.getInstance()?.userId).firstOrNull { it.remoteId == remoteId } ?: return fail("RECORD_NOT_EXIST")
        getRecordById(record.recordId, success, fail)
    }

    fun getRecordById(recordId: String, success: (RecordInfo) -> Unit, fail: (String) -> Unit) {
        MiddleAPIManager.getInstance().getRecordById(recordId, { status, info ->
            logDebug("getRecordById success status:$status, recordInfo:" + info)
            // A record in the trash counts as missing.
            if (info != null && info.inTrash == 1) {
                fail.invoke("RECORD_NOT_EXIST")
                return@getRecordById
            }
            // A null info or a "RECORD_NOT_EXIST" status passes the status code to fail.
            if (info != null && status.code != "RECORD_NOT_EXIST") {
                success.invoke(info)
            } else {
                fail(status.code)
            }
        }, {
            logDebug("getRecordById fail $it")
            fail(it)
        })
    }

    /**
     * The character count is the sum of the sentence text lengths, so "abc" and "de" give 5. It is
     * stored under the user id from UserManager.
     */
    private fun updateCharCount(list: List<Sentence>, remoteId: Int) {
        var count: Int = 0
        list.forEach {
            count += it.content.length
        }
        sessionDao.updateCharCount(UserManager.getInstance().getUserId(), remoteId, count)
    }

    /**
     * Builds the extra info sent with createRecord and updateNewExtraInfo. When the local record
     * already has extra info, hideSilence and the denoise fields are carried over from it. The
     * record's switches are converted too: soundInfoSwitch and smartPlaySwitch are true at 1, and
     * outlineSwitch is true at 0. Otherwise only type, address, remoteId, model and serial are
     * set.
     */
    fun buildExtraInfo(session: Session): NewExtraInfo {
        val record = recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
        // Sessions carrying this serial number are treated as imported audio
        if( session.sn == "0000000000000001")
        {
            // The type change is made on the session object passed in and is not written to the
            // database here.
            session.type = SessionType.Import
        }

        val type = AudioType.fromSessionType(session.type)

        var address: Address? = null
        // The stored address is PoiJson text; an empty string leaves address null.
        if (session.address.isNotEmpty()) {
            val poiJson = Gson().fromJson(session.address, PoiJson::class.java)
            address = Address(latitude = poiJson.latitude, longitude = poiJson.longitude, address = poiJson.address, name = poiJson.name)
        }
        val info: NewExtraInfo
        if (record != null && record.newExtraInfo.isNotEmpty()) {
            val newExtraInfo = record.newExtraInfo
            val oldEi = Gson().fromJson(newExtraInfo, NewExtraInfo::class.java)
            val sn = session.sn ?: ""
            info = NewExtraInfo(type, address, session.remoteId.toString(), RecordModel.fromRecordType(session.recordType), sn, oldEi.hideSilence, record.soundInfoSwitch == 1, record.outlineSwitch == 0, oldEi.denoiseMode, oldEi.denoiseSwitch,
                    record.smartPlaySwitch == 1)
        } else {
            val sn = session.sn ?: ""
            info = NewExtraInfo(type, address, session.remoteId.toString(), RecordModel.fromRecordType(session.recordType), sn)
        }
        return info
    }

    /**
     * Resumable download saved into the file's folder under the file's name; id is the tag that
     * listeners split on '#'. A null task registers no listener.
     */
    fun downloadFile(url: String, id: String, file: File, task: DownloadTask?) {
        val getRequest = CloudClient.get<File>(url)
        DownloadManager2.createTask(id, getRequest)
                .folder(file.parentFile.absolutePath)
                .fileName(file.name)
                .save()
                .resumable(true)
                .taskMode(1).register(task).start()
    }

    /**
     * Stores image rows for the collection, then downloads each image under the tag
     * "deviceId#remoteId#image#imageId"; fetchRecordAudio passes record.userId as deviceId. A
     * failed start is logged and the remaining images continue; an empty collection stores
     * nothing.
     */
    private fun fetchCollectionImages(accountId: String, deviceId: String, remoteId: Int, collectionId: String) {
        MiddleAPIManager.getInstance().getCollectionImages(accountId, collectionId, {
            logDebug("getCollectionImages success ${it.size}")
            if (it.isEmpty()) {
                return@getCollectionImages
            }
            val list = ArrayList<com.evrovan.teemo.translatepen.room.Image>()
            it.forEach {
                list.add(com.evrovan.teemo.translatepen.room.Image(it.collectionId, it.imageId, it.theme.name, it.downloadUrl, it.location, PayErrorMessages.parseSecondsToMillis(it.markTime), it.clientCreatedTime, it.clientImageId, Gson().toJson(it.orcDetail), if (it.isOcr) 1 else 0, it.imageSize))
            }
            imageDao.insertImages(list)
            list.forEach {
                try {
                    downloadFile(it.downloadUrl, "$deviceId#${remoteId}#image#${it.imageId}", TranslatePenFiles.imageFile(deviceId, remoteId, it.imageId), downloadListener)
                } catch (e: Exception) {
                    logDebug("jdoe ${e.message}, $e")
                    e.printStackTrace()
                }
            }
        }, {
            logDebug("getCollectionImages fail $it")
        })
    }

    /**
     * syncMemos runs on its own thread, so success is called before the memos are stored, and
     * finish is called from syncMemos. A failed request calls neither.
     */
    fun fetchMemos(memoIds: String, success: (ArrayList<MemoDataInfos>) -> Unit, finish:() -> Unit) {
        MiddleAPIManager.getInstance().getBatchMemos(userDao.getLoginUser()!!.pstSgid, memoIds, {
            syncMemos(it, finish)
            success(it)
        }, { })
    }

    /**
     * Same shape as IntPair: toString of Task(7, 2) gives "7_2".
     */
    class Task(val first: Int, val second: Int) {
        companion object {}

        override fun toString(): String {
            return "${first}_$second"
        }
    }

    /**
     * Entries may be null. loadRecordList sends onStart and onCancel to this list, but syncRecords
     * sends onFinish to syncCallbacks instead.
     */
    val onSyncListeners: java.util.ArrayList<ServiceCallback?> = java.util.ArrayList()

    fun fetchUserInfo(success: (ImeUserInfoResponse) -> Unit, fail: (String) -> Unit) {
        // The request is started from a new thread, and the !! throws on that thread when no user
        // is logged in.
        thread {
            val instance = MiddleAPIManager.getInstance()
            val user = userDao.getLoginUser()!!
            instance.getImeUserInfo(user.pstSgid, {
                success(it)
            }, {
                fail(it)
            })
        }
    }

    fun fetchUserAuth(needSn: Boolean, success: (ImeUserAuthResponse) -> Unit, fail: (String) -> Unit) {
        thread {
            val instance = MiddleAPIManager.getInstance()
            val user = userDao.getLoginUser()!!
            instance.imeUserAuth(user.pstSgid, needSn, {
                success(it)
            }, {
                fail(it)
            })
        }
    }

    /**
     * Stores memos on a new thread. A memo whose id is unknown, or whose count appears among the
     * user's stored memo ids, is inserted; any other memo gets its title, content and edit time
     * updated. onDone runs after each memo, not once at the end, and never for an empty or null
     * list.
     */
    private fun syncMemos(memoDatas: java.util.ArrayList<MemoDataInfos>?, onDone:   () -> Unit) {
        thread {
            val existIds = arrayListOf<Int>()//数据库存在则修改，不存在则添加
            existIds.addAll(memoDao.findMemoIdsByUserId(App.getInstance()?.getUserId()!!))
            memoDatas?.forEach {

                var sessionId = 0
                try {
                    val extraInfo = Gson().fromJson(it?.extra_info, MemoExtraInfo::class.java)//可能会有空
                    // A sessionId of 0 is derived from memo_id: 1700000000123 is over the limit
                    // and becomes 1700000000, while 1700000000 is used as it is. A null extraInfo
                    // reaches the !!, which is caught, leaving sessionId 0.
                    sessionId = if (extraInfo?.sessionId == 0) {
                        if (extraInfo.memo_id > 10000000000)//超过10位的memo_id除以1000
                            (extraInfo.memo_id / 1000).toInt()
                        else
                            extraInfo.memo_id.toInt()
                    } else {
                        extraInfo?.sessionId!!
                    }
                }catch (t: Exception){

                }
                val memo = Memo(UserManager.getInstance().getUserId2(), it.memo_id, sessionId, it.title,  it.content, it.create_time,
                        it.last_edit_time, it.extra_info, it.tranfer_state, it.tranfer_error_info, it.language, it.duration)
                val memoId = memoDao.countMemosByMemoId(App.getInstance()?.getUserId()!!, it.memo_id)
                if(memoId == 0 || existIds.contains(memoId)){
                    existIds.add(memo.sessionId)
                    memoDao.insertMemo(memo)
                }else {
                    memoDao.updateMemoTitle(App.getInstance()?.getUserId()!!, memo.memoId, memo.title)
                    memoDao.updateMemoContent(App.getInstance()?.getUserId()!!, memo.memoId, memo.content)
                    memoDao.updateMemoLastEditTime(App.getInstance()?.getUserId()!!, memo.memoId, memo.lastEditTime)
                }
                onDone()
            }
        }
    }

    /**
     * Turns memos into Memo-type Session rows, saves them with saveSessions and returns them.
     * sessionId follows the same rule as in syncMemos, and createdAt is sessionId times 1000.
     */
    fun convertMemosToSessions(memoDatas: java.util.ArrayList<MemoDataInfos>): java.util.ArrayList<Session> {

        val result = arrayListOf<Session>()
        memoDatas.forEach {
            var sessionId = 0
            var sn = ""
            try {
                val extraInfo = Gson().fromJson(it?.extra_info, MemoExtraInfo::class.java)//可能会有空
                sessionId = if (extraInfo?.sessionId == 0) {
                    if (extraInfo.memo_id > 10000000000)//超过10位的memo_id除以1000
                        (extraInfo.memo_id / 1000).toInt()
                    else
                        extraInfo.memo_id.toInt()
                } else {
                    extraInfo?.sessionId!!
                }
                // sn is taken from the parsed extra info; any exception sets the fixed serial
                // instead.
                sn = extraInfo.sn
            }catch (t: Exception){
                sn = "1111111111111111"
            }
            var duration = 0
            try {
                // A duration like "12.5s" becomes 12500 ms; text that does not parse leaves 0.
                duration = (it.duration.replace("s", "").toFloat() * 1000).toInt()
            }catch (e: Exception){
                e.printStackTrace()
            }

            result.add(Session("1111",
                    sessionId, sn, SessionType.Memo,
                    it.title, it.content,
                    sessionId.toLong() * 1000,
                    SyncStatus.Synchronized, FrontStatus.Processed, RecognizeStatus.Recognized, 0, null,
                    duration, 0, 0, "", 0,
                    null, App.getInstance()?.getUserId(), "","", "", 0,
                    PayErrorMessages.parseLiteralTime(it.last_edit_time),
                    0, recordType = RecordType.Memo, transferStatus = TransferStatus.Transferred, storageStatus = StorageStatus.Temp))
        }
        saveSessions(result)

        return result
    }

    fun saveSessions(sessions: java.util.ArrayList<Session>) {
        // A session unknown locally is inserted. A known one has its title, summary, time,
        // statuses, duration, sync status and front status rewritten, and session.duration!!
        // throws when the duration is null.
        sessions.forEach { session ->
            val query = sessionDao.getSessionByType(App.getInstance()?.getUserId(), session.remoteId)

            if (query == null) {
                sessionDao.insertSession(session)
            } else {
                sessionDao.updateSessionOwner(App.getInstance()?.getUserId()!!, session.remoteId, session.title)
                sessionDao.updateSessionTitle(App.getInstance()?.getUserId()!!, session.remoteId, session.summary)
                sessionDao.updateSessionTime(App.getInstance()?.getUserId()!!, session.remoteId, session.updatedAt)
                sessionDao.updateTransferAndStorageStatus(App.getInstance()?.getUserId()!!, session.remoteId, session.transferStatus, session.storageStatus)
                sessionDao.setSessionLevel(App.getInstance()?.getUserId()!!, session.remoteId, session.duration!!)
                sessionDao.updateSyncStatus(App.getInstance()?.getUserId()!!, session.remoteId, session.syncStatus)
                sessionDao.updateFrontStatus(App.getInstance()?.getUserId()!!, session.remoteId, session.frontStatus)
            }
        }
    }

    /**
     * Starts a sync: onSyncListeners get onStart, the record list is fetched, and the
     * interpretation list is appended before syncRecords. A failed interpretation request still
     * syncs the record list; a failed record-list request only sends onCancel.
     */
    fun loadRecordList() {
        for (i in ArrayList(onSyncListeners)) {
            i?.onStart()
        }
        MiddleAPIManager.getInstance().getRecordList(0, { list ->
            logDebug(this, "getRecordList success list: $list")
            APIManager.getInstance().getInterpretationList({
                    list.addAll(convertInterpretations(it))
                syncRecords(list)
            }, { _, _ ->
                syncRecords(list)
            })
        }, { msg ->
            logDebug(this, "getRecordList fail msg: $msg")
            for (i in ArrayList(onSyncListeners)) {
                i?.onCancel()
            }
        })

    }

    private fun convertInterpretations(list: List<RemoteInterpretationData>): List<RecordInfo> {
        val result = ArrayList<RecordInfo>()

        list.forEach {
            // metadata is JSON for MetaData, and its address field is itself PoiJson text that is
            // parsed again below.
            val metaData = Gson().fromJson(it.metadata, MetaData::class.java)
            val extraInfo = Gson().toJson(ExtraInfo(it.sessionId.toString(), metaData.address, it.summary, false, 0, false, it.sn ?: "", SessionType.Simultaneous,   RecordType.getCode(RecordType.Common)))
            val address = Gson().fromJson(metaData.address, PoiJson::class.java)

            val newExtraInfo = NewExtraInfo(AudioType.fromSessionType(SessionType.Simultaneous), Address(latitude = address.latitude,
                    longitude = address.longitude, address = address.address, name = address.name), it.sessionId.toString(), RecordModel.fromRecordType(RecordType.Common), it.sn ?: "")

            // Each interpretation becomes a decoded, member-storage, finished RecordInfo with the
            // id "SIMULTANEOUS-<sessionId>-<id>", so session 7 and id 3 give "SIMULTANEOUS-7-3".
            result.add(RecordInfo("SIMULTANEOUS-" + it.sessionId + "-" + it.id, metaData.title, "1", "RDS_DECODED",
                     0,  PayErrorMessages.formatSeconds(it.duration), PayErrorMessages.formatDateString(it.updatedAt), PayErrorMessages.formatDateString(it.updatedAt), "",
                    "RST_MEMBER", extraInfo,
                    "RTS_TRANSFER_FINISHED", 0, 0, it.language, "", "RET_UNDEFINED",   PayErrorMessages.formatDateString(it.createdAt),
                    "", "", 0, it.summary, "1,2,3,4",
                    "讲话人1,讲话人2,讲话人3,讲话人4", null, null, newExtraInfo, false, false, null))
        }
        logDebug(this, "InterpretationData : $result")
        return result
    }

    private val taskMap = HashMap<Int, SaveTimeInfo>()

    /**
     * Reconciles the server record list with local sessions and records. It filters deleted
     * records, inserts missing Record rows, creates sessions for new server records and updates
     * existing sessions field by field. It then rewrites changed records and schedules decode and
     * transfer polls.
     */
    private fun syncRecords(list: ArrayList<RecordInfo>) {
        var startTime: Int
        var tempId: Int
        var tempItem: RecordInfo
        var tempSession: Session?
        var tempRecord: Record?
        val mDatas = ArrayList<Int>()
        val delRecordJob = ArrayList<Session>()
        // Removed or Deleted sessions are collected for server deletion, and Shorthand session ids
        // are kept to find ones missing on the server. startTime becomes the smallest remoteId
        // among the other sessions that are not on device "0000".
        with(contentDao) {
            val allData = contentDao.getAllSession(App.getInstance()?.userId)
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
        var thresholdAssitant: Int = Int.MAX_VALUE
        if (startTime == Int.MAX_VALUE) {
            // No usable local session: create at most 20 new sessions
            startTime = 0
            thresholdAssitant = 20
        }
        var count = 0
        val currentList = ArrayList<String>()
        val decodeList = ArrayList<Record>()
        // filterDeletedRecords also handles local sessions the server lacks and starts the server
        // delete; its result is ordered newest session id first.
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
            var tempSn = "1111111111111111"
            if (tempExtraInfo != null && !TextUtils.isEmpty(tempExtraInfo.sn)) {
                tempSn = tempExtraInfo.sn ?: ""
            }
            // The device id is the last four characters of a serial longer than 4, so
            // "ABCD12345678" gives "5678"; otherwise the fixed value is kept.
            var tempDeviceId = "1111"
            if (tempExtraInfo != null && !TextUtils.isEmpty(tempExtraInfo.sn) && tempExtraInfo.sn!!.length > 4) {
                tempDeviceId = tempExtraInfo.sn!!.substring(tempExtraInfo.sn!!.length - 4)
            }
            tempRecord = recordDao.getRecord(App.getInstance()!!.userId, tempId)
            tempSession = contentDao.getSession(App.getInstance()!!.userId, tempId)
            // A missing local record is inserted from the server data with editStatus 0 and empty
            // subversion and format versions.
            if (tempRecord == null) {
                tempRecord = Record(tempDeviceId, tempId, tempItem.recordId, "", tempItem.version,
                        tempItem.playAudioSize, tempItem.extraInfo, tempItem.inTrash,
                        tempItem.recommendedSpeakerCnt, tempItem.transferLanguage, tempItem.transferOrderId, tempItem.currentEditType,
                        tempItem.createTime, tempItem.uploadTime, tempItem.lastModifiedTime, tempItem.expiredTime, App.getInstance()?.userId, tempItem.supportedSpeakers,
                        tempItem.speakerNames, tempItem.title, 1, 0,
                        tempItem.transferState, tempItem.decodeState, tempItem.audioDuration, tempItem.storageType, 0, "",
                        "", "", if (tempExtraInfo?.outlineOff == true) 0 else 1,
                        if (tempExtraInfo?.applauseAndLaugh == true && LanguageManager.isChinese(tempItem.transferLanguage)) 1 else 0,
                        if (tempExtraInfo?.skipEmptyAudio == true) 1 else 0, tempExtraStr, tempItem.transferResultSummary, tempLabels,
                        if (tempItem.hasDenoisedAudio) 1 else 0,
                        if (tempItem.denosedSwichOn) 1 else 0, if (tempItem.thumbnails == null || tempItem.thumbnails!!.isEmpty()) {
                    ArrayList<String>()
                } else {
                    tempItem.thumbnails!!
                })

                // 存储本地用于判断是否有修改
                recordDao.insertRecord(tempRecord)
            }
            contentDao.updateRemoteInfo(App.getInstance()!!.userId, tempRecord.remoteId, tempRecord.smartPlaySwitch)
            // A trashed record removes its session, unless the session has localStatus 1; such a
            // session stays, with storage Create.
            if (tempItem.inTrash == 1) {
                if (tempSession != null) {
                    if (tempSession.localStatus == 1) {
                        tempSession.storageStatus = StorageStatus.Create
                        with(contentDao) {
                            updateTransferAndStorageStatus(App.getInstance()?.userId, tempSession!!.remoteId, tempSession!!.transferStatus, tempSession!!.storageStatus)
                        }
                    } else {
                        contentDao.deleteSession(tempSession)
                        recordDao.updateRecord(tempRecord)
                    }
                } else {
                    recordDao.updateRecord(tempRecord)
                }
            } else {
                // A session is created only for a server id above the oldest local id, only up to
                // thresholdAssitant sessions, and only when none exists yet. With an oldest local
                // id of 1000, server id 1200 gets a session and 900 does not; with no local
                // sessions, at most 20 are created.
                if (tempId > startTime && count < thresholdAssitant && tempSession == null) {
                    count++
                    val dur = PayErrorMessages.parseSecondsToMillis(tempItem.audioDuration)
                    val type = AudioType.toSessionType(tempExtraInfo?.recordType)
                    val title = tempItem.title
                    var summary = tempItem.transferResultSummary
                    summary = summary ?: ""
                    val newSession = Session(tempDeviceId, tempId, tempSn,
                            type, title, summary,
                            tempId.toLong(), SyncStatus.Synchronized, FrontStatus.Processed,
                            RecognizeStatus.Recognized, 0, null,
                            dur.toInt(), 0, 0, "", 0,
                            null, App.getInstance()?.userId, "", "",
                            if (tempExtraInfo?.address != null) Gson().toJson(tempExtraInfo.address) else "", 0, PayErrorMessages.parseLiteralTime(tempItem.lastModifiedTime), 0, 0,
                            0, 0, RecordType.fromModel(tempExtraInfo?.recordModel), "",
                            PayErrorMessages.parseLiteralTime(tempItem.expiredTime), StorageStatus.Create, TransferStatus.Create, CloudSyncStatus.Created, 0, 0, "",
                            0, DenoiseStatus.Create, "", 0, if (tempItem.thumbnails == null) {
                        ArrayList<String>()
                    } else {
                        tempItem.thumbnails!!.toMutableList()
                    })
                    // The server transfer state sets sync, transfer and recognize status together;
                    // an unknown state keeps the constructor values.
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

                    // The decode state maps to a front status; RDS_ERROR also marks the transfer
                    // Failed.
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
                    newSession.storageStatus = StorageStatus.fromStorageName(tempItem.storageType)
                    contentDao.insertSession(newSession)
                    tempSession = newSession
                }

                if (tempSession != null) {
                    var updateDb = false
                    // A zero duration is filled from the server audio duration.
                    if (tempSession.duration?.toInt() == 0) {
                        tempSession.duration = PayErrorMessages.parseSecondsToMillis(tempItem.audioDuration).toInt()
                        updateDb = true
                    }
                    // A server state that maps to Create never overwrites the local transfer
                    // status; reaching Transferred also removes the session from the speed-up
                    // lists.
                    if (TransferStatus.fromName(tempItem.transferState) != TransferStatus.Create && TransferStatus.fromName(tempItem.transferState) != tempSession.transferStatus) {
                        tempSession.transferStatus = TransferStatus.fromName(tempItem.transferState)
                        if (tempSession.transferStatus == TransferStatus.Transferred) {
                            removeFromSpeedUpLists(tempSession.remoteId)
                        }
                        updateDb = true
                    }

                    if (StorageStatus.fromStorageName(tempItem.storageType) != tempSession.storageStatus) {
                        tempSession.storageStatus = StorageStatus.fromStorageName(tempItem.storageType)
                        updateDb = true
                    }
                    if (FrontStatus.fromDecodeState(tempItem.decodeState) != tempSession.frontStatus) {
                        tempSession.frontStatus = FrontStatus.fromDecodeState(tempItem.decodeState)
                        updateDb = true
                    }

                    // After the loop, records still decoding get a transcode poll (message 3) and
                    // transferring ones get a transfer-status check (message 2).
                    if (tempItem.decodeState == RecordDecodeState.RDS_DECODING.name) {
                        decodeList.add(tempRecord)
                    }

                    if (tempItem.transferState == RecordTransferState.RTS_TRANSFERRING.name) {
                        currentList.add(tempItem.recordId)
                    }

                    if (tempItem.title != tempSession.title) {
                        // Bit 2 of editStatus keeps a locally edited title; bit 4 below does the
                        // same for the address.
                        if ((tempRecord.editStatus bitAnd 2) == 0) {
                            tempSession.title = tempItem.title
                            updateDb = true
                        }
                    }
                    // A changed expiry is set on the object but does not by itself set updateDb.
                    val temp2 = PayErrorMessages.parseLiteralTime(tempItem.expiredTime)
                    if (temp2 != tempSession.expiredTime) {
                        tempSession.expiredTime = temp2
                    }
                    val temp = PayErrorMessages.parseLiteralTime(tempItem.lastModifiedTime)
                    if (temp != tempSession.updatedAt) {
                        tempSession.updatedAt = temp
                        updateDb = true
                    }
                    if (!TextUtils.isEmpty(tempItem.transferResultSummary)) {
                        if (tempItem.transferResultSummary != tempSession.summary) {
                            tempSession.summary = tempItem.transferResultSummary
                            updateDb = true
                        }
                    }

                    // 地址优先本地
                    if (tempExtraInfo != null) {
                        if ((tempRecord.editStatus bitAnd 4) == 0) {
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
                    // The denoise switch follows the server only while no denoise job is running
                    // locally.
                    if ((tempSession.denoiseSwitch == 1) != tempItem.denosedSwichOn
                            && (tempSession.denoiseState != DenoiseStatus.Denoising && tempSession.denoiseState != DenoiseStatus.DenoisingSilent)) {
                        tempSession.denoiseSwitch = if (tempItem.denosedSwichOn) 1 else 0
                        updateDb = true
                    }
                    // Server thumbnails replace local ones only when at least one URL is shared:
                    // local [a, b] and server [b, c] give [b, c], while server [c, d] keeps [a,
                    // b]. An empty server list clears them.
                    if (tempItem.thumbnails == null || tempItem.thumbnails!!.isEmpty()) {
                        if (tempSession.thumbnail.isNotEmpty()) {
                            tempSession.thumbnail = ArrayList<String>()
                            updateDb = true
                        }
                    } else if (tempItem.thumbnails!!.intersect(tempSession.thumbnail).isNotEmpty()) {
                        tempSession.thumbnail = tempItem.thumbnails!!.toMutableList()
                        updateDb = true
                    }
                    // Simultaneous sessions are never written back here.
                    if (updateDb && tempSession.type != SessionType.Simultaneous) {
                        contentDao.updateSession(tempSession)
                    }

                }
                // The new record keeps the local object key, version, speaker, smooth, edit
                // status, subversion, format versions and collection id, and takes everything else
                // from the server. It is written only when it differs by equals.
                val newRecord = Record(tempDeviceId,
                        tempId, tempItem.recordId, tempRecord.objectKey, tempRecord.version,
                        tempItem.playAudioSize, tempItem.extraInfo, tempItem.inTrash,
                        tempItem.recommendedSpeakerCnt, tempItem.transferLanguage, tempItem.transferOrderId, tempItem.currentEditType, tempItem.createTime,
                        tempItem.uploadTime, tempItem.lastModifiedTime, tempItem.expiredTime, App.getInstance()?.userId, tempItem.supportedSpeakers,
                        tempItem.speakerNames, tempItem.title, tempRecord.currentSpeaker, tempRecord.smooth,
                        tempItem.transferState, tempItem.decodeState, tempItem.audioDuration, tempItem.storageType, tempRecord.editStatus,
                        tempRecord.subVersion, tempRecord.currentFormatVersion, tempRecord.createFormatVersion, if (tempExtraInfo?.outlineOff == true) 0 else 1,
                        if (tempExtraInfo?.applauseAndLaugh == true && LanguageManager.isChinese(tempItem.transferLanguage)) 1 else 0,
                        if (tempExtraInfo?.skipEmptyAudio == true) 1 else 0, tempExtraStr, tempItem.transferResultSummary, tempLabels,
                        if (tempItem.hasDenoisedAudio) 1 else 0,
                        if (tempItem.denosedSwichOn) 1 else 0, if (tempItem.thumbnails == null || tempItem.thumbnails!!.isEmpty()) {
                    ArrayList<String>()
                } else {
                    tempItem.thumbnails!!
                }, tempRecord.collectionId
                )

                if (newRecord != tempRecord) {
                    recordDao.updateRecord(newRecord)
                }
                contentDao.updateRemoteInfo(App.getInstance()!!.userId, newRecord.remoteId, newRecord.smartPlaySwitch)
            }
        }

        // Transcode polls carry remoteId in arg1 and the object key as obj, and RecognizeThread
        // passes both to handleTranscodeStatus.
        if (decodeList.isNotEmpty()) {
            logDebug("decodeList == $decodeList")
            for (item in decodeList) {
                if (!handler.hasMessages(3, item.remoteId)) {
                    val msg = handler.obtainMessage(3, item.remoteId, item.remoteId, item.objectKey)
                    handler.sendMessageDelayed(msg, 0)
                }
            }
        }

        if (currentList.isNotEmpty()) {
            logDebug("transferList == $currentList")
            if (!handler.hasMessages(2, currentList)) {
                handler.sendMessageDelayed(handler.obtainMessage(2, currentList), 0)
            }
        }
        // onFinish goes to syncCallbacks, the list behind addOnSyncListener, and not to
        // onSyncListeners.
        ArrayList(syncCallbacks).forEach {
            it?.onFinish()
        }
    }

    /**
     * Refreshes one session and its record from a single server RecordInfo. A Processed front
     * status is never overwritten, a decode error forces transfer Failed, and Music sessions
     * always end Processed. The session is written, and completion callbacks told, only when
     * something changed.
     */
    fun updateRecord(remoteId: Int, recordInfo: RecordInfo) {
        var sn = "1111"
        var deviceInfo = recordInfo.newExtraInfo
        // Same serial rule as in syncRecords: the last four characters of a serial longer than 4,
        // otherwise "1111".
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.sn) && deviceInfo.sn.length > 4) {
            sn = deviceInfo.sn.substring(deviceInfo.sn.length - 4)
        }

        val userId = App.instance!!.userId
        val record = recordDao.getRecord(userId, remoteId)
        if (record == null) {
            return
        }
        val session = sessionDao.getSessionByType(userId, remoteId)
        if (session == null) {
            return
        }

        var needUpdate = false
        val transferStatus = TransferStatus.fromName(recordInfo.transferState)
        // A server state that maps to Create leaves the local transfer status alone.
        if (transferStatus != TransferStatus.Create) {
            if (TransferStatus.fromName(recordInfo.transferState) != session.transferStatus) {
                session.transferStatus = TransferStatus.fromName(recordInfo.transferState)
                needUpdate = true
                // 转写完成, 删除准快传记录
                if (session.transferStatus == TransferStatus.Transferred) {
                    removeFromSpeedUpLists(session.remoteId)
                }
            }
        }
        if (StorageStatus.fromStorageName(recordInfo.storageType) != session.storageStatus) {
            session.storageStatus = StorageStatus.fromStorageName(recordInfo.storageType)
            needUpdate = true
        }
        // A Processed session keeps its front status even when the server's decode state maps to
        // something else.
        if (FrontStatus.fromDecodeState(recordInfo.decodeState) != session.frontStatus) {
            //已处理的前端状态不再被覆盖
            if (session.frontStatus != FrontStatus.Processed) {
                session.frontStatus = FrontStatus.fromDecodeState(recordInfo.decodeState)
                needUpdate = true
            }
        }
        // RDS_ERROR marks the transfer Failed even when transferState set a different status just
        // above.
        if (recordInfo.decodeState == RecordDecodeState.RDS_ERROR.name) {
            session.transferStatus = TransferStatus.Failed
            needUpdate = true
        }
        if (recordInfo.title != session.title) {
            session.title = recordInfo.title
            needUpdate = true
        }
        val expiredTime = PayErrorMessages.parseLiteralTime(recordInfo.expiredTime)
        if (expiredTime != session.expiredTime) {
            session.expiredTime = expiredTime
            needUpdate = true
        }

        val updatedAt = PayErrorMessages.parseLiteralTime(recordInfo.lastModifiedTime)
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

        // The address follows the server only while bit 4 of editStatus is clear.
        if (deviceInfo != null && (record.editStatus bitAnd 4) == 0) {// 没有手动改过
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
        // Until the transfer is finished, outlineOff is forced on in the extra info and the labels
        // are sent again after the session update.
        if (deviceInfo != null && TransferStatus.fromName(recordInfo.transferState) != TransferStatus.Transferred) { //转写状态不是已完成
            deviceInfo.outlineOff = true
            shouldUpdateLabel = true
        }

        var extraInfo = ""
        if (deviceInfo != null) {
            extraInfo = Gson().toJson(deviceInfo)
        }
        logDebug(this, "denoise : " + session.denoiseSwitch + " - " + recordInfo.denosedSwichOn + " - " + session.denoiseState)
        // The denoise switch is synced only while no denoise job is running.
        val denoiseSwitch = session.denoiseSwitch == 1
        if (denoiseSwitch != recordInfo.denosedSwichOn && session.denoiseState != DenoiseStatus.Denoising
                && session.denoiseState != DenoiseStatus.DenoisingSilent) { //降噪处理中不改开关
            session.denoiseSwitch = if (recordInfo.denosedSwichOn) 1 else 0
            needUpdate = true
        }

        // The new row keeps the local object key, version, speaker, smooth, edit status,
        // subversion, format versions and collection id. Its outline switch is 0 when outlineOff
        // is set, and its applause switch needs a Chinese transfer language.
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
        // The record is written only when it differs from the stored row by equals; the smart-play
        // switch is pushed to the session in any case.
        if (newer != record) {
            recordDao.updateRecord(newer)
        }
        sessionDao.updateRemoteInfo(userId, newer.remoteId, newer.smartPlaySwitch)

        // 音乐类型无需前端处理
        if (session.recordType == RecordType.Music) {
            session.frontStatus = FrontStatus.Processed
            needUpdate = true
        }

        if (needUpdate) {
            sessionDao.updateSession(session)
            ArrayList(completionCallbacks).forEach {
                it.onComplete()
            }
        }
        // Labels are sent again when applause tagging is on for a non-Chinese record, or when
        // outlineOff was forced above.
        if ((deviceInfo != null && deviceInfo.applauseAndLaugh && LanguageManager.isNotChinese(record.transferLanguage)) || shouldUpdateLabel) { //非中文时移除掌声和笑声标签
            updateRecordLabels(session.remoteId, record.recordId, {}, {})
        }
        if (recordInfo.hasDenoisedAudio && !hasDenoiseFile(session) && session.localStatus == 1) {//服务端有降噪音频，本地没有
            DenoiseManager.getInstance().fetchDenoisedAudioUrl(session.remoteId, record.recordId) //服务器取降噪音频
        }
        if (hasDenoiseFile(session) && !recordInfo.hasDenoisedAudio) {//本地有降噪音频，服务端没有
            DenoiseManager.getInstance().enqueueNoiseReducedUpload(session.remoteId) //上传本地降噪音频
        }
    }

    /**
     * Maps server records to local session ids and drops those belonging to locally deleted
     * sessions, then sorts newest first. It also removes or demotes local Shorthand sessions the
     * server no longer has and asks the server to delete the pending ones.
     */
    private fun filterDeletedRecords(recordArray: ArrayList<RecordInfo>, needSynchronizedArray: ArrayList<Int>, deleteArray: ArrayList<Session>): ArrayList<RecordInfoLocal> {
        val result = ArrayList<RecordInfoLocal>()
        logDebug(this, "deleteArray = " + deleteArray)
        val deleteSessionIds = deleteArray.map {
            it.remoteId
        }
        for (recordInfo: RecordInfo in recordArray) {
            var deviceInfo = recordInfo.newExtraInfo
            var sessionId = 0
            // An empty memoId derives the session id from the create time divided by 1000, so
            // 1700000000000 gives 1700000000. A null extra info goes to the else branch and ends
            // in the same formula.
            if (deviceInfo != null && TextUtils.isEmpty(deviceInfo.memoId)) {
                sessionId = (PayErrorMessages.parseLiteralTime(recordInfo.createTime) / 1000).toInt()
            } else {
                try {
                    sessionId = deviceInfo?.memoId?.toInt() ?: (PayErrorMessages.parseLiteralTime(recordInfo.createTime) / 1000).toInt()
                } catch (e: Exception) {
                    // A memoId that is not a plain number but contains '_' uses its first part, so
                    // "1700000000_2" gives 1700000000; otherwise sessionId stays 0.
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
                if (localRecord?.recordId == recordInfo.recordId) {// 判断删除的recordId
                    logDebug(this, "deleteRecordId = " + localRecord?.recordId + " - " + recordInfo.recordId)
                    continue
                }
            }
            result += record
        }

        if (result.size > 1) {
            result.sortWith(RecordSortComparator())
        }
        // 本地有但是web没有，处理本地数据
        val remoteSessionIds = result.map {
            it.sessionId
        }
        // What is left are Shorthand sessions the server does not list. They are deleted together
        // with their records, unless localStatus is 1, which keeps them with storage Create.
        needSynchronizedArray.removeAll(remoteSessionIds)
        logDebug(this, "record session has but web not has " + needSynchronizedArray)
        needSynchronizedArray.forEach { remoteId ->
            val session = sessionDao.getSessionByType(App.instance!!.userId, remoteId)
            session?.let {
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
        // The server delete runs on its own thread, so this method returns before the local rows
        // of deleted sessions are removed in its success callback.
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

    /**
     * Rebuilds Session rows from local Record rows on a new thread. The session count, or
     * Int.MAX_VALUE when it is 0 or null, is the first filter argument. Without showDialog,
     * sessions pending delete are excluded and use up page slots: 5 pending leave 15, and 20 or
     * more load nothing.
     */
    fun fetchRecords(showDialog: Boolean) {
        thread {
            var time = contentDao.getSessionCount(App.mUser?.userId).let {
                if (it == null || it == 0) {
                    Integer.MAX_VALUE
                } else {
                    it
                }
            }
            logDebug("time = $time")
            var recordIds: ArrayList<Int> = arrayListOf()
            var pageSize = 20
            if (!showDialog) {
                val sessionsByDate = contentDao.getAllSession(App.mUser?.userId)
                val waitDeleteSessions = sessionsByDate.filter { session ->
                    session.syncStatus == SyncStatus.Remove || session.syncStatus == SyncStatus.Delete
                }
                val needDeleteSize = sessionsByDate.intersect(waitDeleteSessions).size
                recordIds.addAll(waitDeleteSessions.map { session ->
                    session.remoteId
                })
                if (needDeleteSize >= 20) {
                    return@thread
                } else {
                    pageSize = 20 - needDeleteSize
                }
            }
            var records = recordDao.getRecordsByFilter(time, pageSize, App.mUser?.userId, recordIds.toIntArray())
            if (records.isEmpty()) {
                if (showDialog) {
                    statusMessage.postValue(TimeUtils.getString(R.string.not_more))
                }
                return@thread
            }
            // The serial comes from the record's extra info, with the fixed default when it is
            // empty.
            records.forEach { record ->
                val extraInfo = if (!TextUtils.isEmpty(record.newExtraInfo)) Gson().fromJson(record.newExtraInfo, NewExtraInfo::class.java) else null

                val sn = if (extraInfo?.sn != null && extraInfo.sn!!.isNotEmpty()) extraInfo.sn else "1111111111111111"
                val audioDuration = parseDurationMs(record.audioDuration)
                var session = Session(
                        record.deviceId,
                        record.remoteId,
                        sn,
                        AudioType.toSessionType(extraInfo?.recordType),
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
                        PayErrorMessages.parseLiteralTime(record.updateTime),
                        0,
                        recordType = RecordType.fromModel(extraInfo?.recordModel),
                        expiredTime = PayErrorMessages.parseLiteralTime(record.expiredTime),
                        labels = record.labels,
                        thumbnail = record.thumbnail.toMutableList()
                )
                // Transfer and decode states map to statuses the same way as in syncRecords.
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
                    session.frontStatus = FrontStatus.Created
                    session.transferStatus = TransferStatus.Failed
                }

                session.storageStatus = StorageStatus.fromStorageName(record.storageType)
                contentDao.insertSession(session)
            }
            // The completion message is posted only when showDialog is set.
            if (showDialog) {
                statusMessage.postValue(TimeUtils.getString(R.string.loading_completed))
            }
        }
    }

    /**
     * Sends the new title only; the local session and record are not changed here.
     */
    fun updateRecordTitle(recordId: String, title: String, success: () -> Unit, fail: (String) -> Unit) {
        MiddleAPIManager.getInstance().updateRecordTitle(recordId, title, {
            logDebug("updateRecordTitle success $it")
            success()
        }, {
            logDebug("updateRecordTitle fail $it")
            fail(it)
        })
    }

    /**
     * Sends buildExtraInfo for the session from a new thread; without a local session nothing is
     * sent and no callback runs.
     */
    fun updateNewExtraInfo(remoteId: Int, recordId: String, success: () -> Unit, fail: (String) -> Unit) {
        thread {
            val session = contentDao.getSessionByType(App.mUser?.userId, remoteId)
            if (session != null) {
                val info = buildExtraInfo(session)
                MiddleAPIManager.getInstance().updateNewExtraInfo(recordId, info, {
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
     * Removes disfluencies. If a server version exists with the record's speaker count and this
     * smooth value, it is fetched. Otherwise every local sentence text is sent, replaced by
     * position with the returned text and has its word list cleared to "[]". The result is saved
     * locally and on the server before extra info is pushed and translate callbacks are told.
     */
    fun disfluencyDetection(record: Record, smooth: Int, languageCode: String, level: String = DetectionLevel.HEAVY.name) {
        MiddleAPIManager.getInstance().getEditResultVersionInfo(record.recordId, {
            val versionInfo = it.firstOrNull { info -> info.speakerCnt == record.currentSpeaker && info.smooth == smooth }
            if (versionInfo != null) {
                // a cached version for this speaker count and smooth setting already exists
                fetchEditResult(record.recordId, versionInfo.version, true, {}, {})
            } else {
                val content = ArrayList<String>()
                val sentences = sentenceDao.getSentencesBySession(App.mUser?.userId, record.remoteId)
                if (sentences != null) {
                    sentences.forEach { sentence ->
                        content.add(sentence.content)
                    }
                    MiddleAPIManager.getInstance().disfluencyDetection(content, languageCode, level, { values ->
                        for (index in values.indices) {
                            // Replacements go by position, so returned value 0 replaces sentence
                            // 0.
                            sentences[index].content = values[index]
                            sentences[index].multiResultWord = "[]"
                        }
                        sentenceDao.insertSentences(sentences)
                        record.smooth = smooth
                        recordDao.updateRecordStatus(App.mUser?.userId, record.remoteId, record.smooth)
                        // saveEditResult receives the speaker count and the new smooth value for
                        // the version info.
                        saveEditResult(record.remoteId, record.currentSpeaker, smooth, {
                            logDebug("disfluencyDetection saveEditResult success ")
                            if (contentDao.getSessionByType(App.mUser?.userId, record.remoteId) != null) {
                                updateNewExtraInfo(record.remoteId, record.recordId, {}, {})
                                for (listener in ArrayList(translateCallbacks)) {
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

    /**
     * Deletes one session's record on the server from a new thread and removes the local rows for
     * recordIndex on success; without a local record the request is sent with an empty list.
     */
    fun deleteRecordById(recordIndex: Int, success: (String) -> Unit
                                       , fail: (String) -> Unit) {
        thread {
            val list = arrayListOf<String>()

            val record = recordDao.getRecord(App.getInstance()!!.userId, recordIndex)
            if (null != record) {
                list.add(record.recordId)
            }
            MiddleAPIManager.getInstance().deleteRecords(list, {
                logDebug("deleteRecord success : $it")
                recordDao.deleteRecordsByType(recordIndex)
                success(it)
            }, {
                logDebug("deleteRecord fail : $it")
                fail(it)
            })
        }
    }

    /**
     * Deletes the memo on the server from a new thread; no local rows change.
     */
    public fun deleteMemo(memoId: String, success: (String) -> Unit
                    , fail: (String) -> Unit) {
        thread {
            MiddleAPIManager.getInstance().deleteMemo(memoId, {
                logDebug("deleteMemo success : $it")
                success(it)
            }, {
                logDebug("deleteMemo fail : $it")
                fail(it)
            })
        }
    }

    /**
     * Collects the server ids of the sessions' local records, skipping sessions without one, and
     * deletes them on the server from a new thread; local rows are not touched here.
     */
    fun deleteRecords(sessionList: ArrayList<Session>
                      , success: (String) -> Unit, fail: (String) -> Unit) {
        thread {

            val list = arrayListOf<String>()
            sessionList.forEach {
                val record = recordDao.getRecord(App.getInstance()!!.userId, it.remoteId)
                if (null != record) {
                    list.add(record.recordId)
                }
            }
            MiddleAPIManager.getInstance().deleteRecords(list, {
                logDebug("deleteRecords sucess : $it")
                success(it)
            }, {
                logDebug("deleteRecords fail : $it")
                fail(it)
            })

        }
    }

    /**
     * Runs ConnectedDeviceCheck on a new thread; it reports through success.
     */
    fun checkDeviceState(success: (Boolean) -> Unit) {
        thread {
            ConnectedDeviceCheck(success).invoke()
        }
    }

    /**
     * Uploads a memo's audio to a memo upload URL from a new thread. When the upload finishes, the
     * memo is created through uploadSessionAudio with that same URL. A null file or a failed URL
     * request does nothing, and the tag is the file path followed by the current time in
     * milliseconds.
     */
    fun uploadMemo(file: File?, session: Session) {
        thread {
            file?.also {
                MiddleAPIManager.getInstance().getMemoUploadUrl({ it ->
                    uploadFile(it, file.absolutePath + Date().time, file, object : ProgressListener<String>("UploadMemoListener") {

                        override fun onStart(progress: Progress) {
                            logDebug("uploadMemoListener onStart progress =")
                        }

                        override fun onProgress(progress: Progress) {
                            logDebug("uploadMemoListener onProgress progress = ")
                        }

                        override fun onError(progress: Progress) {
                            logDebug("uploadMemoListener onError progress = ")
                        }

                        override fun onFinish(t: String, progress: Progress) {
                            logDebug("uploadMemoListener onFinish t =  ,  progress =")
                            uploadSessionAudio(it, session)
                        }

                        override fun onRemove(progress: Progress) {
                            logDebug("uploadMemoListener progress progress = $progress")

                        }
                    })
                }, {})
            }
        }

    }

    /**
     * Creates the memo only once: a stored memo count or an id already marked in
     * ShorthandViewModel2 returns early, and the mark is set before the request.
     */
    fun uploadSessionAudio(uploadUrl: String, session: Session) {

        val localMemos = memoDao.countMemosByMemoId(App.getInstance()?.userId!!, session.remoteId.toString())
        if (localMemos != null || ShorthandViewModel2.containsId(session.remoteId)) {
            return
        }
        ShorthandViewModel2.addId(session.remoteId)
        MiddleAPIManager.getInstance().createMemo(uploadUrl, session, {
            // On an empty result the mark is cleared here so the session can be retried. On a
            // non-empty result it is left while waitForTransfer polls the memo.
            if (it.isEmpty()) {
                ShorthandViewModel2.removeId(session.remoteId)
            } else {
                waitForTransfer(it)
            }
        }, SessionRemoteIdAction(session))
    }

    // Polls the memo's transfer state every 500 ms, at most 29 times, until the transfer succeeded.
    /** A memo session's memo id is its remoteId as text (see uploadSessionAudio). */
    fun waitForTransfer(remoteId: Int) = waitForTransfer(remoteId.toString())

    /**
     * Blocks the calling thread with Thread.sleep for up to 29 × 500 ms = 14.5 s. The getMemo
     * callback sets isSuccess, and the loop stops once it holds "MTS_TRANSFER_SUCCEEDED".
     */
    fun waitForTransfer(recordId: String) {

        var tryCount = 30
        var memo: MemoDataInfos? = null
        var isSuccess = ""
        while ("MTS_TRANSFER_SUCCEEDED" != isSuccess && tryCount > 1) {
            MiddleAPIManager.getInstance().getMemo(recordId, { it ->
                memo = it
                isSuccess = it.tranfer_state
                if ("MTS_TRANSFER_SUCCEEDED" == isSuccess) {
                    val arrList = arrayListOf(it)
                    // The single succeeded memo is stored and turned into a session, and translate
                    // callbacks get that session's remoteId.
                    syncMemos(arrList, {
                        val sessions = convertMemosToSessions(arrList)
                        if (sessions.isNotEmpty()) {
                            val list = ArrayList(translateCallbacks)
                            list.forEach {
                                it.onRemoteIdReady(sessions[0].remoteId)
                            }
                        }
                    })
                }
            }, {
            })
            tryCount--
            Thread.sleep(500)
        }
    }

    /**
     * Rebuilds a RecordContent from local rows: sentences with their times formatted as seconds
     * and their multi-result words, outlines with their sentences and labels, and the record's
     * version info. Non-speech sounds and channel contents are sent empty. Returns null when there
     * are no sentences or no record.
     */
    internal fun buildRecordContent(sessionId: Int, contentVersion: Int, contentSubVersion: Int): RecordContent? {
        val localSentences = tagDao.getSentencesBySession(App.getInstance()?.userId, sessionId)
                ?: return null
        val record = recordDao.getRecord(App.getInstance()?.userId, sessionId) ?: return null
        var sentenceArr = arrayListOf<RecordContentSentence>()

        val contentVersionInfo = ContentVersionInfo(record.version, record.updateTime, contentVersion, contentSubVersion,
                currentFormatVersion = record.currentFormatVersion, createFormatVersion = record.createFormatVersion,
                subversion = record.subVersion)

        localSentences.forEach {
            val type = object : TypeToken<ArrayList<MultiResultWord>>() {}.type
            val words = Gson().fromJson<ArrayList<MultiResultWord>>(it.multiResultWord, type)
            // A null sentenceId is sent as 0, and the speaker is the tag value as text.
            val recordContentSentence = RecordContentSentence(it.sentenceId
                    ?: 0, PayErrorMessages.formatSeconds(it.startAt), PayErrorMessages.formatSeconds(it.endAt), it.content, it.stop, it.tag.toString(), words)

            sentenceArr.add(recordContentSentence)
        }

        val configArr = arrayListOf<OutlineItem>()
        val localConfigs = configDao.findOutlinesByDevice(record.userId, record.deviceId, sessionId)
        localConfigs?.forEach {
            val configSentenceArr = arrayListOf<RecordContentSentence>()
            val localConfigSentences = outlineSentenceDao.findSentencesPage(record.userId, record.deviceId, sessionId, it.outlineId)
            localConfigSentences?.forEach {
                val type = object : TypeToken<ArrayList<MultiResultWord>>() {}.type
                val words = Gson().fromJson<ArrayList<MultiResultWord>>(it.multiResultWords, type)
                val recordContentSentence = RecordContentSentence(it.sentenceId, PayErrorMessages.formatSeconds(it.start)
                        , PayErrorMessages.formatSeconds(it.end), it.text, it.stop, it.speaker, words)
                configSentenceArr.add(recordContentSentence)
            }
            val type = object : TypeToken<ArrayList<com.evrovan.teemo.translatepen.bean.Label>>() {}.type
            val labels = Gson().fromJson<ArrayList<com.evrovan.teemo.translatepen.bean.Label>>(it.labels, type)
            configArr.add(OutlineItem(it.outlineId, labels, it.summary, configSentenceArr))
        }

        val nonSpeechSoundInfos = arrayListOf<NonSpeechSoundInfo>()
        val contentExtra = ContentExtra(nonSpeechSoundInfos, configArr, null)
        val channelContentArr = arrayListOf<ChannelContent>()
        return RecordContent(sentenceArr, contentVersionInfo, contentExtra, channelContentArr)
    }

    /**
     * Returns the list itself, not a copy.
     */
    fun getSyncListeners() = syncCallbacks

    /**
     * Adding a listener twice has no effect; the same holds for the other add methods below.
     */
    fun addOnSyncListener(listener: ServiceCallback) {
        if (!syncCallbacks.contains(listener)) {
            syncCallbacks.add(listener)
        }
    }

    fun removeOnSyncListener(listener: ServiceCallback) {
        syncCallbacks.remove(listener)
    }

    /**
     * Translate callbacks are told about record errors, state changes, updated records and ready
     * remote ids.
     */
    internal val translateCallbacks: ArrayList<TranslateCallback> = arrayListOf()

    fun addTranslateCallback(listener: TranslateCallback) {
        if (translateCallbacks.contains(listener))
            return
        translateCallbacks.add(listener)
    }

    fun removeTranslateCallback(listener: TranslateCallback) {
        translateCallbacks.remove(listener)
    }

    public fun addErrorResultListener(listener: ErrorResultListener) {
        if (decodeCallbacks.contains(listener))
            return
        decodeCallbacks.add(listener)
    }

    public fun removeErrorResultListener(listener: ErrorResultListener) {
        decodeCallbacks.remove(listener)
    }

    public fun addTypedResultListener(listener: TypedResultListener) {
        if (downloadCallbacks.contains(listener))
            return
        downloadCallbacks.add(listener)
    }

    public fun removeTypedResultListener(listener: TypedResultListener) {
        downloadCallbacks.remove(listener)
    }

    public fun addItemListener(listener: ItemListener) {
        if (audioListeners.contains(listener))
            return
        audioListeners.add(listener)
    }

    public fun removeItemListener(listener: ItemListener) {
        audioListeners.remove(listener)
    }

    public fun addCallback(listener: Callback) {
        if (completionCallbacks.contains(listener))
            return
        completionCallbacks.add(listener)
    }

    public fun removeCallback(listener: Callback) {
        completionCallbacks.remove(listener)
    }

    /**
     * Reads taskMap, so it returns null for any id not stored there.
     */
    fun getTaskById(id: Int): SaveTimeInfo? {
        return taskMap[id]
    }

    private val idListData = MutableLiveData<List<Int>>()

    /**
     * Download-queue request: mode is the session remoteId, type "wave" fetches only the waveform,
     * and a Memo sessionType uses memoId. toString of RecognizeRequest(7) gives "7_1_mp3__".
     */
    class RecognizeRequest(val mode: Int,
                           val priority: Int = 1,
                           val type: String = "mp3",
                           val sessionType: String = "",
                           val memoId: String = "") {
        override fun toString(): String {
            return "${mode}_${priority}_${type}_${sessionType}_${memoId}"
        }

        companion object
    }

    /**
     * Runs delayed polls on its own looper. Message 1 takes an Int remoteId for pollRecordStatus,
     * 2 an ArrayList of record ids for speedUpTransferDays, and 3 a remoteId in arg1 and an object
     * key in obj for handleTranscodeStatus; the casts assume those types.
     */
    inner class RecognizeThread: HandlerThread("RecognizeThread"), Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when(msg?.what) {
                1 -> {
                    pollRecordStatus(msg.obj as Int)
                }
                2 -> {
                    speedUpTransferDays(msg.obj as ArrayList<String>)
                }
                3 -> {
                    handleTranscodeStatus(msg.arg1, msg.obj as String)
                }
            }
            // Returning true marks every message as handled, unknown codes included.
            return true
        }
    }

    init {

        // The thread is started before the Handler is built; HandlerThread.getLooper waits until
        // the looper exists.
        val thread = RecognizeThread()
        thread.start()
        handler = Handler(thread.looper, thread)

        // The queues start after the handler exists, since their tasks can schedule handler
        // messages.
        uploadQueue.start()
        downloadQueue.start()
        uploadDecodeQueue.start()

        // `initPayment()` runs after the queues and the handler exist.
        initPayment()

        // creates the language manager instance early
        LanguageManager
    }
}


/**
 * Orders by sessionId, descending, so ids 5 and 9 put 9 first. The subtraction cannot overflow
 * while both ids are non-negative, and a null entry throws.
 */
class RecordSortComparator : Comparator<RecordInfoLocal> {
    override fun compare(o1: RecordInfoLocal?, o2: RecordInfoLocal?): Int {
        // 降序
        return o2?.sessionId!!.minus(o1?.sessionId!!)
    }

}
