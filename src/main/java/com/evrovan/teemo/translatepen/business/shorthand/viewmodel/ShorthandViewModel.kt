/*
 * Drives the shorthand screen in two modes, NEW for a live recording from the pen and DETAIL for
 * reviewing a stored session, and hands all state to the view through LiveData fields. setup must
 * run first: it stores the session and mode, registers the listeners that mode needs, and loads
 * sentences, wave points and mark points on a background thread; onCleared removes the listeners.
 * The download and sync listeners ignore events whose id differs from session.remoteId, and when a
 * transfer finishes they rebuild the audio list, the player and the wave file. Playback runs one
 * MediaPlayer over a list of per-file audio segments on a dedicated handler thread, mapping a
 * global position to a file and an offset inside it. The pay, sync, title, address and version
 * methods read the Record row and call RecordManager or PayApi, tracking pending remote edits in
 * editStatus bits 1, 2 and 4.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.support.annotation.Keep
import android.text.TextUtils
import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.isAudioReady
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.log.util.bitOr
import com.evrovan.teemo.log.util.bitAnd
import com.evrovan.teemo.log.util.bitAndNot
import com.evrovan.teemo.log.util.readWaveJson
import com.evrovan.teemo.log.util.writeWaveJson
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.RecordContent
import com.evrovan.teemo.translatepen.bean.RecordInfo
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoRequest
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoResponse
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.DateFormatHelper
import com.evrovan.teemo.translatepen.business.pay.SimpleRecord
import com.evrovan.teemo.translatepen.business.pay.TransOrder
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickStateListener
import com.evrovan.teemo.translatepen.manager.fromJsonString
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.DownloadProgress
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.manager.ErrorItem
import com.evrovan.teemo.translatepen.manager.ErrorResultListener
import com.evrovan.teemo.translatepen.manager.PenStatusManager
import com.evrovan.teemo.translatepen.manager.ProgressListener2
import com.evrovan.teemo.translatepen.manager.RecordTransferProgress
import com.evrovan.teemo.translatepen.manager.Callback
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.manager.BluetoothController
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import android.bluetooth.BluetoothDevice
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslateCallback
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.TypedResultListener
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.runInBackground
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.Random
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class ShorthandViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Runs the MediaPlayer prepare, start, pause, seek and release work posted through
     * playerHandler, so that blocking calls stay off the main thread; it is started in init and
     * quit in onCleared.
     */
    private var playerThread = HandlerThread("player_thread")

    val statusMessageLive = MutableLiveData<String>()
    /**
     * Only the realtime speed check in recordListener sets this, and only ever to true.
     */
    val slowNetworkLive = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Codes posted by the listeners: 1 when recording or when a new range starts, 2 paused, 3
     * stopped, 4 after recordListener.onFinish, 5 on stick timeout; 0 is the value before any
     * event.
     */
    val recordStateLive = MutableLiveData<Int>().apply { value = 0 }
    private val pendingLive = MutableLiveData<Int>()

    /**
     * The lazy body runs on first access, after init has assigned mApplication; an eager
     * initialiser here would read the lateinit field before it is set and throw.
     */
    private val sentenceDao: SentenceDao by lazy {
        MyDatabase.getInstance(mApplication).getSentenceDao()
    }
    private val sessionDao: SessionDao by lazy {
        MyDatabase.getInstance(mApplication).getSessionDao()
    }

    private val fileDao: FileTaskDao by lazy {
        MyDatabase.getInstance(mApplication).getFileTaskDao()
    }

    val userDao: UserDao by lazy {
        MyDatabase.getInstance(mApplication).getUserDao()
    }
    private val cloudDao: CloudDao by lazy {
        MyDatabase.getInstance(mApplication).getCloudDao()
    }

    val recordDao: RecordDao by lazy {
        MyDatabase.getInstance(mApplication).getRecordDao()
    }

    /**
     * lateinit, so setup, loadSession or loadDetail must assign it before any listener, DAO helper
     * or player method reads it. A remoteId of 0 means the session has no id yet; recordListener
     * replaces the object once the service reports the real id.
     */
    lateinit var session: Session
    private var recordCallback: WaveListener? = null
    /**
     * Also lateinit and set only by setup; onCleared and the download listener read it, so setup
     * has to run before either can fire.
     */
    private lateinit var shorthandType: ShorthandActivity.ShorthandType
    private val teemoService = TeemoService.getInstance()
    val loadingLive = MutableLiveData<Boolean>()
    val sessionChangedLive = MutableLiveData<Int>()
    val markPointsLive = MutableLiveData<List<Int>>()
    val waveLive = MutableLiveData<LinkedList<Int>>()
    /**
     * setup swaps in the service's shared LiveData, so observers must subscribe after setup or
     * they stay on the unused initial instance; resultLive below works the same way.
     */
    var partialResultLive = MutableLiveData<TeemoService.PartialResultBean>()
        private set
    private var durationLive = MutableLiveData<Double>()
    var resultLive = MutableLiveData<TeemoService.ResultBean>()
        private set
    /**
     * Read by loadSentences in NEW mode to pick the window of recent sentences; a null value
     * counts as 1000.
     */
    val cDuration = teemoService.getRecordDuration()
    private val batteryLive = StickManager.getInstance().batteryStatus

    val recordProgressLive = MutableLiveData<SaveTimeInfo>()
    val syncProgressLive = MutableLiveData<SaveTimeInfo>()
    val syncErrorLive = MutableLiveData<ErrorItem>()
    val errorLive = MutableLiveData<ErrorItem>()
    val syncStartLive = MutableLiveData<Int>()
    val downloadProgressLive = MutableLiveData<SaveTimeInfo>()
    val downloadErrorLive = MutableLiveData<ErrorItem>()
    val penStateLive = PenStatusManager.getInstance().getStateLive()

    /**
     * Every TranslateCallback event only posts one Int on sessionChangedLive (an error's session
     * id, a count or a state), so observers learn that something changed but not what kind of
     * change it was.
     */
    private val callbackListener = object : TranslateCallback {
        override fun onError(errorItem: ErrorItem) {
            sessionChangedLive.postValue(errorItem.sessionId)
        }

        override fun onCountChanged(count: Int) {
            sessionChangedLive.postValue(count)
        }

        override fun onStateChanged(state: Int) {
            sessionChangedLive.postValue(state)
        }

        override fun onItems(list: List<SaveTimeInfo>) {
            // SaveTimeInfo.count is compared with remoteId, so here it carries a session id;
            // entries for other sessions are dropped and nothing is posted.
            val progress = list.firstOrNull { it.count == session.remoteId }
            if (progress != null) {
                recordProgressLive.postValue(progress)
            }
        }

    }

    private val downloadListener = object : TypedResultListener {
        override fun onResult(item: DownloadProgress) {
            if (item.count != session.remoteId) {
                return
            }

            // toInt truncates, so a rate of 0.999 gives 99 and only a rate of 1.0 or more counts
            // as finished.
            val progress = (item.rate * 100).toInt()
            // A finished wave download only rewrites and reposts the waveform and returns before
            // downloadProgressLive is posted.
            if (item.type == "wave" && progress >= 100) {
                logDebug(this, "Transfer finish download wave")
                waveLive.postValue(loadWaves(shorthandType, true))
                return
            }
            // Any other finished download rebuilds the audio list and player, forces a rewrite of
            // the wave file, marks the session local in memory and in the database, and reloads
            // mark points; the progress item is still posted after this block.
            if (progress >= 100) {
                refreshAudioList()
                initPlayer()
                waveLive.postValue(loadWaves(shorthandType, true))
                session.localStatus = 1
                sessionDao.updateLocalStatus(App.getInstance()?.getUserId(), session.remoteId, session.localStatus)
                sessionChangedLive.postValue(item.count)
                loadMarkPoints(item.count)
            }
            downloadProgressLive.postValue(item)
        }

        override fun onError(item: ErrorItem) {
            if (item.sessionId != session.remoteId) {
                return
            }
            downloadErrorLive.postValue(item)
        }

    }

    private val syncListener = object : ErrorResultListener {
        override fun onResult(item: SaveTimeInfo) {
            if (item.count != session.remoteId) {
                return
            }

            // Same 100% rule as the download listener; on completion the audio list, player and
            // waveform are rebuilt, and progress is posted on every matching event.
            if ((item.rate * 100).toInt() >= 100) {
                refreshAudioList()
                initPlayer()
                waveLive.postValue(loadWaves(shorthandType, true))
            }

            syncProgressLive.postValue(item)
        }

        override fun onError(item: ErrorItem) {
            if (item.sessionId != session.remoteId) {
                return
            }
            syncErrorLive.postValue(item)
        }
    }

    private val updateListener = object : Callback {
        override fun onComplete() {
            sessionChangedLive.postValue(session.remoteId)
        }
    }

    private val bluetoothListener = object : ConnectStateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {}
    }

    /**
     * Ignored until the session has an id; each handled state first clears the status message and
     * then posts its recordStateLive code, while other states change nothing.
     */
    private val stickListener = object : StickStateListener {
        override fun onStickStateChange(state: StickState) {
            logDebug(this, "record onStateChange $state")
            if (session.remoteId != 0) {
                statusMessageLive.postValue(null)
                when (state) {
                    StickState.RECORDING -> {
                        recordStateLive.postValue(1)
                    }
                    StickState.PAUSED -> {
                        recordStateLive.postValue(2)
                    }
                    StickState.STOP -> {
                        recordStateLive.postValue(3)
                    }
                    StickState.TIMEOUT -> {
                        recordStateLive.postValue(5)
                    }
                    else -> {
                    }
                }
            }
        }

    }

    /**
     * startTime, startLength and speedChecked live in this listener object, so the speed test runs
     * at most once per ViewModel.
     */
    private val recordListener = object : ProgressListener2 {
        private var startTime: Long = 0
        private var startLength: Int = 0
        private var speedChecked: Boolean = false

        override fun onProgressRange(sessionId: Int, fileId: Int) {
            logDebug(this, "onStart sessionId=" + sessionId + " , fileId=" + fileId)
            // Cancels the five-second timeout armed by the first startRecord; reaching this
            // callback in time keeps the recording from being stopped.
            mainHandler.removeMessages(waitCnfWhat)
            statusMessageLive.postValue(null)
            recordStateLive.postValue(1)

            // With no id yet the session is read back under the reported id, keeping the old
            // object if no row exists; a different id means the pen moved to another session, so
            // the object is swapped and the new id posted.
            if (session.remoteId == 0) {
                session = sessionDao.getSession(App.getInstance()?.getUserId(), sessionId) ?: session
                logDebug(this, "currentSession=" + session)
            } else if (sessionId != session.remoteId) {
                session = sessionDao.getSession(App.getInstance()?.getUserId(), sessionId) ?: session
                sessionChangedLive.postValue(sessionId)
            }
        }

        override fun onProgress(byteLength: Int) {
            // Measures the realtime upload speed once, five seconds after the first buffer
            if (!speedChecked && PenConfigFactory.createConfig().isRealtimeSupported) {
                // startLength 0 marks "not started", so a first call with byteLength 0 restarts
                // the timing on the next call; byteLength is used as a running total.
                if (startLength == 0) {
                    startLength = byteLength
                    startTime = System.currentTimeMillis()
                }

                val now = System.currentTimeMillis()
                if (now - startTime > 5000) {
                    speedChecked = true
                    // Example: 40000 new bytes over 5200 ms gives 40000*80*1000/5200 = 615384,
                    // which is not slow; 150 bytes over 5000 ms gives 2400, which is below 3000
                    // and flags a slow network. toLong comes first because 40000*80*1000 overflows
                    // Int.
                    val speed = (byteLength - startLength).toLong() * 80 * 1000 / (now - startTime)
                    logDebug(this, "Realtime onBuffer Speed:$speed")
                    if (speed < 3000) {
                        slowNetworkLive.postValue(true)
                    }
                }
            }
        }

        override fun onFinishRange(sessionId: Int, fileId: Int) {
            logDebug(this, "onEnd sessionId=$sessionId , fileId=$fileId")
            // Passing null drops every pending message, the wait timeout and the delayed pause
            // text alike.
            mainHandler.removeCallbacksAndMessages(null)
            statusMessageLive.postValue(null)
        }

        override fun onFinish(what: Int) {
            logError(this, "onError")
            mainHandler.removeCallbacksAndMessages(null)
            statusMessageLive.postValue(null)
            recordStateLive.postValue(4)
        }

    }

    /**
     * what codes for mainHandler: waitCnfWhat stops recording when startRecord got no progress
     * range within 5 s, and pauseWhat shows the pause text 500 ms after pauseRecord.
     */
    private val waitCnfWhat = 111
    private val pauseWhat = 112
    private val mainHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                waitCnfWhat -> {
                    logDebug(this, "MSG_WAIT_CNF")
                    teemoService.stopRecord()
                }
                pauseWhat -> {
                    statusMessageLive.postValue(TimeUtils.getString(R.string.shorthand_pause, PenConfigFactory.createConfig().displayName))
                }
            }
        }
    }

    //play
    private var firstStart = true
    private val mediaPlayer = MediaPlayer()
    /**
     * Segments in fileId order; a global playback position is the sum of the durations of the
     * earlier entries plus the player's position in the current one.
     */
    private val audioList = ArrayList<AudioInfo>()
    /**
     * Accumulated by refreshAudioList and only read by the seekTo log.
     */
    private var totalDuration: Int = 0
    var currentAudio: AudioInfo? = null
    /**
     * When true, a finished seek resumes playback in the seek-complete listener.
     */
    var canPlay = true
        private set
    /**
     * Set while an mp3 download is in progress; play refuses to start and initPlayer skips
     * preparing while it is true.
     */
    private var voiceDownloading = false
    /**
     * Set on the player thread right after release, so play and pause jobs queued later see it and
     * leave the released player alone; initPlayer clears it.
     */
    private var playerReleased = false
    private var timer: ScheduledExecutorService? = null
    /**
     * Set by downloadListenerClient.onSuccess; audioDownloaded together with textDownloaded, or an
     * empty summary, marks the session as stored locally.
     */
    private var textDownloaded = false
    private var audioDownloaded = false
    private var waveDownloaded = false

    val isPlayingLive = MutableLiveData<Boolean>()
    val mediaErrorLive = MutableLiveData<Int>()
    val seekPositionLive = MutableLiveData<Int>()
    val completeLive = MutableLiveData<Boolean>()
    val textSizeLive = MutableLiveData<Int>()

    /**
     * Only a permanent loss of focus pauses; transient losses leave playback running.
     */
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            pause()
        }
    }

    val downloadingLive = MutableLiveData<Boolean>()
    /** 1 when the screen waits on the download (downloadingLive); nothing in the tree sets another type yet. */
    private var downloadType = 0
    fun getDownloadType() = downloadType

    /**
     * Tags are classified by substring, and "ext.json" is tested before "json" because an ext.json
     * tag also contains "json"; the text before the first underscore must parse as an Int session
     * id, or toInt throws.
     */
    val downloadListenerClient = object : DownloadTask("DownloadListener") {

        override fun onStart(progress: Progress) {
            logDebug(this, "OkDownload onStart, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
            if (progress.tag!!.contains("mp3")) {
                updateVoiceDownloading(true)
            }
        }

        override fun onProgress(progress: Progress) {
            logDebug(this, "OkDownload onProgress, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
            if (progress.tag!!.contains("mp3")) {
                updateVoiceDownloading(true)
                val split = progress.tag!!.split("_")
                // Example: a tag of "42_x.mp3" splits to "42", so the fraction is posted for
                // session 42.
                downloadProgressLive.postValue(RecordTransferProgress(progress.fraction, split[0].toInt()))
            }
        }

        override fun onError(progress: Progress) {
            logDebug(this, "OkDownload onError, " + progress.tag + ", " + progress.exception?.message)
            val split = progress.tag!!.split("_")
            val message = progress.exception?.message ?: ""
            downloadErrorLive.postValue(ErrorItem(message, split[0].toInt()))
        }

        override fun onSuccess(file: File, progress: Progress) {
            logDebug(this, "OkDownload onFinish, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
            // Only onSuccess tolerates a null or empty tag; it returns before any branch runs.
            if (progress.tag.isNullOrEmpty()) return
            val split = progress.tag!!.split("_")
            if (progress.tag!!.contains("mp3")) {
                updateVoiceDownloading(false)
                refreshAudioList()
                initPlayer()
                audioDownloaded = true
            } else if (progress.tag!!.contains("ext.json")) {
                // A read failure only logs, leaving json null, so the optString calls below return
                // null and the wave and mark-point steps are skipped.
                var json: JSONObject? = null
                try {
                    json = FileUtils2.readJson(File(progress.filePath))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val voiceStr = json?.optString("wave")
                logDebug(this, "EXT_JSON $voiceStr")
                if (!voiceStr.isNullOrEmpty()) {
                    // fromJsonString turns the string into bytes written verbatim to the wave
                    // file, which readWaveJson reads back in loadWaves.
                    val bytes = fromJsonString(voiceStr)
                    val waveFile = TranslatePenFiles.getWaveFile(App.getInstance()!!.getUserId(), session.remoteId)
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
                    waveDownloaded = true
                }
                // Always loads as DETAIL with a forced rewrite, so the wave file is padded or
                // trimmed to the session duration and saved even when no wave was present.
                waveLive.postValue(loadWaves(ShorthandActivity.ShorthandType.DETAIL, true))
                val markJson = json?.optString("points")
                // Mark points are stored as a JSON list of Ints in the session row and posted to
                // the view.
                if (!markJson.isNullOrEmpty()) {
                    logDebug(this, "markpoints == $markJson")
                    sessionDao.updateMarkPoints(App.getInstance()?.getUserId(), session.remoteId, markJson!!)
                    val type = object : TypeToken<List<Int>>() {}.type
                    val markPoints = Gson().fromJson<List<Int>>(markJson, type)
                    markPointsLive.postValue(markPoints)
                }
                // Whichever of the ext.json or sentences file arrives ends the waiting state when
                // the screen is in download type 1.
                if (getDownloadType() == 1) {
                    downloadingLive.postValue(false)
                }
            } else if (progress.tag!!.contains("json")) {
                var json: JSONObject? = null
                try {
                    json = FileUtils2.readJson(File(progress.filePath))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val sentencesArray = json?.optString("sentences")
                var dataArray: JSONArray? = null
                // A non-empty "sentences" value that is not a valid array makes the JSONArray
                // constructor throw JSONException, which nothing here catches.
                if (!TextUtils.isEmpty(sentencesArray)) {
                    dataArray = JSONArray(sentencesArray)
                }
                val list = ArrayList<Sentence>()
                if (dataArray != null) {
                    // Old sentences are deleted only when the new array has entries, so an empty
                    // array keeps the existing rows.
                    if (dataArray.length() > 0) {
                        sentenceDao.deleteSentencesBySession(App.getInstance()?.getUserId(), split[0].toInt())
                    }
                    for (i in 0 until dataArray.length()) {
                        val element = dataArray.optJSONObject(i)
                        // optInt gives 0 for a missing begin or end and optString an empty string
                        // for missing text; sentenceId is the array index, which keeps the order.
                        val sentence = Sentence(session.deviceId, session.remoteId, 1, element.optInt("begin").toLong(), element.optInt("end").toLong(),
                                element.optString("text"), element.optString("translation"), tag = element.optInt("tag"), sentenceId = i)
                        sentenceDao.insertSentence(sentence)
                        list.add(sentence)
                    }
                }
                // Recounts the words from the sentences just stored; an empty download leaves the
                // count alone.
                if (list.size > 0) updateWordCount(list, session.remoteId)

                if (getDownloadType() == 1) {
                    downloadingLive.postValue(false)
                }
                SparseArray<Int>().put(session.remoteId, 1)
                textDownloaded = true
            } else if (progress.tag!!.contains("avc")) {
            }

            // Runs after every successful file, so whichever of audio or text arrives last marks
            // the session local and posts that file's progress.
            if (audioDownloaded && (textDownloaded || TextUtils.isEmpty(session.summary))) {
                sessionDao.updateLocalStatus(App.getInstance()!!.getUserId(), session.remoteId, 1)
                val tagParts = progress.tag!!.split("_")
                downloadProgressLive.postValue(RecordTransferProgress(progress.fraction, tagParts[0].toInt()))
            }
        }

        override fun onRemove(progress: Progress) {
            logDebug(this, "OkDownload onRemove, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
        }
    }

    private lateinit var mApplication: Application
    private var playerHandler: Handler

    /**
     * The handler can only be built after start(), because the thread's looper exists only once it
     * is running.
     */
    init {
        mApplication = application
        playerThread.start()
        playerHandler = Handler(playerThread.looper)
    }

    /**
     * ready is invoked on the background thread, not the main thread; record and the session may
     * be null when no rows exist.
     */
    fun loadDetail(ready: (List<Sentence>, Record?, Session?) -> Unit) {
        runInBackground {
            val current = sessionDao.getSession(App.getInstance()?.getUserId(), session.remoteId)
            val record = recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
            if (current != null) {
                session = current
            }
            ready(loadSentences(), record, current)
        }
    }

    /** The remoteId of the session that loadSession has read back. */
    val loadedSessionId = MutableLiveData<Int>()

    /** Reads [session] back from the database (kept when the row is gone) and posts its id; [offset] is unused. */
    fun loadSession(session: Session, offset: Int) {
        runInBackground {
            this.session = sessionDao.getSession(App.getInstance()?.getUserId(), session.remoteId) ?: session
            loadedSessionId.postValue(session.remoteId)
        }
    }

    fun syncSession(flag: Boolean) {
        teemoService.checkSessionComplete(session.remoteId, true, flag, true)
    }

    /**
     * The callback runs on the background thread and receives null when there is no record.
     */
    fun getRecord(remoteId: Int, ready: (Record?) -> Unit) {
        runInBackground {
            ready(recordDao.getRecord(App.getInstance()?.getUserId(), remoteId))
        }
    }

    /**
     * Returns an empty list and posts nothing when the row is missing or has no mark points.
     */
    private fun loadMarkPoints(sessionId: Int): List<Int> {
        var list: List<Int> = ArrayList()
        val current = sessionDao.getSession(App.getInstance()?.getUserId(), sessionId)
        if (!TextUtils.isEmpty(current?.markPoints)) {
            val type = object : TypeToken<List<Int>>() {}.type
            list = Gson().fromJson<List<Int>>(current?.markPoints, type)
            markPointsLive.postValue(list)
        }
        return list
    }

    /**
     * In DETAIL mode listener must be non-null and RecordManager listeners are added; NEW adds
     * stick and OTG listeners instead. A NEW session without an id starts recording at once; any
     * session with an id is loaded in the background, and ready runs on that background thread.
     */
    fun setup(shorthandType: ShorthandActivity.ShorthandType, session: Session, listener: WaveListener?,
              ready: (List<Sentence>, LinkedList<Int>) -> Unit) {
        recordCallback = listener
        this.session = session
        this.shorthandType = shorthandType
        if (shorthandType == ShorthandActivity.ShorthandType.DETAIL) {
            partialResultLive = TeemoService.partialResultsLiveData
            resultLive = TeemoService.resultLiveData
            teemoService.addWaveListener(listener!!)
            RecordManager.getInstance().addTranslateCallback(callbackListener)
            RecordManager.getInstance().addTypedResultListener(downloadListener)
            RecordManager.getInstance().addErrorResultListener(syncListener)
            RecordManager.getInstance().addCallback(updateListener)
        } else if (shorthandType == ShorthandActivity.ShorthandType.NEW) {
            partialResultLive = TeemoService.partialResultsLiveData
            resultLive = TeemoService.resultLiveData
            HardwareFacade.getBluetoothManager().addStickStateListener(stickListener)
            teemoService.addOtgListener(recordListener)
            if (listener != null) {
                teemoService.addWaveListener(listener)
            }
        }
        textSizeLive.postValue(UserManager.getInstance().getTextSize())
        durationLive = TeemoService.getInstance().realtimeCore.snrLiveData
        BluetoothController.getInstance().connectManager().addConnectStateListener(bluetoothListener)
        if (session.remoteId != 0) {
            runInBackground {
                statusMessageLive.postValue(TimeUtils.getString(R.string.shorthand_init))
                recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
                if (shorthandType == ShorthandActivity.ShorthandType.NEW) {
                    this.session = sessionDao.getSession(App.getInstance()?.getUserId(), session.remoteId) ?: session
                    recordStateLive.postValue(1)
                } else if (shorthandType == ShorthandActivity.ShorthandType.DETAIL) {
                    // A missing or zero duration is filled from the service only for Simultaneous
                    // sessions, and only in memory.
                    if (session.duration == null || session.duration == 0) {
                        if (session.type == SessionType.Simultaneous) {
                            session.duration = teemoService.updateDuration(session.remoteId)
                        }
                    }
                    // Building the audio list here must come before loadSentences below, because
                    // new-model offsets are summed from audioList; without ready audio the offsets
                    // stay 0.
                    if (isAudioReady(session)) {
                        refreshAudioList()
                        initPlayer()
                    }
                }
                val current = sessionDao.getSession(App.getInstance()?.getUserId(), session.remoteId) ?: session
                if (!TextUtils.isEmpty(current.markPoints)) {
                    val type = object : TypeToken<List<Int>>() {}.type
                    val markPoints = Gson().fromJson<List<Int>>(current.markPoints, type)
                    markPointsLive.postValue(markPoints)
                }
                statusMessageLive.postValue(null)
                // NEW mode always receives an empty wave list, because loadWaves fills waves only
                // for DETAIL.
                ready(loadSentences(), loadWaves(shorthandType))
            }
        } else if (shorthandType == ShorthandActivity.ShorthandType.NEW) {
            startRecord(session.recordType)
        }
    }

    /**
     * Runs its DAO calls on the caller's thread. An expired record is deleted, and the session's
     * Temp or Order storage status and any non-Realtime transfer status go back to Create before
     * the order page opens; the order is built from the session field, with an empty recordId once
     * the record was cleared.
     */
    fun startPay(activity: Activity, remoteId: Int) {
        val record = recordDao.getRecord(App.getInstance()?.getUserId(), remoteId)
        if (DateFormatHelper.parseTime(record?.expiredTime ?: "") < System.currentTimeMillis()) {
            record?.recordId = ""
            if (record != null) {
                recordDao.delete(record)
            }
            val current = sessionDao.getSession(App.getInstance()?.getUserId(), remoteId) ?: return
            if (current.storageStatus == StorageStatus.Temp || current.storageStatus == StorageStatus.Order) {
                current.storageStatus = StorageStatus.Create
            }
            if (current.transferStatus != TransferStatus.Realtime) {
                current.transferStatus = TransferStatus.Create
            }
            sessionDao.updateStatus(App.getInstance()?.getUserId(), current.remoteId, current.transferStatus, current.storageStatus)
        }
        PayApi.openOrderConfirm(activity, arrayListOf(SimpleRecord(session.remoteId.toLong(), record?.recordId ?: "", session.title,
                (session.duration ?: 0).toLong(), false, session.language)))
    }

    /**
     * With no record, Order statuses fall back to Create, are saved and posted, and no order is
     * fetched. Otherwise the second callback of fetchTransOrder handles the result: a returned
     * order resets Order statuses (to Realtime when offline is 0) and retries startPay, while a
     * null order passes the message to fail.
     */
    fun startPayOrder(activity: Activity, remoteId: Int, fail: (String) -> Unit) {
        val record = recordDao.getRecord(App.getInstance()?.getUserId(), remoteId)
        if (record == null) {
            logDebug(this, "startPayOrder record is null " + session.storageStatus + ", " + session.transferStatus)
            if (session.transferStatus == TransferStatus.Order) {
                session.transferStatus = TransferStatus.Create
            }
            if (session.storageStatus == StorageStatus.Order) {
                session.storageStatus = StorageStatus.Create
            }
            sessionDao.updateStatus(App.getInstance()?.getUserId(), session.remoteId, session.transferStatus, session.storageStatus)
            sessionChangedLive.postValue(session.remoteId)
            return
        }
        PayApi.fetchTransOrder(activity, record.transferOrderId, { }, { order: TransOrder?, message: String ->
            logDebug(this, "ShorthandActivity startPayOrder fail " + order?.orderId)
            if (order != null) {
                runInBackground {
                    if (session.transferStatus == TransferStatus.Order) {
                        if (session.offline == 0) {
                            session.transferStatus = TransferStatus.Realtime
                        } else {
                            session.transferStatus = TransferStatus.Create
                        }
                    }
                    if (session.storageStatus == StorageStatus.Order) {
                        session.storageStatus = StorageStatus.Create
                    }
                    sessionDao.updateStatus(App.getInstance()?.getUserId(), remoteId, session.transferStatus, session.storageStatus)
                    startPay(activity, remoteId)
                }
            } else {
                fail(message)
            }
        })
    }

    /**
     * DETAIL reads either the sentences given by getSentencesSince with 600000L or the whole
     * session, depending on transfer status and type; NEW reads a sliding window, and any other
     * case yields an empty list.
     */
    private fun loadSentences(): List<Sentence> {
        var list: List<Sentence>? = null
        if (shorthandType == ShorthandActivity.ShorthandType.DETAIL) {
            list = if (session.transferStatus != TransferStatus.Transferred && session.type != SessionType.Simultaneous) {
                sentenceDao.getSentencesSince(App.getInstance()?.getUserId(), session.remoteId, 600000L)
            } else {
                sentenceDao.getSentencesBySession(App.getInstance()?.getUserId(), session.remoteId)
            }
        } else if (shorthandType == ShorthandActivity.ShorthandType.NEW) {
            // Example: pageIndex 100 gives a limit of 500000; a duration of 800000 reads the range
            // 300000..800000, while a duration of 500000 or less leaves list null and returns
            // empty.
            val limit = ((600 - TeemoService.getInstance().pageIndex) * 1000).toLong()
            val duration: Long = cDuration.value ?: 1000L
            if (duration > limit) {
                list = sentenceDao.getSentencesInRange(App.getInstance()?.getUserId(), session.remoteId, duration - limit, duration)
            }
        }
        if (list == null) {
            return ArrayList()
        }
        // Old models shift by (fileId - 1) * 10; for example fileId 3 with startAt 5 becomes 25.
        if (!PenModelHelper.isNewModel(session.sn)) {
            for (sentence in list) {
                sentence.startAt = (sentence.fileId - 1) * 10 + sentence.startAt
                sentence.endAt = (sentence.fileId - 1) * 10 + sentence.endAt
            }
            return list
        }
        // Example: file 1 lasts 60000 and file 2 lasts 45000, so a sentence in file 3 starting at
        // 1000 moves to 106000; Simultaneous sessions keep their times.
        if (session.type != SessionType.Simultaneous) {
            // Shift each sentence by the length of the audio files before its own
            for (sentence in list) {
                var offset = 0
                for (info in audioList) {
                    if (info.fileId < sentence.fileId) {
                        offset += info.duration
                    }
                }
                sentence.startAt = sentence.startAt + offset
                sentence.endAt = offset + sentence.endAt
            }
            return list
        }
        return list
    }

    /**
     * Does nothing when the session has no record; retry selects 1 instead of 0 as the second
     * argument.
     */
    fun startTransfer(retry: Boolean) {
        runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
            if (record != null) {
                if (retry) {
                    RecordManager.getInstance().disfluencyDetection(record, 1, record.transferLanguage)
                } else {
                    RecordManager.getInstance().disfluencyDetection(record, 0, record.transferLanguage)
                }
            }
        }
    }

    /**
     * quit() drops work still queued on playerHandler; the MediaPlayer itself is released only
     * through releasePlayer.
     */
    override fun onCleared() {
        super.onCleared()
        playerThread.quit()
        val listener = recordCallback
        if (listener != null) {
            if (PenModelHelper.isNewModel(session.sn)) {
                teemoService.removeWaveListener(listener)
            }
            teemoService.removeWaveListener(listener)
        }
        if (shorthandType == ShorthandActivity.ShorthandType.NEW) {
            HardwareFacade.getBluetoothManager().removeStickStateListener(stickListener)
            teemoService.removeOtgListener(recordListener)
        }
        BluetoothController.getInstance().connectManager().removeConnectStateListener(bluetoothListener)
        RecordManager.getInstance().removeTranslateCallback(callbackListener)
        RecordManager.getInstance().removeTypedResultListener(downloadListener)
        RecordManager.getInstance().removeErrorResultListener(syncListener)
        RecordManager.getInstance().removeCallback(updateListener)
    }

    /**
     * The first call shows the waiting text and arms a 5 s timeout that stops recording unless
     * recordListener.onProgressRange cancels it.
     */
    fun startRecord(recordType: RecordType) {
        logDebug(this, "startRecord isFirst=$firstStart")
        if (firstStart) {
            firstStart = false
            statusMessageLive.postValue(TimeUtils.getString(R.string.shorthand_wait_recoding))
            mainHandler.sendEmptyMessageDelayed(waitCnfWhat, 5000L)
        }
        teemoService.startRecording(recordType)
    }

    fun switchRecordMode(flag: Boolean) {
        teemoService.setVadEnabled(flag)
    }

    fun setLanguage(language: String) {
        teemoService.setRecognizeLanguage(language)
    }

    fun pauseRecord() {
        // The pause text is delayed 500 ms and is dropped if onFinishRange or onFinish clears the
        // handler first.
        mainHandler.sendEmptyMessageDelayed(pauseWhat, 500L)
        teemoService.realtimeCore.pauseRealtime()
    }

    fun stopRecord() {
        teemoService.stopRecord()
    }

    /**
     * An empty list is ignored, so removing every mark is not persisted; otherwise memory is
     * updated at once and the database in the background.
     */
    fun saveMarkPoints(marklist: List<Int>) {
        if (marklist.isNotEmpty()) {
            val markPoints = Gson().toJson(marklist).toString()
            logDebug(this, "markpoints == $markPoints  }")
            session.markPoints = markPoints
            runInBackground {
                sessionDao.updateMarkPoints(App.getInstance()?.getUserId(), session.remoteId, markPoints)
            }
        }
    }

    /**
     * Queries the database on the caller's thread; true when there is no id or the row is gone.
     */
    fun isSessionEmpty(): Boolean {
        val remoteId = session.remoteId
        if (remoteId == 0) {
            return true
        }
        logDebug(this, "sessionEmpty sessionId = $remoteId")
        if (sessionDao.getSession(App.getInstance()?.getUserId(), remoteId) == null) {
            logDebug(this, "sessionEmpty session == null")
            return true
        }
        return false
    }

    /**
     * Only DETAIL reads waves; NEW returns an empty list. Example: a duration of 62300 gives 124
     * points, so a stored file of 130 loses its last 6, one of 100 gains 24 random values from 0
     * to 99, and the file is rewritten when its size changed or a rewrite is forced.
     */
    private fun loadWaves(type: ShorthandActivity.ShorthandType, isNeedReWrite: Boolean = false): LinkedList<Int> {
        var waves = LinkedList<Int>()
        if (type == ShorthandActivity.ShorthandType.DETAIL) {
            val waveFile = TranslatePenFiles.getWaveFile(App.getInstance()!!.getUserId(), session.remoteId)
            val audioFile = TranslatePenFiles.getSessionAudioFile(App.getInstance()!!.getUserId(), session.remoteId)
            // One wave point per 500 ms of audio
            val total = if (session.duration != null) {
                session.duration!! / 500
            } else if (audioFile.exists()) {
                getMediaDuration(audioFile) / 500
            } else {
                0
            }
            if (waveFile.exists()) {
                waves = readWaveJson(waveFile)
            }
            val random = Random()
            logDebug(this, "waveFile.exists = " + waveFile.exists() + " ,waves.size = " + waves.size + " ,total = " + total
                    + " ,isNeedReWrite = " + isNeedReWrite)
            var changed = true
            if (waves.size < total) {
                while (waves.size < total) {
                    waves.add(random.nextInt(100))
                }
            } else if (waves.size > total) {
                while (waves.size > total) {
                    waves.removeLast()
                }
            } else {
                changed = false
            }
            if (changed || isNeedReWrite) {
                writeWaveJson(waveFile, waves)
            }
        }
        return waves
    }

    fun updateVoiceDownloading(downloading: Boolean) {
        voiceDownloading = downloading
    }

    /**
     * Files with a duration of 0 or less are skipped. If any task's file is missing, the whole
     * list is dropped in favour of the single session file, and then of findPlayableFile; each
     * fallback gets fileId 1. Example: tasks 1, 2 and 3 with file 2 gone leave only the session
     * file.
     */
    private fun refreshAudioList() {
        audioList.clear()
        val tasks = fileDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.getUserId(), session.remoteId)
        var missing = false
        for (task in tasks) {
            val file = TranslatePenFiles.getAudioFile(App.getInstance()!!.getUserId(), task.sessionId, task.fileId)
            val duration = getMediaDuration(file)
            if (duration > 0) {
                totalDuration += duration
                audioList.add(AudioInfo(file, task.fileId, duration))
            }
            if (!file.exists()) {
                missing = true
            }
        }
        if (missing) {
            audioList.clear()
        }
        if (audioList.isEmpty()) {
            val file = TranslatePenFiles.getSessionAudioFile(App.getInstance()!!.getUserId(), session.remoteId)
            if (file.exists()) {
                audioList.add(AudioInfo(file, 1, getMediaDuration(file)))
                return
            }
        }
        if (audioList.isEmpty()) {
            val file = FileUtils2.findPlayableFile(App.getInstance()!!.getUserId()!!, session.remoteId)
            if (file == null || !file.exists()) {
                return
            }
            audioList.add(AudioInfo(file, 1, getMediaDuration(file)))
        }
        // Sorting by fileId keeps the position sums in seekTo, startTimer and loadSentences in
        // file order.
        if (audioList.size > 1) {
            audioList.sortWith(Comparator { first, second -> first.fileId.compareTo(second.fileId) })
        }
    }

    /**
     * True only when a current segment exists and its file is on disk.
     */
    private fun isAudioAvailable(): Boolean {
        if (currentAudio != null) {
            if (currentAudio?.mp3 != null) {
                if (currentAudio!!.mp3.exists()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sets up all callbacks and then queues preparing the first segment, but does not start it.
     * Completion advances cyclically: with 3 files, finishing index 0 or 1 starts the next one,
     * while finishing index 2 prepares index 0 without starting it and posts position 0 and
     * complete. A failed prepare stops quietly.
     */
    private fun initPlayer() {
        mediaErrorLive.postValue(null)
        playerReleased = false
        mediaPlayer.setOnCompletionListener {
            logDebug(this, "onComplete")
            stopTimer()
            playerHandler.post {
                if (audioList.isEmpty()) {
                    return@post
                }
                val next = (audioList.indexOf(currentAudio) + 1) % audioList.size
                currentAudio = audioList[next]
                if (!isAudioAvailable()) {
                    return@post
                }
                try {
                    mediaPlayer.reset()
                    mediaPlayer.setDataSource(currentAudio?.mp3?.absolutePath)
                    mediaPlayer.prepare()
                } catch (e: Exception) {
                    return@post
                }
                if (next != 0) {
                    mediaPlayer.start()
                } else {
                    isPlayingLive.postValue(false)
                    seekPositionLive.postValue(0)
                    completeLive.postValue(true)
                }
            }
        }
        // Every successful prepare restarts the position timer, including those made by seekTo and
        // on completion.
        mediaPlayer.setOnPreparedListener {
            logDebug(this, "Prepared")
            startTimer()
        }
        mediaPlayer.setOnTimedTextListener { _, text ->
            logDebug(this, "TimedText $text")
        }
        mediaPlayer.setOnSeekCompleteListener { player ->
            if (canPlay) {
                player.start()
                isPlayingLive.postValue(true)
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener { _, what, extra ->
            logDebug(this, "mediaPlayer onError what:$what, extra:$extra")
            mediaErrorLive.postValue(1)
            isPlayingLive.postValue(false)
            true
        }
        logDebug(this, "isVoiceDownloading:$voiceDownloading")
        if (!voiceDownloading && audioList.size > 0) {
            playerHandler.post {
                if (audioList.isEmpty()) {
                    return@post
                }
                currentAudio = audioList[0]
                if (!isAudioAvailable()) {
                    return@post
                }
                try {
                    mediaPlayer.reset()
                    mediaPlayer.setDataSource(currentAudio?.mp3?.absolutePath)
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer.prepare()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Posted at once, before the queued prepare runs, so the view starts out paused.
        isPlayingLive.postValue(false)
    }

    /**
     * Replaces any earlier executor. Every 500 ms while playing it posts the global position;
     * example: durations 60000 and 45000 before the current third file, at currentPosition 3000,
     * give 108000.
     */
    private fun startTimer() {
        timer?.shutdown()
        val service = Executors.newScheduledThreadPool(1)
        service.scheduleWithFixedDelay({
            if (isPlayingLive.value == true) {
                var position = 0
                for (info in audioList) {
                    if (audioList.indexOf(info) < audioList.indexOf(currentAudio)) {
                        position += info.duration
                    }
                }
                seekPositionLive.postValue(position + mediaPlayer.currentPosition)
            }
        }, 0L, 500L, TimeUnit.MILLISECONDS)
        timer = service
    }

    private fun stopTimer() {
        logError(this, "stopTimer")
        timer?.shutdownNow()
    }

    /**
     * Refuses with a toast while an mp3 is downloading or when there is no audio; otherwise takes
     * audio focus and starts on the player thread unless the player is released or already
     * playing.
     */
    fun play() {
        logDebug(this, "play")
        if (voiceDownloading) {
            val app = App.getAppContext()
            if (app != null) {
                toast(app, TimeUtils.getString(R.string.audio_downing_please_wait))
            }
            return
        }
        if (audioList.size == 0) {
            val app = App.getAppContext()
            if (app != null) {
                toast(app, TimeUtils.getString(R.string.not_found_audio))
            }
            return
        }
        requestAudioFocus()
        playerHandler.post {
            if (playerReleased) {
                logDebug(this, "mediaPlayerReleased = true")
                return@post
            }
            if (!mediaPlayer.isPlaying) {
                logDebug(this, "mediaPlayer.start()")
                mediaPlayer.start()
                completeLive.postValue(false)
                isPlayingLive.postValue(true)
            }
        }
    }

    fun pause() {
        logDebug(this, "play")
        // Focus is given up at once, while the pause itself runs later on the player thread.
        abandonAudioFocus()
        playerHandler.post {
            if (playerReleased) {
                logDebug(this, "mediaPlayerReleased = true")
                return@post
            }
            if (mediaPlayer.isPlaying) {
                logDebug(this, "mediaPlayer.pause()")
                mediaPlayer.pause()
                isPlayingLive.postValue(false)
            }
        }
    }

    private fun requestAudioFocus() {
        (App.getAppContext()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                .requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    private fun abandonAudioFocus() {
        (App.getAppContext()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                .abandonAudioFocus(audioFocusChangeListener)
    }

    /** A seek starts playback when it completes (canPlay), so audio focus is taken first, as play() does. */
    fun prepareSeek() = requestAudioFocus()

    /**
     * Example: durations 60000, 45000 and 30000 with position 70000 pass the first file (70000 <
     * 60000 fails) and stop at the second with offset 10000. A position at or past the total finds
     * no file and nothing happens; another file is reset and prepared before the seek.
     */
    fun seekTo(position: Int) {
        logDebug(this, "Seek @ $position / $totalDuration")
        var offset = 0
        var elapsed = 0
        // Find the audio file that contains the position and the offset inside it
        val info = audioList.firstOrNull {
            logDebug(this, "Find " + it.mp3.name + " ; " + it.duration)
            offset = position - elapsed
            elapsed += it.duration
            position < elapsed
        }
        if (info != null) {
            val index = audioList.indexOf(info)
            val curIndex = audioList.indexOf(currentAudio)
            logDebug(this, "curIndex=$curIndex  index = $index  path = " + info.mp3.absolutePath)
            playerHandler.post {
                try {
                    if (index != curIndex) {
                        currentAudio = info
                        mediaPlayer.reset()
                        mediaPlayer.setDataSource(info.mp3.absolutePath)
                        mediaPlayer.prepare()
                    }
                    mediaPlayer.seekTo(offset)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The timer stops at once, while release runs on the player thread and sets playerReleased
     * after it, so play and pause queued afterwards skip the player.
     */
    fun releasePlayer() {
        logDebug(this, "releasePlayer")
        stopTimer()
        playerHandler.post {
            mediaPlayer.release()
            playerReleased = true
        }
    }

    /**
     * Runs synchronously; the paragraph needs at least one sentence, or first() throws. The first
     * sentence's own file is used when present, else the session file, and the selection bounds
     * are passed through unchanged.
     */
    fun getSelectionAudio(info: SelectionInfo, paragraph: Paragraph, success: (File, Int, Int) -> Unit) {
        val sentence = paragraph.sentences.first()
        var file = TranslatePenFiles.getAudioFile(App.getInstance()!!.getUserId(), sentence.sessionRemoteId, sentence.fileId)
        if (!file.exists()) {
            file = TranslatePenFiles.getSessionAudioFile(App.getInstance()!!.getUserId(), sentence.sessionRemoteId)
        }
        success(file, info.mStart, info.mEnd)
    }

    /**
     * Counts characters, not words: sentences "hello" and "hi" give 7. The count is saved under
     * UserManager's user id.
     */
    fun updateWordCount(result: List<Sentence>, sessionId: Int) {
        runInBackground {
            var count = 0
            if (session.deviceId == "0000") {
                for (sentence in result) {
                    count += sentence.content.length
                }
            } else {
                for (sentence in result) {
                    count += sentence.content.length
                }
            }
            sessionDao.updateWordCount(UserManager.getInstance().getUserId(), sessionId, count)
        }
    }

    /**
     * Writes only when isNew is null or not 0, so a stored 0 is never overwritten here.
     */
    fun updateNewFlag(session: Session, value: Int) {
        runInBackground {
            val isNew = session.isNew
            if (isNew == null || isNew != 0) {
                sessionDao.updateNew(App.getInstance()?.getUserId(), session.remoteId, value)
            }
        }
    }

    fun setTextSize(size: Int) {
        // setValue must be called on the main thread, unlike the postValue calls elsewhere.
        textSizeLive.value = size
    }

    /**
     * Runs its DAO calls on the caller's thread. Bit 2 of editStatus marks a pending title push
     * and is cleared only when the remote update succeeds; example: 1 becomes 3 and then 1 again.
     * Without a record, neither callback fires.
     */
    fun updateTitle(session: Session, silent: Boolean, success: () -> Unit, fail: (String) -> Unit) {
        sessionDao.updateTitle(App.getInstance()?.getUserId(), session.remoteId, session.title)
        if (!silent) {
            sessionDao.updateModifyTime(App.getInstance()?.getUserId(), session.remoteId, System.currentTimeMillis())
        }
        val record = recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
        if (record != null) {
            record.editStatus = record.editStatus bitOr 2
            recordDao.updateEditStatus(App.getInstance()?.getUserId(), session.remoteId, record.editStatus)
            RecordManager.getInstance().updateRecordTitle(record.recordId, session.title, {
                record.editStatus = record.editStatus bitAndNot 2
                recordDao.updateEditStatus(App.getInstance()?.getUserId(), session.remoteId, record.editStatus)
                success()
            }, { message: String -> fail(message) })
        }
    }

    /**
     * A null poiJson stores an empty address. Bit 4 marks the pending extra-info push and is
     * cleared on remote success; finish is called only when a record exists, without waiting for
     * the remote call.
     */
    fun updateAddress(session: Session, poiJson: PoiJson? = null, silent: Boolean = false, finish: (String) -> Unit) {
        var address = ""
        if (poiJson != null) {
            address = Gson().toJson(poiJson)
        }
        session.address = address
        if (!silent) {
            sessionDao.updateModifyTime(App.getInstance()?.getUserId(), session.remoteId, System.currentTimeMillis())
        }
        sessionDao.updateAddress(App.getInstance()?.getUserId(), session.remoteId, address)
        val record = recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
        if (record != null) {
            record.newExtraInfo = Gson().toJson(RecordManager.getInstance().buildExtraInfo(session))
            recordDao.updateNewExtraInfo(App.getInstance()?.getUserId(), record.recordId, record.newExtraInfo)
            record.editStatus = record.editStatus bitOr 4
            recordDao.updateEditStatus(App.getInstance()?.getUserId(), session.remoteId, record.editStatus)
            RecordManager.getInstance().updateNewExtraInfo(record.remoteId, record.recordId, {
                record.editStatus = record.editStatus bitAndNot 4
                recordDao.updateEditStatus(App.getInstance()?.getUserId(), session.remoteId, record.editStatus)
            }, { })
            finish(address)
        }
    }

    /**
     * Restores the user id from the login row when it is missing; finish runs on the background
     * thread and only if the session row exists.
     */
    fun refreshSession(finish: (Session) -> Unit) {
        runInBackground {
            if (App.getInstance()?.getUserId().isNullOrEmpty()) {
                val user = userDao.getLoginUser()
                App.getInstance()?.setUserId(user?.userId)
            }
            val current = sessionDao.getSession(App.getInstance()?.getUserId(), session.remoteId)
            if (current != null) {
                finish(current)
            }
        }
    }

    /**
     * The remaining storage is the parsed total minus the parsed usage, compared with the
     * duration, where a null duration counts as 0. When enough is left, the upload is queued and
     * syncStartLive posted, and success is not called; otherwise success(false) is called.
     */
    fun checkSyncLimit(success: (Boolean) -> Unit, fail: (String) -> Unit) {
        runInBackground {
            PayApi.getPayService().getUserInfo(GetUserInfoRequest(), { response: GetUserInfoResponse ->
                val info = response.userInfo
                logDebug(this, "getUserInfo $info")
                val remain = DateFormatHelper.parseTime(info.totalStorageTime) - DateFormatHelper.parseTime(info.storageUsage)
                var enough = false
                if (remain >= (session.duration ?: 0)) {
                    enough = true
                }
                logDebug(this, "getUserSynchornizeLimit " + (DateFormatHelper.parseTime(info.totalStorageTime)
                        - DateFormatHelper.parseTime(info.storageUsage)) + " - " + session.duration)
                if (enough) {
                    syncStartLive.postValue(session.remoteId)
                    RecordManager.getInstance().addUploadTask(RecordManager.IntPair(session.remoteId, 1))
                } else {
                    success(enough)
                }
            }, { message: String -> fail(message) })
        }
    }

    /**
     * Pushes any pending title (bit 2) and extra info (bit 4), then polls every 100 ms on the
     * background thread until each push reports back, whether it succeeded or failed, before
     * fetching the record.
     */
    fun syncEdits(remoteId: Int, success: () -> Unit) {
        runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.getUserId(), remoteId)
            if (record != null) {
                var titleSynced = true
                var extraSynced = true
                if ((record.editStatus bitAnd 2) == 2) {
                    titleSynced = false
                    RecordManager.getInstance().updateRecordTitle(record.recordId, session.title, {
                        record.editStatus = record.editStatus bitAndNot 2
                        recordDao.updateEditStatus(App.getInstance()?.getUserId(), session.remoteId, record.editStatus)
                        titleSynced = true
                    }, { titleSynced = true })
                }
                if ((record.editStatus bitAnd 4) == 4) {
                    extraSynced = false
                    RecordManager.getInstance().updateNewExtraInfo(record.remoteId, record.recordId, {
                        record.editStatus = record.editStatus bitAndNot 4
                        recordDao.updateEditStatus(App.getInstance()?.getUserId(), session.remoteId, record.editStatus)
                        extraSynced = true
                    }, { extraSynced = true })
                }
                // Wait until the pending title and extra info updates are done
                while (!titleSynced || !extraSynced) {
                    Thread.sleep(100L)
                }
                RecordManager.getInstance().getRecordById(record.recordId, { info: RecordInfo ->
                    RecordManager.getInstance().updateRecord(remoteId, info)
                    success()
                }, { message: String ->
                    logDebug(this, "getRecordById fail $message")
                    // A missing remote record while the session is still in Order state sends both
                    // statuses back to Create and deletes the local record.
                    if (message == "RECORD_NOT_EXIST" && session.transferStatus == TransferStatus.Order) {
                        session.transferStatus = TransferStatus.Create
                        session.storageStatus = StorageStatus.Create
                        sessionDao.updateStatus(App.getInstance()?.getUserId(), session.remoteId, session.transferStatus, session.storageStatus)
                        recordDao.delete(record)
                        sessionChangedLive.postValue(session.remoteId)
                    }
                })
            }
        }
    }

    /**
     * A client version that is too low fails at once. A server format is rejected when its major
     * or minor number exceeds 1.0: "1.1.0" and "2.0" fail, while "1.0.5" passes because only two
     * parts are compared. A non-null status other than that code still requires content to be
     * present, or c!! throws.
     */
    fun checkVersion(remoteId: Int, conflictCallback: (String) -> Unit, fail: () -> Unit, onlyCheck: Boolean = false) {
        runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.getUserId(), remoteId)
            if (record != null) {
                RecordManager.getInstance().fetchLastVersion(record.recordId) { status: Status?, c: RecordContent? ->
                    if (status?.code == "RECORD_FORMAT_CLIENT_VERSION_TOO_LOW") {
                        fail()
                        return@fetchLastVersion
                    }
                    val content = c!!
                    val currentFormatVersion = content.versionInfo.currentFormatVersion
                    logDebug(this, "getItemVersion -  $currentFormatVersion vs. 1.0.1")
                    if ("1.0.1" != currentFormatVersion) {
                        val current = currentFormatVersion.split(".")
                        val supported = "1.0.1".split(".")
                        if (current[0].toInt() > supported[0].toInt() || (current[0].toInt() == supported[0].toInt() && current[1].toInt() > supported[1].toInt())) {
                            fail()
                            return@fetchLastVersion
                        }
                    }
                    // onlyCheck stops after the format test, so no content is pushed or fetched.
                    if (onlyCheck) {
                        return@fetchLastVersion
                    }
                    // When the speaker count and smooth flag match and bit 1 is set, an equal
                    // version pushes local content and a different one reports the server version
                    // as a conflict; without bit 1, an equal version does nothing. Any other case
                    // fetches the server result and posts the id.
                    if (record.currentSpeaker == content.versionInfo.speakerCnt && record.smooth == content.versionInfo.smooth) {
                        if ((record.editStatus bitAnd 1) == 1) {
                            if (record.version == content.versionInfo.version && record.subVersion == content.versionInfo.subversion) {
                                updateContent(remoteId)
                            } else {
                                conflictCallback(content.versionInfo.version)
                            }
                            return@fetchLastVersion
                        }
                        if (record.version == content.versionInfo.version && record.subVersion == content.versionInfo.subversion) {
                            return@fetchLastVersion
                        }
                        RecordManager.getInstance().fetchEditResult(record.recordId, "", true, {
                            sessionChangedLive.postValue(remoteId)
                        }, { })
                    } else {
                        RecordManager.getInstance().fetchEditResult(record.recordId, "", true, {
                            sessionChangedLive.postValue(remoteId)
                        }, { })
                    }
                }
            }
        }
    }

    /**
     * Stores the given version on the record first, when there is one, then saves the edit result
     * remotely, ignoring both outcomes.
     */
    fun updateContent(remoteId: Int, version: String? = null) {
        runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.getUserId(), remoteId)
            if (record != null) {
                if (version != null) {
                    record.version = version
                    recordDao.update(record)
                }
                RecordManager.getInstance().saveEditResult(record.remoteId, record.currentSpeaker, record.smooth, { }, { })
            }
        }
    }

    /**
     * Fetches the chosen version and clears bit 1 only on success, then posts the id.
     */
    fun resolveConflict(remoteId: Int, version: String) {
        runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.getUserId(), remoteId)
            if (record != null) {
                RecordManager.getInstance().fetchEditResult(record.recordId, version, true, {
                    record.editStatus = record.editStatus bitAndNot 1
                    recordDao.updateEditStatus(App.getInstance()?.getUserId(), record.remoteId, record.editStatus)
                    sessionChangedLive.postValue(remoteId)
                }, { })
            }
        }
    }

    fun loadRecord(finish: (Record?) -> Unit) {
        runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
            finish(record)
        }
    }

    /**
     * The cloud update is requested with continueQueue false; the callback runs on the background
     * thread.
     */
    fun resetFrontStatus(remoteId: Int, callback: () -> Unit) {
        runInBackground {
            session.frontStatus = FrontStatus.Created
            sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), remoteId, session.frontStatus)
            CloudSyncManager.get().updateCloudSession(session.remoteId, continueQueue = false)
            callback()
        }
    }

    val playingChanged = MutableLiveData<Boolean>()
    private var continueTrans = false
    private val continueSessionId = MutableLiveData<Int>()

    /** Set when the user continues transcription after the free window ran out. */
    fun setContinueTrans(flag: Boolean) { continueTrans = flag }

    fun getContinueSessionId() = continueSessionId

    /** Null until a session with an id (not 0) is known. */
    fun getCurrentSession(): Session? = if (::session.isInitialized && session.remoteId != 0) session else null

    fun isStopped() = teemoService.getState() == TeemoService.STATUS_STOPPED

    fun fetchCloudData() {
        RecordManager.getInstance().addDownloadTask(RecordManager.RecognizeRequest(session.remoteId))
    }

    fun export(type: ExportType, success: (File) -> Unit, fail: (String) -> Unit) {
        RecordManager.getInstance().exportFile(type, session.remoteId, { file: File -> success(file) }, { message: String -> fail(message) })
    }

    /**
     * One playable segment; duration must share units with MediaPlayer positions, because
     * startTimer and seekTo add the two. indexOf relies on data-class equality.
     */
    @Keep
    data class AudioInfo(val mp3: File, val fileId: Int, val duration: Int)

    companion object
}
