package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import com.evrovan.teemo.bluetooth.penconfig.PenConfigManager
import com.evrovan.teemo.translatepen.CurrentUser
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.EmptyAudioData
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.hardware.bluetooth.PenStateListener
import com.evrovan.teemo.translatepen.manager.AudioProcessManager
import com.evrovan.teemo.translatepen.manager.DenoiseListener
import com.evrovan.teemo.translatepen.manager.ErrorItem
import com.evrovan.teemo.translatepen.manager.FileDownloadListener
import com.evrovan.teemo.translatepen.manager.FileHelper
import com.evrovan.teemo.translatepen.manager.FileTransferProgress
import com.evrovan.teemo.translatepen.manager.PenStatusManager
import com.evrovan.teemo.translatepen.manager.SessionChangeListener
import com.evrovan.teemo.translatepen.manager.SessionDownloadListener
import com.evrovan.teemo.translatepen.manager.SyncListener
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TransferProgress
import com.evrovan.teemo.translatepen.manager.TranslateListener
import com.evrovan.teemo.translatepen.manager.WaveCodec
import com.evrovan.teemo.translatepen.pingback.PingbackTracker
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.JsonFileUtil
import com.evrovan.teemo.translatepen.util.ResourceUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every listener below drops events whose session id differs from session.remoteId, so one
 * instance only reacts to the session it holds.
 */
class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    private var appContext: Application

    var isLoading = MutableLiveData<Boolean>().apply { value = false }

    private val rightCheckHelper = RightCheckHelper("GT_DENOISE", "TFT_DENOISE", ResourceUtil.getString(R.string.rec_noise_reduce))
    private val compressRightCheck = RightCheckHelper("GT_COMPRESS_EMPTY", "TFT_COMPRESS_EMPTY", ResourceUtil.getString(R.string.record_smart_play))
    private val emphasisMap: LiveData<HashMap<Int, Float>> = AudioProcessManager.getInstance().getProgressMap()
    private val markPointsLiveData = MutableLiveData<Int>().apply { value = 0 }
    private val pageIndex = MutableLiveData<Int>()
    private val durationLiveData = MutableLiveData<Int>()

    /**
     * Lazy so the DAOs are built on first use, after the init block has assigned appContext. Eager
     * initializers here would run before that assignment.
     */
    private val sentenceDao by lazy { MyDatabase.getInstance(appContext).sentenceDao() }
    private val deferred by lazy { MyDatabase.getInstance(appContext).memoDao() }
    private val sessionDao by lazy { MyDatabase.getInstance(appContext).sessionDao() }
    private val fileTaskDao by lazy { MyDatabase.getInstance(appContext).fileTaskDao() }
    private val emphasisDao by lazy { MyDatabase.getInstance(appContext).emphasisDao() }
    private val tagDao by lazy { MyDatabase.getInstance(appContext).userDao() }
    private val noteDao by lazy { MyDatabase.getInstance(appContext).outlineDao() }
    private val audioDao by lazy { MyDatabase.getInstance(appContext).outlineSentenceDao() }
    private val summaryDao by lazy { MyDatabase.getInstance(appContext).cloudDao() }
    private val recordDao by lazy { MyDatabase.getInstance(appContext).recordDao() }
    private val errorDao by lazy { MyDatabase.getInstance(appContext).imageDao() }
    private val soundInfoDao by lazy { MyDatabase.getInstance(appContext).soundInfoDao() }

    private val teemoService: TeemoService = TeemoService.getInstance()
    private var emphasisTimes = ArrayList<Int>()
    private var playingState = MutableLiveData<Boolean>()
    private var errorState = MutableLiveData<Int>()
    private var playPosition = MutableLiveData<Int>()
    private var durationState = MutableLiveData<Boolean>()
    val completedState = MutableLiveData<LinkedList<Int>>()
    val errorCodeLiveData = MutableLiveData<Int>()
    private var partialResult = MutableLiveData<TeemoService.PartialResultBean>()
    private var noiseLevel = MutableLiveData<Double>()
    private var resultLiveData = MutableLiveData<TeemoService.ResultBean>()
    /**
     * These two LiveData objects come from singletons and are shared with other observers, not
     * created per view model.
     */
    private val timeStamp: MutableLiveData<Long> = teemoService.getTimeStamp()
    val batteryLiveData: MutableLiveData<BatteryStatus> = PenStatusManager.getInstance().getBatteryStatus()
    private val syncItem = MutableLiveData<TransferProgress>()
    private val transferItem = MutableLiveData<TransferProgress>()
    private val uploadItem = MutableLiveData<TransferProgress>()
    private val syncError = MutableLiveData<ErrorItem>()
    private val transferError = MutableLiveData<ErrorItem>()
    private val fileItem = MutableLiveData<TransferProgress>()
    private val fileError = MutableLiveData<ErrorItem>()
    private val tipText = MutableLiveData<String>()
    private val countState = MutableLiveData<Int>()
    private val indexState = MutableLiveData<Int>()
    private val typeState = MutableLiveData<Int>()

    /**
     * The listeners read session.remoteId, so any callback arriving before this is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: Session
    private var emptyAudioDatas: ArrayList<EmptyAudioData>? = null
    private var playbackPosition = 0L
    private var isSpeaking: Boolean = false

    private val cdHandler = object : SyncListener {
        // Start, error and completion refresh whichever session they report. Only progress is
        // filtered to the current session.
        override fun onError(errorItem: ErrorItem) {
            getSessionRefresh().postValue(errorItem.sessionId)
        }

        override fun onStart(sessionId: Int) {
            getSessionRefresh().postValue(sessionId)
        }

        override fun onComplete(sessionId: Int) {
            getSessionRefresh().postValue(sessionId)
        }

        override fun onProgress(list: List<TransferProgress>) {
            // When no entry matches the current session, nothing is posted.
            list.firstOrNull { it.sessionId == session.remoteId }
                    ?.let { getSyncProgress().postValue(it) }
        }
    }

    private val adHandler = object : FileDownloadListener {
        override fun onProgress(item: FileTransferProgress) {
            if (item.sessionId != session.remoteId) return
            // toInt() truncates, so 0.995 becomes 99. The finished branches below run only once
            // the fraction reaches 1.0.
            val progress = (item.progress * 100).toInt()
            // A finished wave file only refreshes the audio list. It returns before the memo check
            // and before posting progress.
            if (item.type == "wave" && progress >= 100) {
                logDebug("Transfer finish download wave")
                getCompletedList().postValue(checkAudioFile(true))
                return
            }
            if (progress >= 100) {
                logDebug("downloadListener finish")
                // Requires a signed-in user, because the !! throws otherwise. A memo is fetched
                // only when none is stored for this session.
                if (deferred.query(CurrentUser.get()?.getUserId()!!, item.sessionId) == null) {
                    fetchMemo(item.sessionId)
                }
                onFileDownloaded(item)
            }
            getDownloadProgress().postValue(item)
        }

        override fun onError(item: ErrorItem) {
            if (item.sessionId != session.remoteId) return
            getDownloadError().postValue(item)
        }
    }

    private val callbackHolder = object : SessionDownloadListener {
        override fun onProgress(item: TransferProgress) {
            if (item.sessionId != session.remoteId) return
            if ((item.progress * 100).toInt() >= 100) {
                // The session is reloaded to pick up downloaded fields such as duration. If the
                // row is missing, the held object is kept.
                session = sessionDao.getSession(CurrentUser.get()?.getUserId()!!, session.remoteId)
                        ?: session
                checkEmphasis()
                refreshAudio()
                getCompletedList().postValue(checkAudioFile(true))
                getDurationData().postValue(session.duration)
            }
            getCloudProgress().postValue(item)
        }

        override fun onError(item: ErrorItem) {
            if (item.sessionId != session.remoteId) return
            getCloudError().postValue(item)
        }
    }

    private val playListener = object : DenoiseListener {
        override fun onFailed(sessionId: Int) {
            // The switch is cleared and persisted before the id check, so this part runs for a
            // failure on any session.
            session.denoiseSwitch = 0
            sessionDao.updateDenoiseSwitch(CurrentUser.get()?.getUserId(), sessionId, session.denoiseSwitch)
            AudioProcessManager.getInstance().setProcessing(session.remoteId, false)
            if (sessionId == session.remoteId) {
                refreshAudioSource()
                getCompletedList().postValue(checkAudioFile(true))
                getDenoiseResult().postValue(sessionId)
                getDenoiseFailed().postValue(sessionId)
            }
        }

        override fun onSuccess(sessionId: Int) {
            if (sessionId == session.remoteId) {
                refreshAudioSource()
                getCompletedList().postValue(checkAudioFile(true))
                getDenoiseResult().postValue(sessionId)
                PingbackTracker.get(getAppContext()).track(Page.tr_record_shorthand.name, Tag.M_KQAIJZCG.name)
            }
        }

        override fun onStart(sessionId: Int) {
        }
    }

    private val transferListener = object : TranslateListener {
        override fun onProgress(item: TransferProgress) {
            if (item.sessionId != session.remoteId) return
            getTranslateProgress().postValue(item)
        }

        override fun onError(item: ErrorItem) {
            if (item.sessionId != session.remoteId) return
            getTranslateError().postValue(item)
        }

        override fun onComplete(item: TransferProgress) {
            if (item.sessionId != session.remoteId) return
            getTranslateProgress().postValue(item)
        }
    }

    private val progressTracker = object : SessionChangeListener {
        override fun onChanged() {
            getSessionRefresh().postValue(session.remoteId)
        }
    }

    private val penListener: PenStateListener = PenStateCallback()

    /**
     * The two message codes let one handler tell the confirm timeout apart from the pause tip.
     */
    private val MSG_WAIT_CNF = 111
    private val MSG_PAUSE = 112
    /**
     * Despite its name, this handler runs on the main looper, so both actions execute on the UI
     * thread.
     */
    private val backgroundHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_WAIT_CNF -> {
                    logDebug("MSG_WAIT_CNF")
                    teemoService.onWaitConfirmTimeout()
                }
                MSG_PAUSE -> {
                    getTipMessage().postValue(ResourceUtil.formatString(R.string.shorthand_pause, PenConfigManager.getConfig().getPenName()))
                }
            }
        }
    }

    private var denoiseEnabled = true
    private val audioInfos = ArrayList<AudioInfo>()
    private var autoPlay = true

    private var focusLiveData = MutableLiveData<Boolean>()
    private var errorState2 = MutableLiveData<Int>()
    private val progressState = MutableLiveData<Int>()
    private val durationState2 = MutableLiveData<Int>()
    private val completedState2 = MutableLiveData<Boolean>()
    private val playingState2 = MutableLiveData<Int>()

    private val audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            // Only permanent focus loss is handled. Transient losses and ducking are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                onAudioFocusLost()
            }
        }
    }

    private val speedState = MutableLiveData<Boolean>()

    private val downloadListener = object : DownloadListener("DownloadListener") {
        override fun onStart(progress: Progress) {
            logDebug("OkDownload onStart, ${progress.tag},${progress.speed}, ${progress.fraction}")
            // The tag must be non-null, because the !! throws on a download without one.
            val tag = progress.tag!!
            if (tag.endsWith("mp3")) {
                setDownloading(true)
            }
        }

        override fun onProgress(progress: Progress) {
            logDebug("OkDownload onProgress, ${progress.tag},${progress.speed}, ${progress.fraction}")
            val tag = progress.tag!!
            // A fraction of exactly 1.0 is skipped here, so completion is handled only in
            // onFinish.
            if (tag.endsWith("mp3") && progress.fraction != 1.0f) {
                setDownloading(true)
                // The tag starts with the session id, followed by "_"
                val parts = progress.tag!!.split("_")
                // For a tag such as "42_x.mp3", parts[0] is "42". A non-numeric prefix throws
                // NumberFormatException.
                getDownloadProgress().postValue(TransferProgress(progress.fraction, parts[0].toInt()))
            }
        }

        override fun onError(progress: Progress) {
            logDebug("OkDownload onError, ${progress.tag}, ${progress.exception?.message}")
            val parts = progress.tag!!.split("_")
            val message = progress.exception?.message ?: ""
            // A missing exception message becomes an empty string, so the error item is always
            // posted.
            getDownloadError().postValue(ErrorItem(message, parts[0].toInt()))
        }

        override fun onFinish(file: File, progress: Progress) {
            logDebug("OkDownload onFinish, ${progress.tag},${progress.speed}, ${progress.fraction}")
            val tag = progress.tag
            // Downloads without a tag are ignored entirely, including the readiness check at the
            // end.
            if (tag == null || tag.isEmpty()) {
                return
            }
            val parts = progress.tag!!.split("_")
            // Branch order matters. Any tag ending in "ext.json" also ends in "json", so the ext
            // check must come first.
            if (progress.tag!!.endsWith("mp3")) {
                setDownloading(false)
                checkEmphasis()
                refreshAudio()
                audioReady = true
            } else if (progress.tag!!.endsWith("ext.json")) {
                val jsonFile = File(progress.filePath)
                var json: JSONObject? = null
                try {
                    json = JsonFileUtil.readJson(jsonFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A missing file or parse failure leaves json null. The wave write is then skipped
                // and waveReady is left unchanged.
                val wave = json?.optString("wave")
                logDebug("EXT_JSON $wave")
                if (wave != null && wave.isNotEmpty()) {
                    val bytes = WaveCodec.decode(wave)
                    val waveFile = FileHelper.getWaveFile(CurrentUser.get()!!.getUserId(), session.remoteId)
                    // The stream is closed in finally even when the write fails. waveReady is
                    // still set afterwards.
                    val stream = FileOutputStream(waveFile)
                    try {
                        stream.write(bytes)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        try {
                            stream.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    waveReady = true
                }
                getCompletedList().postValue(checkAudioFile(true))
                if (getMode() == 1) {
                    getDownloadingState().postValue(false)
                }
            } else if (progress.tag!!.endsWith("json")) {
                val jsonFile = File(progress.filePath)
                var json: JSONObject? = null
                try {
                    json = JsonFileUtil.readJson(jsonFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val sentencesText = json?.optString("sentences")
                var array: JSONArray? = null
                // isEmpty covers both null and "". A malformed string makes the JSONArray
                // constructor throw.
                if (!TextUtils.isEmpty(sentencesText)) {
                    array = JSONArray(sentencesText)
                }
                val sentences = ArrayList<Sentence>()
                if (array != null) {
                    // Stored sentences are deleted only when the download has at least one entry,
                    // so an empty array keeps the old rows.
                    if (array.length() > 0) {
                        sentenceDao.deleteBySession(CurrentUser.get()?.getUserId(), parts[0].toInt())
                    }
                    // Each sentence keeps its array position as index, preserving the server
                    // order.
                    for (index in 0 until array.length()) {
                        val element = array.optJSONObject(index)
                        val sentence = Sentence(session.deviceId, session.remoteId, 1,
                                element.optInt("begin").toLong(), element.optInt("end").toLong(),
                                element.optString("text"), element.optString("translation"),
                                tag = element.optInt("tag"), index = index)
                        sentenceDao.insert(sentence)
                        sentences.add(sentence)
                    }
                }
                if (sentences.size > 0) {
                    saveSentences(sentences, session.remoteId)
                }
                if (getMode() == 1) {
                    getDownloadingState().postValue(false)
                }
                SparseArray<Int>().put(session.remoteId, 1)
                sentenceReady = true
            } else {
                progress.tag!!.endsWith("avc")
            }
            // The state is written only once every file reports ready, and only when an update is
            // flagged or the summary is still empty.
            if (allFilesReady && (needUpdateState || TextUtils.isEmpty(session.summary))) {
                sessionDao.updateState(CurrentUser.get()!!.getUserId(), session.remoteId, 1)
                val tagParts = progress.tag!!.split("_")
                getDownloadProgress().postValue(TransferProgress(progress.fraction, tagParts[0].toInt()))
            }
        }

        override fun onRemove(progress: Progress) {
            logDebug("OkDownload onRemove, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }
    }

    /**
     * Playback work and emphasis loading each get a dedicated thread, so neither blocks the other
     * or the UI.
     */
    private var playerThread = HandlerThread("player_thread")
    private lateinit var handler: Handler
    private var emphasisThread = HandlerThread("get_emphasis_thread")
    private lateinit var emphasisHandler: Handler

    init {
        appContext = application
        // Each thread must be started before its looper is read. getLooper() returns null for a
        // thread that is not alive.
        playerThread.start()
        handler = Handler(playerThread.looper)
        emphasisThread.start()
        emphasisHandler = Handler(emphasisThread.looper)
    }
}
