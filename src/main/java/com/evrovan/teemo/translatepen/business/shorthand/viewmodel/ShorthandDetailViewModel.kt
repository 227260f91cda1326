/*
 * Backs the detail page of one recorded session: it loads sentences, outline paragraphs, marks,
 * sound infos, images and a waveform from Room DAOs, drives an AudioPlayer over one or more audio
 * segments, and relays transfer, sync, download and denoise events into LiveData for the page. The
 * mutable `session` field is the shared state: nearly every listener compares an incoming id with
 * session.remoteId, and many callbacks swap in a fresh database copy, then rebuild emphasisTimes
 * and reload the wave list. initialize must run first, because it assigns session and mContext and
 * registers the RecordManager, DenoiseManager and Bluetooth listeners that onCleared later
 * removes. Player work is posted to `handler` on player_thread so prepare, seek and start run in
 * order, while delayed wave refreshes use a second HandlerThread.
 */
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
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.translatepen.room.DenoiseStatus
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.NewExtraInfo
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.EmptyAudioData
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import android.bluetooth.BluetoothDevice
import com.evrovan.teemo.translatepen.manager.IntEventListener
import com.evrovan.teemo.translatepen.manager.ErrorItem
import com.evrovan.teemo.translatepen.manager.DownloadProgress
import com.evrovan.teemo.translatepen.manager.Callback
import com.evrovan.teemo.translatepen.manager.ErrorResultListener
import com.evrovan.teemo.translatepen.manager.SyncListener
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslateListener
import com.evrovan.teemo.translatepen.manager.fromJsonString
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject
import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.hasDenoiseFile
import com.evrovan.teemo.log.util.hasMp3OrImportFile
import com.evrovan.teemo.log.util.hasMusicFile
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.DateFormatHelper
import com.evrovan.teemo.translatepen.business.pay.SimpleRecord
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.manager.ItemListener
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.RecordTransferProgress
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.SyncResult
import com.evrovan.teemo.translatepen.manager.TranslateCallback
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.TypedResultListener
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.OutlineDao
import com.evrovan.teemo.translatepen.room.OutlineSentenceDao
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SoundInfo
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ParagraphRepository
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.util.ArrayList
import java.util.HashMap
import com.evrovan.teemo.log.util.readWaveJson
import com.evrovan.teemo.log.util.writeWaveJson
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.manager.BluetoothController
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.OutlineSentence
import com.evrovan.teemo.translatepen.util.FileUtils2
import java.util.Random
import kotlin.jvm.internal.Ref
import android.media.MediaPlayer
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.manager.noisereduce.PlayerListener
import com.evrovan.teemo.translatepen.manager.noisereduce.ext.PlayerFactory
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import com.evrovan.teemo.log.util.bitAndNot
import com.evrovan.teemo.log.util.bitOr
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.SpeakerNameConf
import com.evrovan.teemo.translatepen.manager.noisereduce.AudioPlayer
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.log.util.bitAnd
import com.evrovan.teemo.translatepen.business.home.helper.TransferCenter
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoRequest
import com.evrovan.teemo.translatepen.bean.RecordContent
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.business.shorthand.view.EmphasisData
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.bean.NonSpeechSoundType
import com.evrovan.teemo.translatepen.business.pay.GetAssetRequest
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import java.lang.reflect.Type
import android.text.format.Formatter
import com.evrovan.teemo.log.util.hasMp3OrWav
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.manager.DenoiseManager
import com.evrovan.teemo.translatepen.room.EmphasisDao
import com.evrovan.teemo.translatepen.room.SoundInfoDaoProxy
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.SoundInfoDao
import com.evrovan.teemo.translatepen.room.UserDao

/**
 * The Application given to the constructor is kept in appContext and used for database access,
 * pingbacks, the network type check and file-size formatting.
 */
class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {
    companion object

    private var appContext: Application = application

    var isLoading = MutableLiveData<Boolean>().apply { value = false }

    private val rightCheckHelper = RightCheckHelper("GT_DENOISE", "TFT_DENOISE", TimeUtils.getString(R.string.rec_noise_reduce))

    private val compressRightCheck = RightCheckHelper("GT_COMPRESS_EMPTY", "TFT_COMPRESS_EMPTY", TimeUtils.getString(R.string.record_smart_play))

    /**
     * Holds whatever LiveData object DenoiseManager's denoisePercentsData returns when this view
     * model is constructed.
     */
    private val emphasisMap: LiveData<HashMap<Int, Float>> = DenoiseManager.getInstance().denoisePercentsData

    private val markPointsLiveData = MutableLiveData<Int>().apply { value = 0 }

    val pageIndex = MutableLiveData<Int>()

    private val durationLiveData = MutableLiveData<Int>()

    /**
     * Every DAO below is obtained lazily from the MyDatabase singleton on first access, so the
     * database is first touched by whichever thread first reads one of these fields.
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

    /**
     * Internal rather than private because syncDenoiseState reaches it through the view model
     * passed as its parameter.
     */
    internal val recordDao by lazy { MyDatabase.getInstance(appContext).recordDao() }

    private val errorDao by lazy { MyDatabase.getInstance(appContext).imageDao() }

    private val soundInfoDao by lazy { MyDatabase.getInstance(appContext).soundInfoDao() }

    private val teemoService: TeemoService = TeemoService.getInstance()

    /**
     * Mark times in whole seconds; addEmphasis divides the player position in milliseconds by 1000
     * before adding. restoreEmphasisTimes rebuilds the list from the session's JSON fields and
     * sorts it ascending, while addEmphasis and addAIMark append without re-sorting.
     */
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
     * The LiveData object returned by TeemoService.getRecordDuration at construction time.
     */
    private val timeStamp: MutableLiveData<Long> = teemoService.getRecordDuration()

    val batteryLiveData: MutableLiveData<BatteryStatus> = StickManager.getInstance().batteryStatus

    private val syncItem = MutableLiveData<SaveTimeInfo>()

    private val transferItem = MutableLiveData<SaveTimeInfo>()

    private val uploadItem = MutableLiveData<SaveTimeInfo>()

    private val syncError = MutableLiveData<ErrorItem>()

    private val transferError = MutableLiveData<ErrorItem>()

    private val fileItem = MutableLiveData<SaveTimeInfo>()

    private val fileError = MutableLiveData<ErrorItem>()

    private val tipText = MutableLiveData<String>()

    private val countState = MutableLiveData<Int>()

    private val indexState = MutableLiveData<Int>()

    private val typeState = MutableLiveData<Int>()

    /**
     * Assigned by initialize and replaced by many database reloads; any listener or method that
     * runs before initialize throws UninitializedPropertyAccessException on first access.
     */
    lateinit var session: Session

    /**
     * Null until computeEmptyAudio runs; each EmptyAudioData holds a silent stretch from
     * checkPointAt to seekAt, both in milliseconds of the whole recording.
     */
    private var emptyAudioDatas: ArrayList<EmptyAudioData>? = null

    /**
     * Filled by computeEmptyAudio with the summed length of all silent stretches in milliseconds;
     * formatDuration prints it and registerSmartPlaySession compares it with 300000.
     */
    private var playbackPosition = 0L

    private var isSpeaking: Boolean = false

    /**
     * Errors, state changes and count changes all post their session id to pageIndex without
     * checking whether it is the open session, so the page decides whether to refresh.
     */
    private val translateCallback = object : TranslateCallback {
        override fun onError(errorItem: ErrorItem) {
            pageIndex.postValue(errorItem.sessionId)
        }

        override fun onStateChanged(sessionId: Int) {
            pageIndex.postValue(sessionId)
        }

        override fun onCountChanged(sessionId: Int) {
            pageIndex.postValue(sessionId)
        }

        override fun onItems(list: List<SaveTimeInfo>) {
            // Only the first item whose count equals the open session's remoteId is forwarded; the
            // rest of the list is ignored.
            list.firstOrNull { it.count == session.remoteId }
                    ?.let { syncItem.postValue(it) }
        }
    }

    /**
     * Download progress from RecordManager: events for other sessions are dropped, and the rate is
     * turned into a whole percentage by truncation, so a rate of 0.999 becomes 99 and does not
     * count as finished.
     */
    private val typedResultListener = object : TypedResultListener {
        override fun onResult(item: DownloadProgress) {
            if (item.count != session.remoteId) return
            val progress = (item.rate * 100).toInt()
            // A finished wave download only rewrites and republishes the wave list and returns
            // early, so fileItem receives no final event for the wave type.
            if (item.type == "wave" && progress >= 100) {
                logDebug("Transfer finish download wave")
                completedState.postValue(loadWaves(true))
                return
            }
            if (progress >= 100) {
                logDebug("downloadListener finish")
                // The memo list is fetched from the cloud only when no memo is stored locally for
                // this user and remote id.
                if (memoDao.findMemoByIndex(App.getInstance()?.userId, item.count) == null) {
                    fetchMemo(item.count)
                }
                onFileDownloaded(item)
            }
            // Every non-wave event for this session reaches fileItem, including the final one
            // after the local state has been updated.
            fileItem.postValue(item)
        }

        override fun onError(item: ErrorItem) {
            if (item.sessionId != session.remoteId) return
            fileError.postValue(item)
        }
    }

    /**
     * Transfer results from RecordManager: on completion the session is reread so marks, player,
     * waves and duration reflect what the transfer wrote to the database.
     */
    private val itemListener = object : ItemListener {
        override fun onItemRemoved(item: SaveTimeInfo) {}

        override fun onItemAdded(item: SaveTimeInfo) {
            if (item.count != session.remoteId) return
            if ((item.rate * 100).toInt() >= 100) {
                // If the database has no row for the session, the in-memory copy is kept rather
                // than failing.
                session = sessionDao.getSession(App.getInstance()?.userId, session.remoteId)
                        ?: session
                // The order matters: marks are restored and the player rebuilt before loadWaves,
                // which reads session.duration to size the wave list.
                restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
                finishNoiseReduce()
                completedState.postValue(loadWaves(true))
                durationLiveData.postValue(session.duration)
            }
            transferItem.postValue(item)
        }

        override fun onError(item: ErrorItem) {
            if (item.sessionId != session.remoteId) return
            transferError.postValue(item)
        }
    }

    /**
     * Denoise events from DenoiseManager; onPause is treated as a failed denoise run and onStop as
     * a finished one.
     */
    private val playListener = object : IntEventListener {
        override fun onPause(sessionId: Int) {
            // The failing session's stored switch is cleared for any session; the in-memory switch
            // and the status only for a failure on the current session.
            sessionDao.updateDenoiseSwitch(App.getInstance()?.userId, sessionId, 0)
            if (sessionId == session.remoteId) {
                session.denoiseSwitch = 0
                // With denoiseSwitch now 0, the following finishNoiseReduce rebuilds the audio
                // list from the original recording instead of the denoised file.
                sessionDao.updateDenoiseStatus(App.getInstance()?.userId, session.remoteId, DenoiseStatus.Create)
                finishNoiseReduce()
                completedState.postValue(loadWaves(true))
                remoteIdLiveData.postValue(sessionId)
                denoiseStateLiveData.postValue(sessionId)
            }
        }

        // A finished denoise for the open session rebuilds the player so loadAudioInfos can pick
        // up the denoised file, refreshes the waves and sends a pingback.
        override fun onStop(sessionId: Int) {
            if (sessionId == session.remoteId) {
                finishNoiseReduce()
                completedState.postValue(loadWaves(true))
                remoteIdLiveData.postValue(sessionId)
                PingbackManager.getInstance(appContext).ping(Page.tr_record_shorthand.name, Tag.M_KQAIJZCG.name)
            }
        }

        override fun onStart(sessionId: Int) {
        }
    }

    /**
     * Upload results for the open session go to uploadItem and its upload errors to syncError;
     * events for other sessions are ignored.
     */
    private val recordSyncListener = object : ErrorResultListener {
        override fun onResult(item: SaveTimeInfo) {
            if (item.count != session.remoteId) return
            uploadItem.postValue(item)
        }

        override fun onError(item: ErrorItem) {
            if (item.sessionId != session.remoteId) return
            syncError.postValue(item)
        }
    }

    private val syncCallback = object : Callback {
        override fun onComplete() {
            pageIndex.postValue(session.remoteId)
        }
    }

    private val MSG_WAIT_CNF = 111

    private val MSG_PAUSE = 112

    /**
     * This handler runs on the main looper, so both actions execute on the UI thread.
     */
    private val mainHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // MSG_WAIT_CNF stops the running recording through TeemoService; MSG_PAUSE posts a pause
        // hint formatted with the display name from the current pen configuration.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_WAIT_CNF -> {
                    logDebug("MSG_WAIT_CNF")
                    teemoService.stopRecord()
                }
                MSG_PAUSE -> {
                    tipText.postValue(TimeUtils.getString(R.string.shorthand_pause, PenConfigFactory.createConfig().displayName))
                }
            }
        }
    }

    private var denoiseEnabled = false

    /**
     * Ordered playback segments, rebuilt by loadAudioInfos: either one whole file with fileId 1 or
     * one entry per file task sorted by OrderComparator. seek, the progress timer and both
     * completion handlers index into this list.
     */
    private val audioInfos = ArrayList<AudioInfo>()

    private var autoPlay: Boolean = false

    private var focusLiveData = MutableLiveData<Boolean>()

    private var errorState2 = MutableLiveData<Int>()

    internal val progressState = MutableLiveData<Int>()

    private val durationState2 = MutableLiveData<Int>()

    private val completedState2 = MutableLiveData<Boolean>()

    private val playingState2 = MutableLiveData<Int>()

    /**
     * Only a permanent focus loss pauses playback; transient losses such as
     * AUDIOFOCUS_LOSS_TRANSIENT are ignored.
     */
    private val audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pause()
            }
        }
    }

    private val speedState = MutableLiveData<Int>()

    /**
     * Reacts to cloud downloads by tag: the tag begins with the session id followed by "_", and
     * its ending selects the branch for audio ("mp3"), extended JSON ("ext.json") or sentence JSON
     * ("json").
     */
    private val downloadListener = object : DownloadTask("DownloadListener") {
        override fun onStart(progress: Progress) {
            logDebug("OkDownload onStart, ${progress.tag},${progress.speed}, ${progress.fraction}")
            // onStart, onProgress and onError require a non-null tag; a null one throws
            // NullPointerException at the !! operator.
            val tag = progress.tag!!
            if (tag.endsWith("mp3")) {
                setAudioDownloading(true)
            }
        }

        override fun onProgress(progress: Progress) {
            logDebug("OkDownload onProgress, ${progress.tag},${progress.speed}, ${progress.fraction}")
            val tag = progress.tag!!
            // A fraction of exactly 1.0 is left to onFinish, so intermediate progress is posted
            // only while the audio is still arriving.
            if (tag.endsWith("mp3") && progress.fraction != 1.0f) {
                setAudioDownloading(true)
                // The tag starts with the session id, followed by "_"
                val parts = progress.tag!!.split("_")
                // For a tag starting with "42_" the first part is "42", so progress is reported
                // for session 42; a tag without a leading number makes toInt throw
                // NumberFormatException.
                fileItem.postValue(RecordTransferProgress(progress.fraction, parts[0].toInt()))
            }
        }

        override fun onError(progress: Progress) {
            logDebug("OkDownload onError, ${progress.tag}, ${progress.exception?.message}")
            // Download errors are posted for the session id taken from the tag, with an empty
            // message when the exception has none.
            val parts = progress.tag!!.split("_")
            val message = progress.exception?.message ?: ""
            fileError.postValue(ErrorItem(message, parts[0].toInt()))
        }

        // Null or empty tags are ignored; otherwise each branch marks its part ready, and the
        // shared check after the branches decides whether the whole download counts as complete.
        override fun onFinish(file: File, progress: Progress) {
            logDebug("OkDownload onFinish, ${progress.tag},${progress.speed}, ${progress.fraction}")
            val tag = progress.tag
            if (tag == null || tag.isEmpty()) {
                return
            }
            val parts = progress.tag!!.split("_")
            if (progress.tag!!.endsWith("mp3")) {
                // The audio branch works from the in-memory session fields: marks are restored,
                // then finishNoiseReduce rebuilds the audio list and player around the new file.
                setAudioDownloading(false)
                restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
                finishNoiseReduce()
                audioReady = true
            } else if (progress.tag!!.endsWith("ext.json")) {
                val jsonFile = File(progress.filePath)
                var json: JSONObject? = null
                try {
                    json = FileUtils2.readJson(jsonFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // json stays null when reading failed, and optString returns an empty string when
                // the key is missing, so both cases skip writing the wave file.
                val wave = json?.optString("wave")
                logDebug("EXT_JSON $wave")
                if (wave != null && wave.isNotEmpty()) {
                    // The decoded bytes replace the session's wave file; write and close errors
                    // are only printed, and waveReady is set after the write attempt either way.
                    val bytes = fromJsonString(wave)!!
                    val waveFile = TranslatePenFiles.getWaveFile(App.getInstance()!!.userId, session.remoteId)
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
                // loadWaves(true) rewrites the wave file so its length matches the session
                // duration at one value per 500 ms.
                completedState.postValue(loadWaves(true))
                if (state == 1) {
                    downloadStateLiveData.postValue(false)
                }
            } else if (progress.tag!!.endsWith("json")) {
                val jsonFile = File(progress.filePath)
                var json: JSONObject? = null
                try {
                    json = FileUtils2.readJson(jsonFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val sentencesText = json?.optString("sentences")
                var array: JSONArray? = null
                if (!TextUtils.isEmpty(sentencesText)) {
                    array = JSONArray(sentencesText)
                }
                val sentences = ArrayList<Sentence>()
                if (array != null) {
                    if (array.length() > 0) {
                        // Stored sentences are deleted only when the array has at least one
                        // element, so an empty or missing array keeps the local sentences.
                        sentenceDao.deleteSentencesBySession(App.getInstance()?.userId, parts[0].toInt())
                    }
                    for (index in 0 until array.length()) {
                        val element = array.optJSONObject(index)
                        // Each array element becomes a Sentence whose sentenceId is its array
                        // index; missing begin, end or tag values read as 0 through optInt.
                        val sentence = Sentence(session.deviceId, session.remoteId, 1,
                                element.optInt("begin").toLong(), element.optInt("end").toLong(),
                                element.optString("text"), element.optString("translation"),
                                tag = element.optInt("tag"), sentenceId = index)
                        sentenceDao.insertSentence(sentence)
                        sentences.add(sentence)
                    }
                }
                if (sentences.size > 0) {
                    // The word count is reported only when at least one sentence arrived.
                    reportWordCount(sentences, session.remoteId)
                }
                if (state == 1) {
                    downloadStateLiveData.postValue(false)
                }
                SparseArray<Int>().put(session.remoteId, 1)
                sentenceReady = true
            } else {
                progress.tag!!.endsWith("avc")
            }
            // The download counts as complete once audio is ready and either the sentences are
            // ready or the session has no summary. For example, if the audio finishes first while
            // a summary exists, nothing is posted; when the sentence JSON finishes later,
            // localStatus becomes 1 and that event's fraction is posted.
            if (audioReady && (sentenceReady || TextUtils.isEmpty(session.summary))) {
                sessionDao.updateLocalStatus(App.getInstance()!!.userId, session.remoteId, 1)
                val tagParts = progress.tag!!.split("_")
                fileItem.postValue(RecordTransferProgress(progress.fraction, tagParts[0].toInt()))
            }
        }

        override fun onRemove(progress: Progress) {
            logDebug("OkDownload onRemove, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }
    }

    private var playerThread = HandlerThread("player_thread")

    internal lateinit var handler: Handler

    private var emphasisThread = HandlerThread("get_emphasis_thread")

    private lateinit var emphasisHandler: Handler

    /**
     * Each HandlerThread must be started before its looper is read, because getLooper returns null
     * for a thread that is not alive; the handlers are then bound to those loopers.
     */
    init {
        appContext = application
        playerThread.start()
        handler = Handler(playerThread.looper)
        emphasisThread.start()
        emphasisHandler = Handler(emphasisThread.looper)
    }

    /**
     * Indexes into the 500 ms wave bars covered by silent stretches; filled once by
     * buildMarkIndexes.
     */
    private var markIndexes = ArrayList<Int>()

    lateinit var mContext: Context

    val statusTextLiveData = MutableLiveData<String>()

    val saveRightCheck = RightCheckHelper("", "", "")

    private val progressLiveData = MutableLiveData<Int>()

    private val codeLiveData = MutableLiveData<Int>()

    private val imageDao: ImageDao by lazy { MyDatabase.getInstance(getApplication<Application>()).imageDao() }

    private val memoDao: MemoDao by lazy { MyDatabase.getInstance(getApplication<Application>()).memoDao() }

    private val outlineDao: OutlineDao by lazy { MyDatabase.getInstance(getApplication<Application>()).outlineDao() }

    private val outlineSentenceDao: OutlineSentenceDao by lazy { MyDatabase.getInstance(getApplication<Application>()).outlineSentenceDao() }

    var updatedSessionId = MutableLiveData<Int>()
        private set

    val uploadProgressLiveData = MutableLiveData<RecordTransferProgress>()

    val downloadStatusLiveData = MutableLiveData<RecordTransferProgress>()

    val taskLiveData = MutableLiveData<RecordTransferProgress>()

    val uploadErrorItem = MutableLiveData<ErrorItem>()

    val errorItemLiveData = MutableLiveData<ErrorItem>()

    val progressItemLiveData = MutableLiveData<RecordTransferProgress>()

    val errorItemLiveData2 = MutableLiveData<ErrorItem>()

    val textLiveData = MutableLiveData<String>()

    val pageLiveData = MutableLiveData<Int>()

    val countLiveData = MutableLiveData<Int>()






    /**
     * Registered in initialize and removed in onCleared; it ignores every state change.
     */
    private val connectStateListener: ConnectStateListener = object : ConnectStateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {}
    }

    private val memberStatus = MutableLiveData<Int>()

    /**
     * refreshEmphasis rereads the session before loadWaves so the wave list is sized with the
     * duration the sync stored.
     */
    private fun onSyncFinished(result: SyncResult) {
        pageIndex.postValue(session.remoteId)
        refreshEmphasis(session.remoteId)
        completedState.postValue(loadWaves(true))
        session.localStatus = 1
        sessionDao.updateLocalStatus(App.getInstance()?.getUserId(), session.remoteId, session.localStatus)
        updatedSessionId.postValue(result.sessionId)
    }

    /**
     * Runs the loading in a ThreadUtil.runInBackground block and calls ready from that same block,
     * so the caller must switch threads before touching views. The session passed to ready is the
     * freshly read one and may be null, while this.session keeps its old value in that case.
     */
    fun loadContent(ready: (List<Sentence>, List<OutlineParagraph>, Record?, Session?, List<Emphasis>, List<SoundInfo>,
                            List<Image>) -> Unit) {
        ThreadUtil.runInBackground {
            val session = sessionDao.getSession(App.getInstance()?.getUserId(), this.session.remoteId)
            val details = recordDao.getRecord(App.getInstance()?.getUserId(), this.session.remoteId)
            if (session != null) {
                this.session = session
            }
            val items: List<Image> = ParagraphRepository.getInstance().loadImages(details)
            // Sentence offsets come from audioInfos, so they match the segments built by the last
            // loadAudioInfos call.
            ready(ParagraphRepository.getInstance().getSentencesWithOffset(this.session, audioInfos),
                buildOutlineParagraphs(), details, session, getEmphasisList(details?.recordId),
                getSoundInfoList(details?.recordId), items)
        }
    }

    /**
     * Refreshes this.session from the database when a row exists and hands both rows, either
     * possibly null, to the callback from the block in which they were read.
     */
    fun loadRecordAndSession(sucess: (Record?, Session?) -> Unit) {
        ThreadUtil.runInBackground {
            val session = sessionDao.getSession(App.getInstance()?.getUserId(), this.session.remoteId)
            val details = recordDao.getRecord(App.getInstance()?.getUserId(), this.session.remoteId)
            if (session != null) {
                this.session = session
            }
            sucess(details, session)
        }
    }

    fun resetSessionFlag() {
        ThreadUtil.runInBackground {
            // Writes a new status of 0 for the open session.
            sessionDao.updateNewStatus(App.getInstance()?.getUserId(), session.remoteId, 0)
        }
    }

    fun scheduleRefresh() {
        // After 5000 ms the wave list is reloaded on the emphasis thread without a forced rewrite;
        // loadWaves still rewrites the file if its length no longer matches the duration.
        emphasisHandler.postDelayed({ completedState.postValue(loadWaves()) }, 5000)
    }

    /**
     * Merges the two JSON arrays of seconds into emphasisTimes: for old "[30,5]" and new "[12]"
     * the result is [5, 12, 30]. Duplicates are kept, a null or empty string adds nothing, and
     * malformed JSON lets Gson throw.
     */
    fun restoreEmphasisTimes(oldEmphasis: String?, newEmphasis: String?) {
        emphasisTimes.clear()
        val type = object : TypeToken<List<Int>>() {}.type
        if (!oldEmphasis.isNullOrEmpty())
            emphasisTimes.addAll(Gson().fromJson<ArrayList<Int>>(oldEmphasis, type))
        if (!newEmphasis.isNullOrEmpty())
            emphasisTimes.addAll(Gson().fromJson<ArrayList<Int>>(newEmphasis, type))
        if (emphasisTimes.size > 1)
            emphasisTimes.sortWith(Comparator { a, b ->
                a.minus(b)
            })
    }

    /**
     * Must be called before the other methods: it binds the session and context, takes over the
     * service's LiveData objects and registers every listener. For a session with remoteId 0
     * nothing is loaded and ready is never called.
     */
    fun initialize(context: Context, session: Session, ready: (List<Sentence>,
                                                            List<OutlineParagraph>,
                                                            LinkedList<Int>,
                                                            List<Emphasis>,
                                                            List<SoundInfo>,
                                                            List<Image>
    ) -> Unit) {
        this.session = session
        this.mContext = context
        partialResult = TeemoService.partialResultsLiveData
        resultLiveData = TeemoService.resultLiveData
        RecordManager.getInstance().addErrorResultListener(recordSyncListener)
        RecordManager.getInstance().addItemListener(itemListener)
        RecordManager.getInstance().addCallback(syncCallback)
        RecordManager.getInstance().addTypedResultListener(typedResultListener)
        RecordManager.getInstance().addTranslateCallback(translateCallback)
        DenoiseManager.getInstance().addListener(playListener)
        memberStatus.postValue(UserManager.getInstance().getMemberLevel())
        noiseLevel = TeemoService.getInstance().realtimeCore.snrLiveData
        BluetoothController.getInstance().connectManager().addConnectStateListener(connectStateListener)
        if (session.remoteId != 0) {
            ThreadUtil.runInBackground {
                statusTextLiveData.postValue(TimeUtils.getString(R.string.shorthand_init))
                val details = recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
                // A Simultaneous session without a duration asks TeemoService for one and keeps it
                // in memory only.
                if (session.duration == null || session.duration == 0) {
                    if (session.type == SessionType.Simultaneous) {
                        session.duration = teemoService.updateDuration(session.remoteId)
                    }
                }
                // A Memo session still at 0 gets its duration from the audio file and stored in
                // the database; loadWaves later also writes that value into the in-memory session.
                if (session.duration == 0 && session.type == SessionType.Memo) {
                    val duration = getMediaDuration(TranslatePenFiles.getAudioFile(App.getInstance()?.getUserId(), session.remoteId))
                    sessionDao.updateDuration(App.getInstance()?.getUserId(), session.remoteId, duration)
                }
                // Music recordings are forced to FrontStatus.Processed, because play and seek
                // refuse to run for any other front status.
                if (session.recordType == RecordType.Music) {
                    if (session.frontStatus != FrontStatus.Processed) {
                        session.frontStatus = FrontStatus.Processed
                        sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), session.remoteId, FrontStatus.Processed)
                        updatedSessionId.postValue(session.remoteId)
                    }
                }
                // The player is built only when some playable file exists; otherwise mediaPlayer
                // stays null and play, pause and seek have no player to act on.
                if (session.hasMusicFile() || session.hasMp3OrImportFile() || (session.denoiseSwitch == 1 && session.hasDenoiseFile())) {
                    loadAudioInfos()
                    setupMediaPlayer()
                }
                val items: List<Image> = ParagraphRepository.getInstance().loadImages(details)
                statusTextLiveData.postValue(null)
                // ready is called from the background block with the wave list loaded without a
                // forced rewrite.
                ready(ParagraphRepository.getInstance().getSentencesWithOffset(session, audioInfos),
                    buildOutlineParagraphs(), loadWaves(), getEmphasisList(details
                        ?.recordId
                ), getSoundInfoList(details?.recordId), items
                )
            }
        }
    }

    /**
     * Runs its queries on the caller's thread. When the stored expiry parses to a time before now,
     * the record loses its recordId and the session's statuses are reset before the order
     * confirmation opens.
     */
    fun reloadRecord(activity: Activity, clientId: Int) {
        val detailsRecord = recordDao.getRecord(App.getInstance()?.getUserId(), clientId)
        if (PayErrorMessages.parseLiteralTime(detailsRecord?.expiredTime ?: "") < System.currentTimeMillis()) {
            detailsRecord?.recordId = ""
            detailsRecord?.let { recordDao.updateRecord(it) }
            val session = sessionDao.getSession(App.getInstance()?.getUserId(), clientId) ?: return
            // Temp and Order storage fall back to Create; a realtime transfer keeps its status,
            // any other becomes Create.
            if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Order) {
                session.storageStatus = StorageStatus.Create
            }
            if (session.transferStatus != TransferStatus.Realtime) {
                session.transferStatus = TransferStatus.Create
            }
            sessionDao.updateTransferAndStorageStatus(
                App.getInstance()?.getUserId(), session.remoteId, session.transferStatus, session.storageStatus
            )
        }
        // The order is built from the in-memory session, not the row reread above; a null duration
        // is sent as 0 and a missing record as an empty record id.
        val list = arrayOfNulls<SimpleRecord>(1)
        list[0] = SimpleRecord(
            session.remoteId.toLong(),
            detailsRecord?.recordId ?: "",
            session.title,
            session.duration?.toLong() ?: 0.toLong(),
            false,
            session.language
        )
        PayApi.openOrderConfirm(activity, ArrayList(list.filterNotNull()))
    }

    private var currentAudio: AudioInfo? = null

    private var audioDownloading: Boolean = false


    private var audioRecorder: WaveListener? = null    //获取录音数据的监听类

    /**
     * Without a stored record nothing happens and no callback runs.
     */
    fun startPayOrder(activity: Activity, remoteId: Int, fail: (String) -> Unit) {
        val record = recordDao.getRecord(App.getInstance()?.userId, remoteId)
        if (record != null) {
            val transferOrderId = record.transferOrderId
            val noOrder = transferOrderId.isEmpty()
            // An expired record or one with an empty transfer order id is deleted and its session
            // reset; an existing, unexpired order is fetched instead.
            if (PayErrorMessages.parseLiteralTime(record.expiredTime) < System.currentTimeMillis() || noOrder) {
                recordDao.delete(record)
                val recordSession = sessionDao.getSession(App.getInstance()?.userId, remoteId)
                if (recordSession != null) {
                    if (recordSession.storageStatus == StorageStatus.Temp
                            || recordSession.storageStatus == StorageStatus.Order) {
                        recordSession.storageStatus = StorageStatus.Create
                    }
                    if (recordSession.transferStatus != TransferStatus.Realtime) {
                        recordSession.transferStatus = TransferStatus.Create
                    }
                    sessionDao.updateStatus(App.getInstance()?.userId, recordSession.remoteId,
                            recordSession.transferStatus, recordSession.storageStatus)
                    // After deletion, fail and expiredRemoteId report the expiry only when the
                    // session row exists; without it the method returns silently.
                    fail(activity.getString(R.string.shorthand_error_tips_expired))
                    logDebug(this@ShorthandDetailViewModel,
                            "ShorthandActivity startPayOrder fail ${activity.getString(R.string.shorthand_error_tips_expired)}")
                    expiredRemoteId.postValue(recordSession.remoteId)
                    return
                }
                return
            }
            // The success callback is empty; only a failure is passed on through fail with the
            // service's message.
            PayApi.fetchTransOrder(activity, transferOrderId, {}) { order, message ->
                logDebug(this@ShorthandDetailViewModel, "ShorthandActivity startPayOrder fail $order")
                fail(message)
            }
            return
        }
    }

    private fun getEmphasisList(id: String?): List<Emphasis> {
        // A null or empty record id returns an empty list without querying the database;
        // getSoundInfoList follows the same rule.
        if (id.isNullOrEmpty()) {
            return ArrayList()
        }
        return emphasisDao.queryEmphases(id!!)
    }

    private fun getSoundInfoList(id: String?): List<SoundInfo> {
        if (id.isNullOrEmpty()) {
            return ArrayList()
        }
        return soundInfoDao.getSoundInfos(id!!)
    }

    /**
     * 重组大纲
     */
    private fun buildOutlineParagraphs(): List<OutlineParagraph> {
        val record = recordDao.getRecord(App.getInstance()?.userId, session.remoteId)
        val outlines = outlineDao.findOutlinesByDevice(App.getInstance()?.userId, session.deviceId, session.remoteId)
        if (outlines.isNullOrEmpty()) {
            return arrayListOf()
        }
        val sentences: List<OutlineSentence> = outlineSentenceDao.findSentences(App.getInstance()?.userId, session.deviceId, session.remoteId) ?: ArrayList()
        val outlineRefine = ArrayList<OutlineParagraph>()
        val fontSize: Int = UserManager.getInstance().getFontSize()
        // The start flag is shared across all outlines: startAt is taken from the first matching
        // sentence after a sentence with stop == 1, and endAt from each stop sentence. For
        // sentences A (stop 0), B (stop 1), C (stop 0) in one outline, content becomes A+B+C,
        // endAt is B.end, and startAt ends as C.start because B reset the flag.
        var start = true
        outlines.forEach {
            outline ->
            run {
                // The -100 and 100 constructor values remain as startAt and endAt when no sentence
                // sets them, including an outline whose start flag was left false by a previous
                // outline without a final stop sentence.
                val olp = OutlineParagraph(-100L, 100L).apply {
                    this.summay = outline.summary
                    this.outlineId = outline.outlineId
                    this.labels = outline.labels
                    val pSentences = sentences.filter { it.outlineId == outline.outlineId }
                    outSentences = ArrayList(pSentences)
                    // The speaker names string is copied only when a record exists and its current
                    // speaker count is not 1.
                    if (record != null && record.currentSpeaker != 1) {
                        this.speakerName = record.speakerNames ?: ""
                    }
                }
                for (sen in sentences) {
                    if (outline.outlineId == sen.outlineId) {
                        if (start) {
                            olp.startAt = sen.start
                            start = false
                        }
                        olp.content = olp.content + sen.text
                        if (sen.stop == 1) {
                            olp.endAt = sen.end
                            start = true
                        }
                    }
                }
                olp.fontSize = fontSize
                outlineRefine.add(olp)
            }
        }
        return outlineRefine
    }

    fun loadRecord(recordId: String, type: Int) {
        ThreadUtil.runInBackground {
            // On a matching edit result version the session is reread and marks and waves
            // refreshed; otherwise SetEmphasisRunnable is posted to the player thread.
            RecordManager.getInstance().checkEditResultVersion(recordId, type, {
                val rd = sessionDao.getSession(session.userId, session.remoteId)
                if (null != rd) {
                    session = rd
                    restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
                    completedState.postValue(loadWaves(true))
                    pageIndex.postValue(session.remoteId)
                }
            }, {
                logDebug(this@ShorthandDetailViewModel, "switch low version")
                handler.post(SetEmphasisRunnable(this@ShorthandDetailViewModel))
            })
        }
    }

    fun updateRecordVersion(flag: Boolean) {
        ThreadUtil.runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.userId, session.remoteId)
            if (null != record) {
                if (flag) {
                    // The flag chooses mode 1 or 0 for disfluency detection, using the record's
                    // own transfer language.
                    RecordManager.getInstance().disfluencyDetection(record, 1, record.transferLanguage)
                } else {
                    RecordManager.getInstance().disfluencyDetection(record, 0, record.transferLanguage)
                }
            }
        }
    }

    fun updateRecordStatusFlag(recordId: String, flag: Boolean) {
        ThreadUtil.runInBackground {
            // The local flag is written and the page refreshed before the cloud extra info update,
            // whose callbacks are both empty.
            recordDao.updateRecordFlag(session.userId, session.remoteId, if (flag) 1 else 0)
            pageIndex.postValue(session.remoteId)
            RecordManager.getInstance().updateNewExtraInfo(session.remoteId, recordId, {}) {}
        }
    }

    fun setRecordPriority(recordId: String, flag: Boolean) {
        ThreadUtil.runInBackground {
            recordDao.updateRecordPriority(App.getInstance()?.userId, session.remoteId, if (flag) 1 else 0)
            pageIndex.postValue(session.remoteId)
            RecordManager.getInstance().updateNewExtraInfo(session.remoteId, recordId, {}) {}
        }
    }

    /**
     * releasePlayer posts its stop before playerThread.quitSafely, which still delivers messages
     * already due, so the stop runs; emphasisThread.quit drops pending work such as a refresh from
     * scheduleRefresh.
     */
    override fun onCleared() {
        super.onCleared()
        releasePlayer()
        audioRecorder?.let {
            if (UserManager.getInstance().connected && StickManager.getSn() == session.sn) {
                teemoService.removeWaveListener(it)
            }
            teemoService.removeWaveListener(it)
        }
        BluetoothController.getInstance().connectManager().removeConnectStateListener(connectStateListener)
        RecordManager.getInstance().removeErrorResultListener(recordSyncListener)
        RecordManager.getInstance().removeTypedResultListener(typedResultListener)
        RecordManager.getInstance().removeItemListener(itemListener)
        RecordManager.getInstance().removeTranslateCallback(translateCallback)
        RecordManager.getInstance().removeCallback(syncCallback)
        DenoiseManager.getInstance().removeListener(playListener)
        playerThread.quitSafely()
        emphasisThread.quit()
    }

    /**
     * Builds the wave bars with one value per 500 ms of session duration. For a duration of 12345
     * ms the total is 24: a stored list of 20 gets four random values from 0 to 99 appended, a
     * list of 30 is trimmed to 24, and either change rewrites the file.
     */
    private fun loadWaves(isNeedReWrite: Boolean = false): LinkedList<Int> {
        var waves = LinkedList<Int>()
        val waveFile = TranslatePenFiles.getWaveFile(App.getInstance()!!.userId, session.remoteId)
        val normalFile = TranslatePenFiles.getAudioFile(App.getInstance()!!.userId, session.remoteId)
        var sound = normalFile
        // When the normal audio file is missing, the denoised file stands in for media-duration
        // reads.
        if (!sound.exists()) {
            sound = FileUtils2.findNrFile(App.getInstance()!!.userId!!, session.remoteId)
        }
        //速记时长为 0 时，用音频时长补齐并保存
        if (session.duration == 0 && session.type == SessionType.Memo) {
            val mediaDuration = sound.getMediaDuration()
            session.duration = mediaDuration
            sessionDao.updateDuration(App.getInstance()?.userId, session.remoteId, mediaDuration)
        }
        // The media duration is used only when session.duration is null; a stored 0 gives 0 bars,
        // and with neither a duration nor a sound file the total is 0.
        val total = if (session.duration != null) session.duration!! / 500
                else if (sound.exists()) sound.getMediaDuration() / 500
                else 0
        if (waveFile.exists()) {
            waves = readWaveJson(waveFile)
        }
        val rand = Random()
        logDebug(this@ShorthandDetailViewModel, "waveFile.exists = ${waveFile.exists()} ,waves.size = ${waves.size} ,total = $total ,isNeedReWrite = $isNeedReWrite")
        var needReWrite = false
        when {
            waves.size < total -> {
                needReWrite = true
                while (waves.size < total) {
                    waves.add(rand.nextInt(100))
                }
            }
            waves.size > total -> {
                needReWrite = true
                while (waves.size > total) {
                    waves.removeLast()
                }
            }
        }
        // isNeedReWrite forces the file to be written even when its length already matched.
        if (needReWrite || isNeedReWrite)
            waveFile.writeWaveJson(waves)
        // Null entries read from the file are replaced by 0 after writing, so the returned list
        // never holds null.
        for (index in 0 until waves.size) {
            if (waves[index] == null) waves[index] = 0
        }
        return waves
    }

    fun getCurrentAudio() = currentAudio

    fun setCurrentAudio(audio: AudioInfo?) {
        this@ShorthandDetailViewModel.currentAudio = audio
    }

    fun isAutoPlay() = autoPlay

    fun setAudioDownloading(downloading: Boolean) {
        audioDownloading = downloading
    }

    private var progressTimer: ScheduledExecutorService? = null


    internal var mediaPlayer: AudioPlayer? = null

    /**
     * True whenever a player object exists, whether or not it is playing or released.
     */
    val playbackActive get() = mediaPlayer != null

    /**
     * Sum of segment durations added by the file-task path of loadAudioInfos; only logged by seek.
     */
    private var duration = 0

    /**
     * Reset to false by setupMediaPlayer; the seek-complete listener restarts playback only while
     * it is true.
     */
    var isPlaybackStarted = false
        private set

    /**
     * Chooses the playback source: the best single file, the denoised file when the switch is on
     * and it exists, or else one segment per stored file task.
     */
    private fun loadAudioInfos() {
        audioInfos.clear()
        var file = FileUtils2.findBestFile(session.userId!!, session.remoteId)
        logDebug(this, "constructAudioInfo file path=${file.absolutePath} file.exists=${file.exists()}")
        // 检测session是否荷载降噪文件，若有则使用最佳降噪文件，否则使用原录
        if (session.denoiseSwitch == 1 && hasDenoiseFile(session)) {
            var vNrFile = (FileUtils2.findNrFile(session.userId!!, session.remoteId))
            if (vNrFile.exists()) {
                file = vNrFile
            }
        }
        if (file.exists()) {
            audioInfos.add(AudioInfo(file, 1, getMediaDuration(file)))
        }
        logDebug(this, "constructAudioInfo file path=${file.absolutePath} file.exists=${file.exists()}")

        if (audioInfos.isEmpty()) {
            // File tasks are used only when no single file exists; segments with a duration of 0
            // are skipped.
            fileTaskDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, session.remoteId).forEach {
                val audioFile = TranslatePenFiles.getSessionAudioFile(App.getInstance()!!.userId, it.sessionId, it.fileId)
                val segmentDuration = getMediaDuration(audioFile)
                if (segmentDuration > 0) {
                    duration += segmentDuration
                    // A segment with a positive duration but no file returns from loadAudioInfos
                    // itself, because forEach is inline, so later tasks and the sort are skipped.
                    if (audioFile.exists()) {
                        audioInfos.add(AudioInfo(audioFile, it.fileId, segmentDuration))
                    } else return
                }
            }
            logDebug(this, "constructAudioInfo audio info size=${audioInfos.size}")
        }
        // Sorting is needed only for more than one segment, since the single-file path adds at
        // most one entry.
        if (audioInfos.size > 1) {
            audioInfos.sortWith(OrderComparator())
        }
    }


    fun getPlayingState(): MutableLiveData<Boolean> {
        return playingState
    }

    fun getErrorState(): MutableLiveData<Int> {
        return errorState
    }

    fun getProgressState(): MutableLiveData<Int> {
        return progressState
    }

    /**
     * Returns durationState2, which the progress timer fills with the overall playback position,
     * not durationState.
     */
    fun getDurationState(): MutableLiveData<Int> {
        return durationState2
    }

    /**
     * The JvmName annotation is needed because the public completedState property already
     * generates a JVM getter named getCompletedState, and this method returns completedState2
     * instead.
     */
    @JvmName("completedState")
    fun getCompletedState(): MutableLiveData<Boolean> {
        return completedState2
    }

    fun getSpeedState(): MutableLiveData<Int> {
        return speedState
    }


    /**
     * False for no current segment or a segment whose file is missing from disk.
     */
    private fun hasCurrentAudioFile(): Boolean {
        if (currentAudio == null || currentAudio?.file == null) {
            return false
        } else if (currentAudio!!.file.exists()) {
            return true
        }
        return false
    }

    /**
     * Replaces the player and wires its listeners: music uses player type 1, while other sessions
     * use type 2, looping only when the denoise switch is on but no denoised file exists. The
     * volume comes from session.speed.
     */
    private fun setupMediaPlayer() {
        errorState.postValue(null)

        isPlaybackStarted = false
        when {
            session.recordType == RecordType.Music -> {
                mediaPlayer = PlayerFactory.createPlayer(mContext, 1)
            }
            !hasDenoiseFile(session) && session.denoiseSwitch == 1 -> {
                // 无降噪文件
                mediaPlayer = PlayerFactory.createPlayer(mContext, 2)
                mediaPlayer!!.setLooping(true)
                mediaPlayer!!.setVolume(session.speed)
            }
            else -> {
                mediaPlayer = PlayerFactory.createPlayer(mContext, 2)
                mediaPlayer!!.setLooping(false)
                mediaPlayer!!.setVolume(session.speed)
            }
        }
        logDebug(this, "mediaplayer = ${mediaPlayer?.getDataSource()}, ${session.speed}")
        // When a segment ends, the next one is loaded on the player thread; the index wraps, so
        // finishing segment 2 of 3 gives index 0, which loads the first segment without starting
        // it and reports completion. A null currentAudio gives index -1 + 1, so 0.
        mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                logDebug(this, "onComplete")
                stopProgressTimer()
                handler.post {
                    if (audioInfos.isEmpty()) {
                        return@post
                    }
                    val nextIndex = (audioInfos.indexOf(currentAudio) + 1) % audioInfos.size
                    currentAudio = audioInfos[nextIndex]
                    if (!hasCurrentAudioFile()) {
                        return@post
                    }
                    try {
                        currentAudio?.file?.absolutePath?.let { path -> mediaPlayer?.setDataSource(path) }
                    } catch (e: Exception) {
                        return@post
                    }
                    if (nextIndex != 0) {
                        mediaPlayer?.start()
                    } else {
                        playingState.postValue(false)
                        progressState.postValue(0)
                        completedState2.postValue(true)
                    }
                }
            }
        })

        // Preparation starts the progress timer without changing playingState.
        mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(p0: MediaPlayer?) {
                logDebug(this, "Prepared")
                startProgressTimer()
            }
        })

        // The AudioPlayer's own start and completion callbacks mirror the MediaPlayer handling
        // above, so either notification path advances segments the same way.
        mediaPlayer?.setInitListener(object : PlayerListener {
            override fun onStart() {
                playingState.postValue(true)
                startProgressTimer()
            }

            override fun onComplete() {
                logDebug(this, "onComplete")
                stopProgressTimer()
                handler.post {
                    if (audioInfos.isEmpty()) {
                        return@post
                    }
                    val nextIndex = (audioInfos.indexOf(currentAudio) + 1) % audioInfos.size
                    currentAudio = audioInfos[nextIndex]
                    if (!hasCurrentAudioFile()) {
                        return@post
                    }
                    try {
                        currentAudio?.file?.absolutePath?.let { path -> mediaPlayer?.setDataSource(path) }
                    } catch (e: Exception) {
                        return@post
                    }
                    if (nextIndex != 0) {
                        mediaPlayer?.start()
                    } else {
                        playingState.postValue(false)
                        progressState.postValue(0)
                        completedState2.postValue(true)
                    }
                }
            }

        })
        mediaPlayer?.setOnTimedTextListener(TimedTextLogger())

        // After a seek, playback resumes only if it had been started; landing within 500 ms of the
        // end of the last silent stretch leaves playingState false.
        mediaPlayer?.setOnSeekCompleteListener(object : MediaPlayer.OnSeekCompleteListener {
            override fun onSeekComplete(mp: MediaPlayer?) {
                if (isPlaybackStarted) {
                    mediaPlayer?.start()
                    if (!emptyAudioDatas.isNullOrEmpty()) {
                        // The !! operator means this branch expects a non-null player argument
                        // whenever silent stretches exist.
                        val position = mp?.currentPosition!!.toLong()
                        val lastEmptyAudio = emptyAudioDatas?.last()!!
                        // 跳转位置靠近最后一段空白音频时，不再置为播放状态
                        if (Math.abs(position - lastEmptyAudio.seekAt) < 500) {
                            playingState.postValue(false)
                            return
                        }
                    }
                    playingState.postValue(true)
                }
            }
        })

        // Any player error marks the session's extended file as bad through FileUtils2, reports
        // error 1 and clears playingState; returning true reports the error as handled.
        mediaPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                logDebug(this, "mediaPlayer onError what:$what, extra:$extra")
                errorState.postValue(1)
                playingState.postValue(false)
                FileUtils2.markExtAsBad(session.userId!!, session.remoteId)
                return true
            }
        })

        logDebug(this, "isVoiceDownloading:${audioDownloading}")
        // The first segment is loaded on the player thread only when no audio download is running
        // and at least one segment exists; a data source failure is only printed.
        if (!audioDownloading && audioInfos.size > 0) {

            handler.post {
                if (audioInfos.isEmpty()) {
                    return@post
                }
                currentAudio = audioInfos[0]
                if (hasCurrentAudioFile()) {
                    try {
                        currentAudio?.file?.absolutePath?.let { path -> mediaPlayer?.setDataSource(path) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        playingState.postValue(false)
    }

    /**
     * Replaces any running timer and every 500 ms publishes the overall position: the durations of
     * all segments before the current one plus the player position. With segments of 60000 and
     * 45000 ms and the second at 10000 ms, both LiveData receive 70000.
     */
    private fun startProgressTimer() {
        progressTimer?.shutdown()
        val service = Executors.newScheduledThreadPool(1)
        service.scheduleWithFixedDelay({
            // The timer thread reads the LiveData's current value, so a postValue not yet applied
            // on the main thread can delay the first update.
            if (getPlayingState().value == true) {
                var audioDuration = 0
                for (audio in audioInfos) {
                    if (audioInfos.indexOf(audio) < audioInfos.indexOf(currentAudio)) {
                        audioDuration += audio.duration
                    }
                }
                mediaPlayer?.let { player ->
                    getDurationState().postValue(player.getCurrentPosition().toInt() + audioDuration)
                    getProgressState().postValue(audioDuration + player.getCurrentPosition().toInt())
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS)
        progressTimer = service
    }

    /**
     * shutdownNow stops the schedule and interrupts a running tick; the timer object is kept and
     * shut down again by the next startProgressTimer.
     */
    private fun stopProgressTimer() {
        logError(this, "stopTimer")
        progressTimer?.shutdownNow()
    }

    private val indexList = MutableLiveData<LinkedList<Int>>()

    private var mAudioDownloading = false


    private var mPartialResult = MutableLiveData<TeemoService.PartialResultBean>()

    private var mNoiseLevel = MutableLiveData<Double>()

    private val mTimeStamp = MutableLiveData<Long>()

    private val mCountLiveData = MutableLiveData<Int>()

    private val mMainHandler: Handler = Handler(Looper.getMainLooper())

    private val downloadStateLiveData = MutableLiveData<Boolean>()

    /**
     * Set by releasePlayer once the player is stopped; play and pause do nothing while it is true,
     * and setupMediaPlayer leaves it unchanged.
     */
    var mediaPlayerReleased = false

    val expiredRemoteId = MutableLiveData<Int>()

    val aiMarkAdded = MutableLiveData<Int?>()

    val remoteIdLiveData = MutableLiveData<Int>()

    val denoiseStateLiveData = MutableLiveData<Int>()

    val denoiseBlockLiveData = MutableLiveData<Int>()

    /**
     * These three flags are set by the download listener's onFinish; audioReady and sentenceReady
     * together with the summary decide when the download is reported complete.
     */
    private var audioReady = false

    private var waveReady = false

    private var sentenceReady = false


    ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 播放音频
     */
    fun play(isFromVm: Boolean = false) {
        // Playback is refused until the session's front processing is Processed; startProcessing
        // sets Processing, which blocks it.
        if (session.frontStatus != FrontStatus.Processed) {
            logDebug("ShorthandDetailModel play FrontStatus: ${session.frontStatus}")
            return
        }

        logDebug("MediaPlayer play")

        // Clicks during an audio download are answered with a toast instead of starting playback.
        if (mAudioDownloading) { //预防下载中时点击出现引起的问题
            App.getApplication()?.toast(TimeUtils.getString(R.string.audio_downing_please_wait))
            return
        }

        if (audioInfos.size == 0) {
            // isFromVm suppresses the no-audio toast for calls made internally, such as from
            // finishNoiseReduce.
            if (!isFromVm) App.getApplication()?.toast(TimeUtils.getString(R.string.not_found_audio))
            return
        }

        logDebug("MediaPlayer", "${audioInfos[0].file.name}")

        // Only an explicit 0 blocks playback; a value that was never set is null and passes.
        if (mCountLiveData.value == 0) return //列表没有内容回来，暂不播放

        // Focus is requested on the caller's thread before the start is queued, so
        // audioFocusListener can pause if focus is later lost permanently.
        requestAudioFocus()

        handler.post {

            if (mediaPlayerReleased) {
                logDebug("MediaPlayerReleased = true")
                return@post
            }
            // isPlaying returns null when there is no player or the query throws, so only an
            // explicit false starts playback.
            if (this.isPlaying() == false) {
                logDebug("MediaPlayer.start()")
                mediaPlayer?.start()
                completedState2.postValue(false)
                playingState.postValue(true)
            }

        }
    }

    /**
     * 暂停播放
     */
    fun pause() {
        logDebug("play")

        abandonAudioFocus()
        handler.post {
            if (mediaPlayerReleased) {
                logDebug("mediaPlayerReleased = true")
                return@post
            }
            if (this.isPlaying() == true) {
                logDebug("mediaPlayer.pause()")
                mediaPlayer?.pause()
                playingState.postValue(false)
            }
        }
    }

    /**
     * Three-valued: null without a player or when the query throws, otherwise the player's own
     * answer.
     */
    fun isPlaying(): Boolean? {
        if (mediaPlayer == null) return null
        return try {
            mediaPlayer!!.isPlaying().also {
                logDebug("isPlaying ret :$it")
            }
        } catch (e: Exception) {
            logDebug("mediaPlayer isPlaying error ${e.message}")
            null
        }

    }

    /**
     * Uses the stream-based AudioManager.requestAudioFocus call with AUDIOFOCUS_GAIN on
     * STREAM_MUSIC; abandonAudioFocus releases it with the same listener.
     */
    private fun requestAudioFocus() {
        val audioManager = App.getApplication()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    private fun abandonAudioFocus() {
        val audioManager = App.getApplication()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.abandonAudioFocus(audioFocusListener)
    }

    /**
     * 根据给定播放的时长，获取要播放的文件
     * @param step 当前播放的时长， 0<= step <= duration
     */
    fun seek(step: Int) {

        // Seeking follows the same Processed and list-count guards as play.
        if (session.frontStatus != FrontStatus.Processed) {
            logDebug("ShorthandDetailModel seek FrontStatus: ${session.frontStatus}")
            return
        }
        if (mCountLiveData.value == 0) return //列表没有内容回来，暂不播放
        logDebug("Seek @ $step / $duration")
        var target: AudioInfo? = null
        var targetStep = 0
        var index = 0
        // Walks the segments accumulating their durations until step falls inside one. With
        // segments of 60000 and 45000 ms, step 70000 selects the second segment at offset 10000; a
        // step at or beyond 105000 finds nothing and no seek happens.
        for (file in audioInfos) {
            logDebug("Find ${file.file.name} ; ${file.duration}")
            targetStep = (step - index)
            index += file.duration
            if (step < index) {
                target = file
                break
            }
        }
        if (target != null) {
            val i = audioInfos.indexOf(target)

            val curI = audioInfos.indexOf(currentAudio)
            logDebug("curIndex=$curI  index = $i  path = ${target.file.absolutePath}")

            // The actual switch and seek run in PlaybackRunnable on the player thread, given the
            // current and target indexes, the target segment and the offset inside it.
            handler.post(PlaybackRunnable(curI, i, target, this, Ref.IntRef().apply { element = targetStep }))
        }
    }

    fun releasePlayer() {
        logDebug("releasePlayer")
        stopProgressTimer()

        // The stop runs on the player thread, after any queued start or seek.
        handler.post {
            mediaPlayer?.stop()
            mediaPlayerReleased = true
        }
    }

    /**
     * Uses the paragraph's first sentence, so an empty sentence list throws
     * NoSuchElementException. The per-file audio is preferred and the session's whole audio file
     * is the fallback; the selection's start and end are passed through unchanged.
     */
    fun locateAudioFile(info: SelectionInfo, x: Paragraph, success: (File, Int, Int) -> Unit) {
        val toList = x.sentences.first()

        var audioFile = TranslatePenFiles.getAudioFile(App.getInstance()!!.userId, toList.sessionRemoteId, toList.fileId)
        if (!audioFile.exists()) {
            audioFile = TranslatePenFiles.getAudioFile(App.getInstance()!!.userId, toList.sessionRemoteId)
        }


        val startTime  = info.mStart
        val endTime = info.mEnd

        success.invoke(audioFile, startTime, endTime)

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    fun getLoadingState(): MutableLiveData<Boolean> {
        // Exposes downloadStateLiveData, which the download listener sets to false after a JSON
        // part finishes.
        return downloadStateLiveData
    }

    fun updateSpeakerNames(record: Record) {
        ThreadUtil.runInBackground  {
            recordDao.updateSpeakerNames(App.getInstance()?.userId, record.remoteId, record.speakerNames)

            // split always returns at least one element, so names are always sent: "A,B" becomes
            // A, B, "", "", and names after the fourth are dropped.
            val s = record.speakerNames.split(",")
            if (s.isNotEmpty()) {
                val speakerNameConf = SpeakerNameConf(s[0], s.getOrElse(1) { "" }, s.getOrElse(2) { "" }, s.getOrElse(3) { "" })
                RecordManager.instance.renameSpeakers(record.recordId, speakerNameConf)
            }
        }
    }

    fun setSessionIndex(session: Session, c: Int) {
        ThreadUtil.runInBackground {
            // Only sessions still marked new get the new status c written.
            if (session.isNew != 0) {
                sessionDao.updateNewStatus(App.getInstance()?.userId, session.remoteId, c)
            }
        }

    }

    /**
     * Runs its database work on the caller's thread. Memo sessions update the title and the memo;
     * other sessions also sync the title to the cloud.
     */
    fun updateSession(session: Session, isOnlyAp: Boolean, success: () -> Unit, fail: (code: String) -> Unit) {
        if (session.type == SessionType.Memo) {
            sessionDao.updateTitle(App.getInstance()?.userId, session.remoteId, session.title)
            ShorthandViewModel2.updateMemoTitle(memoDao, sessionDao, recordDao, session)

        } else {
            sessionDao.updateTitle(App.getInstance()?.userId, session.remoteId, session.title)
            if (!isOnlyAp) sessionDao.updateUpdateTime(App.getInstance()?.userId, session.remoteId, System.currentTimeMillis())


            // Without a record the method returns after the local update and calls neither success
            // nor fail.
            val it = recordDao.getRecord(App.getInstance()?.userId, session.remoteId) ?: return
            // Edit status bit 2 marks a title not yet confirmed by the cloud; it is cleared only
            // on success, and syncRecordStatus retries while it is still set.
            it.editStatus = it.editStatus.bitOr(2)
            recordDao.updateEditStatus(App.getInstance()?.userId, session.remoteId, it.editStatus)
            RecordManager.instance.updateRecordTitle(it.recordId, session.title, {
                it.editStatus = it.editStatus.bitAndNot(2)
                recordDao.updateEditStatus(App.getInstance()?.userId, session.remoteId, it.editStatus)
                success()
            }, {
                fail(it)
            })
        }
    }

    fun saveSessionAddress(session: Session, poiJson: PoiJson? = null, entryPage: Boolean = false, finish: (poi: String) -> Unit) {
        // A null poiJson stores an empty address string.
        val poi = poiJson?.let { Gson().toJson(it) } ?: ""
        session.address = poi
        // entryPage skips bumping the update time, so opening the page does not count as an edit.
        if (!entryPage) sessionDao.updateUpdateTime(App.getInstance()?.userId, session.remoteId, System.currentTimeMillis())
        sessionDao.updateAddress(App.getInstance()?.userId, session.remoteId, poi)
        val record = recordDao.getRecord(App.getInstance()?.userId, session.remoteId)
        record?.let {
            it.newExtraInfo = Gson().toJson(RecordManager.instance.buildExtraInfo(session))
            recordDao.updateNewExtraInfo(App.getInstance()?.userId, it.recordId, it.newExtraInfo)

            // Bit 4 marks labels not yet confirmed by the cloud; it is cleared in the success
            // callback and otherwise left for syncRecordStatus.
            it.editStatus = it.editStatus.bitOr(4)
            recordDao.updateEditStatus(App.getInstance()?.userId, session.remoteId, it.editStatus)
            RecordManager.instance.updateRecordLabels(it.recordId, session.labels, {
                it.editStatus = it.editStatus.bitAndNot(4)
                recordDao.updateEditStatus(App.getInstance()?.userId, session.remoteId, it.editStatus)
            }, {})

            // finish is called only when a record exists and right after the label request is
            // made, without waiting for its answer.
            finish(poi)
        }
    }

    val markListLiveData: MutableLiveData<LinkedList<Int>> by lazy { MutableLiveData<LinkedList<Int>>() }

    fun checkSynchronizeLimit(success: (Boolean, Boolean) -> Unit, fail: (String) -> Unit) {
        ThreadUtil.runInBackground {
            val request = GetUserInfoRequest()
            PayApi.getPayService().getUserInfo(request, { resp ->
                val info = resp.userInfo
                logDebug("getUserInfo $info")
                // Compares the remaining storage, total minus usage as parsed by parseLiteralTime,
                // with the session duration, treating a null duration as 0.
                val data = (PayErrorMessages.parseLiteralTime(info.totalStorageTime) - PayErrorMessages.parseLiteralTime(info.storageUsage)) >= (session.duration ?: 0)
                logDebug("getUserSynchornizeLimit " + (PayErrorMessages.parseLiteralTime(info.totalStorageTime) - PayErrorMessages.parseLiteralTime(info.storageUsage)) + " - " + session.duration)
                // With enough space the upload controller is resumed and the session queued, and
                // success is not called; success runs only when space is short, so its first
                // argument is then always false.
                if (data) {
                    val controller = TransferCenter.getInstance(getApplication<Application>()).getController("upload-to-cloud-controller")
                    controller?.resumeAll()
                    RecordManager.getInstance().addUploadTask(RecordManager.IntPair(session.remoteId, 1))
                    RecordManager.getInstance().enqueueUpload(session.remoteId)
                } else {
                    success(data, info.vipInfos.isNotEmpty())
                }
            }, {
                logDebug("saveCloud $it")
                fail(it)
            })
        }
    }

    fun syncRecordStatus(remoteId : Int, success : ()->Unit){
        ThreadUtil.runInBackground {
            recordDao.getRecord(App.getInstance()?.userId, remoteId)?.let { record ->
                var updateTitleFinish = true
                // Each flag starts true and drops to false only while its pending update is in
                // flight; the success and failure callbacks both set it back so the wait below
                // ends either way.
                var updateLabelsFinish = true
                if (record.editStatus.bitAnd(2) == 2) {
                    updateTitleFinish = false
                    RecordManager.getInstance().updateRecordTitle(record.recordId, session.title, {
                        record.editStatus = record.editStatus.bitAndNot(2)
                        recordDao.updateEditStatus(App.getInstance()?.userId, session.remoteId, record.editStatus)
                        updateTitleFinish = true
                    }, {
                        updateTitleFinish = true
                    })
                }
                if (record.editStatus.bitAnd(4) == 4) {
                    updateLabelsFinish = false
                    RecordManager.getInstance().updateRecordLabels(record.recordId, record.labels, {
                        record.editStatus = record.editStatus.bitAndNot(4)
                        recordDao.updateEditStatus(App.getInstance()?.userId, session.remoteId, record.editStatus)
                        updateLabelsFinish = true
                    }, {
                        updateLabelsFinish = true
                    })
                }
                // wait until both pending updates have answered
                while(!(updateLabelsFinish && updateTitleFinish)){
                    Thread.sleep(100)
                }
                // Polls every 100 ms on the background thread until both pending updates answer,
                // then fetches the cloud record and stores it locally before calling success.
                RecordManager.getInstance().getRecordById(record.recordId, {
                    RecordManager.getInstance().updateRecord(remoteId, it)
                    success()
                }, {
                    logDebug("getRecordById fail $it")
                    // A cloud record that no longer exists resets storage to Create; if the
                    // transfer was an Order it also resets the transfer status and writes the
                    // record back.
                    if (it == "RECORD_NOT_EXIST" && session.transferStatus == TransferStatus.Order) {
                        session.transferStatus = TransferStatus.Create
                        session.storageStatus = StorageStatus.Create
                        sessionDao.updateTransferAndStorageStatus(App.getInstance()?.userId, session.remoteId, session.transferStatus, session.storageStatus)
                        recordDao.updateRecord(record)
                        pageIndex.postValue(session.remoteId)
                    } else if (it == "RECORD_NOT_EXIST" ){
                        session.storageStatus = StorageStatus.Create
                        sessionDao.updateTransferAndStorageStatus(App.getInstance()?.userId, session.remoteId, session.transferStatus, session.storageStatus)
                        pageIndex.postValue(session.remoteId)
                    }
                })
            }
        }
    }

    fun saveMarkPoints(remoteId : Int){
        ThreadUtil.runInBackground {
            recordDao.getRecord(App.getInstance()?.userId, remoteId)?.let { record->
                if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member) {
                    /**
                     * AI marks are fetched only for sessions with Temp or Member storage; the
                     * result replaces markPoints and the rebuilt waves go to markListLiveData.
                     */
                    RecordManager.getInstance().fetchAIMarks(record.recordId) { marks ->
                        sessionDao.getSessionByType(session.userId, session.remoteId)?.let {
                            session = it
                            session.markPoints = Gson().toJson(marks)
                            sessionDao.updateMarkPoints(session.userId, session.remoteId, session.markPoints!!)
                            restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
                            markListLiveData.postValue(loadWaves(true))
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the delayed AI-mark hint that addAIMark posts when the cloud answers slowly.
     */
    val hStore by lazy {
        MutableLiveData<String>()
    }

    fun loadRecordVersion(remoteId: Int, conflictCallback: (String) -> Unit, fail: () -> Unit, updateStatus: Boolean) {
        ThreadUtil.runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.userId, remoteId) ?: return@runInBackground
            val sentences = sentenceDao.getSentencesBySession(App.getInstance()?.userId, remoteId)
            RecordManager.getInstance().fetchLastVersion(record.recordId) { status: Status?, c: RecordContent? ->
                if (status?.code == "RECORD_FORMAT_CLIENT_VERSION_TOO_LOW") {
                    fail.invoke()
                    return@fetchLastVersion
                }
                // Content is only null-checked through the !! operator, after the too-low-version
                // status has been handled.
                val content = c!!
                val itemVer = content.versionInfo.currentFormatVersion
                logDebug(this, "getItemVersion -  $itemVer vs. 1.0.1")
                val clientVer: Boolean
                // Only major and minor parts are compared with "1.0.1": "1.1.0" is newer in the
                // minor part and calls fail, while "1.0.5" is not treated as newer and loading
                // continues.
                if ("1.0.1" == itemVer) {
                    clientVer = false
                } else {
                    val itemLevels = itemVer.split(".")
                    val clientLevels = "1.0.1".split(".")
                    clientVer = itemLevels[0].toInt() > clientLevels[0].toInt()
                            || (itemLevels[0].toInt() == clientLevels[0].toInt()
                            && itemLevels[1].toInt() > clientLevels[1].toInt())
                }
                if (clientVer) {
                    fail.invoke()
                    return@fetchLastVersion
                }
                // 需要获取一次注信息
                if (record.currentFormatVersion.isNullOrEmpty() || record.createFormatVersion.isNullOrEmpty()) {
                    // Records missing either format version get one extra edit-result fetch, which
                    // reloads marks and waves when it succeeds.
                    RecordManager.getInstance().fetchEditResult(record.recordId, "", true, {
                        session = sessionDao.getSession(session.userId, session.remoteId) ?: return@fetchEditResult
                        restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
                        completedState.postValue(loadWaves(true))
                        pageIndex.postValue(remoteId)
                    }, {})
                }
                // When speaker count and smoothing match the cloud, a pending local edit (bit 1)
                // is pushed if the versions match or reported as a conflict with the cloud version
                // if they differ.
                if (record.currentSpeaker == content.versionInfo.speakerCnt
                        && record.smooth == content.versionInfo.smooth) {
                    if (record.editStatus.bitAnd(1) == 1) {
                        if (record.version == content.versionInfo.version
                                && record.subVersion == content.versionInfo.subversion) {
                            setRecordVersion(remoteId)
                        } else {
                            conflictCallback.invoke(content.versionInfo.version)
                        }
                        return@fetchLastVersion
                    }

                    // With no pending edit, matching versions and local sentences present, only
                    // the page is refreshed; every other case downloads the edit result below.
                    if (record.version == content.versionInfo.version
                            && record.subVersion == content.versionInfo.subversion
                            && !sentences.isNullOrEmpty()) {
                        pageIndex.postValue(remoteId)
                        return@fetchLastVersion
                    }
                }

                RecordManager.getInstance().fetchEditResult(record.recordId, "", true, {
                    session = sessionDao.getSession(session.userId, session.remoteId) ?: return@fetchEditResult
                    restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
                    // The session's front state becomes Processed on success and Fail on failure, and only when
                    // updateStatus is true.
                    if (updateStatus) {
                        sessionDao.updateFrontState(session.userId, session.remoteId, FrontStatus.Processed)
                    }
                    completedState.postValue(loadWaves(true))
                    pageIndex.postValue(remoteId)
                }, {
                    if (updateStatus) {
                        sessionDao.updateFrontState(session.userId, session.remoteId, FrontStatus.Fail)
                    }
                })
            }
        }
    }

    fun setRecordVersion(remoteId: Int, version: String? = null) {
        ThreadUtil.runInBackground {
            val item = recordDao.getRecord(App.getInstance()?.userId, remoteId) ?: return@runInBackground
            // A null version leaves the record as stored; otherwise the changed record is written
            // through insertRecord before the edit result is saved with empty callbacks.
            if (null != version) {
                item.version = version
                recordDao.insertRecord(item)
            }
            RecordManager.getInstance().saveEditResult(item.remoteId, item.currentSpeaker, item.smooth, {
            }, {
            })
        }
    }

    fun updateEditStatus(remoteId: Int, version: String, success: () -> Unit) {
        ThreadUtil.runInBackground {
            val item = recordDao.getRecord(App.getInstance()?.userId, remoteId) ?: return@runInBackground
            session = sessionDao.getSession(session.userId, session.remoteId) ?: return@runInBackground
            // Downloads the edit result of the given version; on success the pending-edit bit 1 is
            // cleared and success is called, and a failure is ignored.
            RecordManager.getInstance().fetchEditResult(item.recordId, version, true, {
                session = sessionDao.getSession(session.userId, session.remoteId) ?: return@fetchEditResult
                restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
                item.editStatus = item.editStatus.bitAndNot(1)
                recordDao.updateEditStatus(App.getInstance()?.userId, item.remoteId, item.editStatus)
                success.invoke()
            }, {})
        }
    }

    fun fetchRecord(finish: (Record?) -> Unit) {
        ThreadUtil.runInBackground {
            val item = recordDao.getRecord(App.getInstance()?.userId, session.remoteId)
            finish.invoke(item)
        }
    }

    fun startProcessing(remoteId: Int) {
        ThreadUtil.runInBackground {
            // Processing in memory and in the database makes play and seek refuse until front
            // processing reports Processed.
            session.frontStatus = FrontStatus.Processing
            sessionDao.updateFrontStatus(App.getInstance()?.userId, remoteId, session.frontStatus)
            RecordManager.getInstance().enqueueUpload(session.remoteId)
            pageIndex.postValue(remoteId)
        }
    }


    private fun addAIMark(mark: Int? = null) {
        val fail = arrayListOf<Int>()
        try {
            val result = object : TypeToken<ArrayList<Int>>() {}.type
            // Starts from the marks that failed to send before; any exception while reading them
            // is logged and leaves only the new mark.
            fail.addAll(Gson().fromJson<ArrayList<Int>>(session.failMarkPoints, result))
        } catch (e: Exception) {
            logDebug(this@ShorthandDetailViewModel, "addAIMarks exception " + e.message)
        }
        mark?.let {
            fail.add(it)
        }
        // Only sessions with Temp or Member storage send marks to the cloud; all others store them
        // locally and report the mark through errorCodeLiveData.
        if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member) {
            val h = Runnable {
                hStore.postValue(TimeUtils.getString(R.string.ai_mark_duration_delayed))
            }
            // For transferred sessions a hint is scheduled 3000 ms later and cancelled if the
            // cloud answers first; marks are sent as second strings.
            if (session.transferStatus == TransferStatus.Transferred) {
                handler.postDelayed(h, 3000)
            }
            RecordManager.getInstance().addAIMarks(session.remoteId, PayErrorMessages.toSecondStrings(fail), {
                handler.removeCallbacks(h)
                session.failMarkPoints = Gson().toJson(arrayListOf<Int>())
                sessionDao.updateFailMarkPoints(session.userId, session.remoteId, session.failMarkPoints!!)
                // On success the pending list is emptied and merged into emphasisTimes without
                // duplicates; addEmphasis has already added the new time, so the filter prevents a
                // second copy.
                emphasisTimes.addAll(fail.filter { it !in emphasisTimes })
                session.markPoints = Gson().toJson(emphasisTimes)
                sessionDao.updateMarkPoints(session.userId, session.remoteId, session.markPoints!!)
                completedState.postValue(loadWaves(true))
                pageIndex.postValue(session.remoteId)
                aiMarkAdded.postValue(mark)
            }, {
                // On failure every pending mark, old and new, is stored as failMarkPoints so the
                // next addAIMark sends them again.
                session.failMarkPoints = Gson().toJson(fail)
                sessionDao.updateFailMarkPoints(session.userId, session.remoteId, session.failMarkPoints!!)
                completedState.postValue(loadWaves(true))
                aiMarkAdded.postValue(mark)
            })
        } else {
            session.markPoints = Gson().toJson(emphasisTimes)
            sessionDao.updateMarkPoints(session.userId, session.remoteId, session.markPoints!!)
            completedState.postValue(loadWaves(true))
            errorCodeLiveData.postValue(mark)
        }
    }

    private var bleStatusAlreadySetListener = false

    val emphasisUpdated: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val contentList: MutableLiveData<LinkedList<Int>> by lazy { MutableLiveData<LinkedList<Int>>() }

    val transferPercent: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * 添加AI标记
     */
    fun addEmphasis(list: ArrayList<EmphasisData>) {
        ThreadUtil.runInBackground {
            // The player position in milliseconds becomes whole seconds, so 65432 ms gives 65; a
            // missing player or a failing query gives 0.
            val duration = try {
                (mediaPlayer?.getCurrentPosition() ?: 0L).toInt() / 1000
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }

            // A second already marked is rejected with a duplicate hint and nothing is stored.
            if (emphasisTimes.contains(duration)) {
                transferPercent.postValue(TimeUtils.instance.getString(R.string.ai_mark_duration_duplicate))
                return@runInBackground
            }

            // Sessions that are not transferred get the mark added to the caller's list at once,
            // which is then sorted by startTime.
            if (session.transferStatus != TransferStatus.Transferred) {
                list.add(createEmphasisData(duration))
                list.sortBy { it.startTime }
            }
            emphasisTimes.add(duration)

            addAIMark(duration)
        }
    }

    /** A finished cloud file: the audio list and player are rebuilt and the session is marked local. */
    private fun onFileDownloaded(item: DownloadProgress) {
        finishNoiseReduce()
        completedState.postValue(loadWaves(true))
        session.localStatus = 1
        sessionDao.updateLocalStatus(App.getInstance()?.userId, session.remoteId, session.localStatus)
        pageIndex.postValue(item.count)
    }

    /**
     * Keeps the current session when the database has no row for the given id, and rebuilds
     * emphasisTimes only when one is found.
     */
    private fun refreshEmphasis(remoteId: Int) {
        session = sessionDao.getSession(session.userId, remoteId) ?: return
        restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
    }

    /** Re-reads the session's marks and waves and asks the page to refresh. */
    private fun reload() {
        refreshEmphasis(session.remoteId)
        completedState.postValue(loadWaves(true))
        pageIndex.postValue(session.remoteId)
    }

    /** Fetches the cloud memos not stored yet; RecordManager stores them under their session ids. */
    private fun fetchMemo(sessionId: Int) = ThreadUtil.runInBackground {
        // Without a logged-in user carrying a pstSgid nothing is fetched; only memo ids absent
        // from the local table are requested, joined with commas.
        val sgid = userDao.getLoginUser()?.pstSgid ?: return@runInBackground
        MiddleAPIManager.getInstance().getMemoVersions(sgid, { versions -> ThreadUtil.runInBackground {
            val stored = memoDao.findMemosByUserId(session.userId ?: "").map { it.memoId }
            val ids = versions.map { it.memo_id }.filter { it !in stored }
            logDebug(this, "fetchMemo $sessionId $ids")
            if (ids.isNotEmpty()) RecordManager.instance.fetchMemos(ids.joinToString(","), {}, {})
        } }, { logDebug(this, "getMemoVersions $it") })
    }

    /** Writes the session's denoise switch into the record's extra info and sends it to the cloud. */
    private fun syncDenoiseState(vm: ShorthandDetailViewModel) {
        val record = vm.recordDao.getRecord(vm.session.userId, vm.session.remoteId) ?: return
        // Empty extra info is left untouched, yet updateNewExtraInfo is still called;
        // denoiseSwitch is written as true only when the session's switch is 1.
        if (record.newExtraInfo.isNotEmpty()) {
            record.newExtraInfo = Gson().toJson(Gson().fromJson(record.newExtraInfo, NewExtraInfo::class.java).apply { denoiseSwitch = vm.session.denoiseSwitch == 1 })
            vm.recordDao.updateRecord(record)
        }
        RecordManager.instance.updateNewExtraInfo(vm.session.remoteId, record.recordId, {}, {})
    }

    fun reloadInBackground() {
        ThreadUtil.runInBackground {
            reload()
        }
    }

    /**
     * 批量删除AI标记
     */
    fun deleteEmphasis(emphasisIds: ArrayList<Int>) {
        ThreadUtil.runInBackground {
            // Transferred sessions with Temp or Member storage delete marks through the cloud and
            // refresh from the database on success; all others edit emphasisTimes locally.
            if(session.transferStatus == TransferStatus.Transferred && (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member)) {
                RecordManager.instance.deleteAIMarks(session.remoteId, emphasisIds, {
                    refreshEmphasis(session.remoteId)
                    pageIndex.postValue(session.remoteId)
                    emphasisUpdated.postValue(true)
                }, {})
            } else {
                // 更新自身数组
                emphasisIds.forEach {
                    // remove takes each id as a value in emphasisTimes and removes only its first
                    // occurrence.
                    emphasisTimes.remove(it)
                }
                session.markPoints = Gson().toJson(emphasisTimes)
                // 更新数据库
                sessionDao.updateMarkPoints(session.userId, session.remoteId, session.markPoints!!)
                contentList.postValue(loadWaves(true))
                pageIndex.postValue(session.remoteId)
            }
        }
    }

    /**
     * 按句子删除AI标记
     */
    fun deleteEmphasisBySentences(sentenceIds: ArrayList<Int>) {
        ThreadUtil.runInBackground {
            recordDao.getRecord(session.userId, session.remoteId)?.let { record ->
                val emphasisIds = arrayListOf<Int>()
                // An emphasis is collected once per listed sentence it references, so one touching
                // two selected sentences appears twice in emphasisIds.
                emphasisDao.queryEmphases(record.recordId).forEach { emphasis ->
                    val type = object : TypeToken<ArrayList<Int>>() {}.type
                    Gson().fromJson<ArrayList<Int>>(emphasis.sentenceIds, type).forEach { sentenceId ->
                        if (sentenceIds.contains(sentenceId)) {
                            emphasisIds.add(emphasis.id)
                        }
                    }

                }

                // Same split as deleteEmphasis: cloud deletion for transferred Temp or Member
                // sessions, local removal of the ids as values otherwise, with waves posted to
                // contentList.
                if (session.transferStatus == TransferStatus.Transferred && (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member)) {
                    RecordManager.instance.deleteAIMarks(session.remoteId, emphasisIds, {
                        sessionDao.getSession(session.userId, session.remoteId)?.let { newSession ->
                            session = newSession
                            restoreEmphasisTimes(session.markPoints, session.failMarkPoints)
                            contentList.postValue(loadWaves(true))
                            pageIndex.postValue(session.remoteId)
                        }
                    }, {})
                } else {
                    // 更新自身数组
                    emphasisIds.forEach {
                        emphasisTimes.remove(it)
                    }
                    session.markPoints = Gson().toJson(emphasisTimes)
                    // 更新数据库
                    sessionDao.updateMarkPoints(session.userId, session.remoteId, session.markPoints!!)
                    contentList.postValue(loadWaves(true))
                    pageIndex.postValue(session.remoteId)
                }
            }
        }

    }

    /**
     * 从云端下载录音，备忘录需先取得其内容
     */
    fun downloadFromCloud() {
        // Memo sessions need a stored memo id first; without one queryMemoContent never calls back
        // and no download is queued.
        if (session.type == SessionType.Memo) {
            queryMemoContent(session.remoteId) {
                TransferCenter.getInstance(getApplication<Application>())
                        .getController("download-from-cloud-controller")?.resumeAll()
                RecordManager.instance.addDownloadTask(RecordManager.RecognizeRequest(session.remoteId,
                        sessionType = SessionType.Memo.name, memoId = it))
            }
        } else {
            TransferCenter.getInstance(getApplication<Application>())
                    .getController("download-from-cloud-controller")?.resumeAll()
            RecordManager.instance.addDownloadTask(RecordManager.RecognizeRequest(session.remoteId))
        }
    }

    /**
     * 在后台查询内容，查到后回调
     */
    fun queryMemoContent(sessionId: Int, success: (String) -> Unit) {
        ThreadUtil.runInBackground {
            // The callback runs only when a memo exists for the session; the !! operator requires
            // a user id.
            memoDao.findMemoByIndex(App.instance?.getUserId()!!, sessionId)?.memoId?.let {
                success(it)
            }
        }
    }

    /**
     * 更新录音标签，有录音记录时先同步到服务端
     */
    fun updateSessionTag(sessionId: Int, label: String, success: () -> Unit) {
        ThreadUtil.runInBackground {
            logDebug(this, "updateSessionTag sessionId = $sessionId, label = $label")
            val record = recordDao.getRecord(App.instance?.getUserId(), sessionId)
            // Without a record the label is stored locally at once; with one it is stored only
            // after the cloud accepts it, and a failure is logged without calling success.
            if (record == null) {
                sessionDao.updateLabel(App.instance?.getUserId(), sessionId, label)
                success()
            } else {
                RecordManager.instance.updateRecordLabels(record.recordId, label, {
                    sessionDao.updateLabel(App.instance?.getUserId(), sessionId, label)
                    success()
                }, {
                    logDebug(this, "updateSessionTag fail $it")
                })
            }
        }
    }

    /**
     * 更新大纲标签，同步失败时恢复原标签
     */
    fun updateOutlineTag(sessionId: Int, outlineId: Int, label: String, success: () -> Unit, fail: (String) -> Unit) {
        ThreadUtil.runInBackground {
            logDebug(this, "updateOutlineTag sessionId = $sessionId, outlineId = $outlineId, label = $label")
            val outline = outlineDao.findOutlineByDevice(App.instance?.getUserId(), sessionId, session.deviceId, outlineId)
            if (outline != null) {
                // The new label is written locally before saving the outline, and a cloud failure
                // restores the labels read before the change; with no such outline neither
                // callback runs.
                outlineDao.updateOutlineLabel(session.deviceId, sessionId, outlineId, label)
                RecordManager.instance.saveOutline(sessionId, {
                    success()
                }, {
                    fail(it)
                    outlineDao.updateOutlineLabel(session.deviceId, sessionId, outlineId, outline.labels)
                })
            }
        }
    }

    /**
     * 删除段落及其句子，并同步到服务端
     */
    fun deleteParagraph(paragraph: OutlineParagraph, success: () -> Unit, fail: (String) -> Unit) {
        ThreadUtil.runInBackground {
            // The session is found through the first outline sentence, so an empty list throws
            // NoSuchElementException; without a session neither callback runs.
            sessionDao.getSession(App.instance?.getUserId(), paragraph.outSentences.first().remoteId)?.let { sentenceSession ->
                outlineDao.findOutlineByDevice(sentenceSession.userId, sentenceSession.remoteId,
                        sentenceSession.deviceId, paragraph.outlineId)?.let { outline ->
                    outlineDao.deleteOutline(outline)
                    outlineSentenceDao.deleteSentences(sentenceSession.userId, sentenceSession.deviceId, paragraph.outlineId)
                }
                RecordManager.instance.saveOutline(sentenceSession.remoteId, {
                    success()
                }, {
                    fail(it)
                })
            }
        }
    }

    val downloadItemLiveData: MutableLiveData<SaveTimeInfo> = MutableLiveData()

    /**
     * Result codes passed to checkSmartPlayInterests callers; only NOT_DOWNLOAD_OR_TRANS is
     * produced here, the rest come from the asset request.
     */
    enum class SmartPlayInterestsState(val status: Int) {
        VIP_NORMAL(0),
        VIP_DUE(1),
        TRIAL_VIP_NORMAL(2),
        TRIAL_VIP_DUE(3),
        TRIAL_VIP_CAN_APPLY(4),
        NOT_DOWNLOAD_OR_TRANS(5),
        SERVER_ERROR(6)
    }

    /**
     * Finds silent stretches between sentences and sums their length into playbackPosition; it
     * returns early without calling finish when stretches already exist, and does nothing without
     * sentences or a record.
     */
    fun computeEmptyAudio(finish: () -> Unit) {
        ThreadUtil.runInBackground {
            val allSentences= sentenceDao.getSentencesBySession(App.app()?.userId!!, session.remoteId)
            val record = recordDao.getRecord(App.app()?.userId!!, session.remoteId)
            if (!allSentences.isNullOrEmpty() && record != null) {
                val hotMode = record.currentSpeaker > 1
                //检测言语空挡
                if (emptyAudioDatas?.isNotEmpty() == true) {
                    // Stretches are computed once per view model; later calls keep the existing
                    // list and do not call finish.
                    return@runInBackground
                }
                emptyAudioDatas = ArrayList()
                var index = -1
                for (i in 0 until allSentences.size) {
                    // The stretch before the first sentence is always added, even a zero-length
                    // one when it starts at 0.
                    if (i == 0)
                        emptyAudioDatas!!.add(EmptyAudioData(0, allSentences[0].startAt))
                    if (i < allSentences.size - 1) {
                        val startTime = allSentences[i + 1].startAt
                        val endTime = allSentences[i].endAt
                        // In multi-speaker mode overlapping sentences are bridged: the search
                        // moves to the first later sentence ending after the current end, adds a
                        // stretch if it starts over 1000 ms later, and records its index so the
                        // sentences in between are skipped.
                        if (hotMode) {
                            if (i < index) continue
                            val diff = startTime - endTime
                            if (diff < 0) {//自然段机制下的id合并情况
                                for (j in i + 2 until allSentences.size) {
                                    val endAt = allSentences[j].endAt
                                    val diff2 = endAt - endTime
                                    if (diff2 > 0) {
                                        if (allSentences[j].startAt - endTime > 1000) {
                                            emptyAudioDatas!!.add(EmptyAudioData(endTime, allSentences[j].startAt))
                                            index = j
                                        }
                                        break
                                    }
                                }
                            } else if (diff > 1000) {//与后句大于1s没算空挡
                                emptyAudioDatas!!.add(EmptyAudioData(endTime, startTime))
                            }
                        } else {
                            //没有人热点情况
                            if (startTime - endTime > 1000) {
                                // A single-speaker example: sentences 1000 to 3000, 3500 to 6000
                                // and 8000 to 9000 with a total of 12000 give stretches (0,1000),
                                // (6000,8000) and then (9000,11999), since the 500 ms gap is
                                // ignored; the sum is 5999 ms.
                                emptyAudioDatas!!.add(EmptyAudioData(endTime, startTime))
                            }
                        }
                    }
                }
                //判断最后一句到结尾的空挡
                emptyAudioDatas!!.add(
                        EmptyAudioData(
                                allSentences[allSentences.size - 1].endAt,
                                totalDuration - 1L
                        )
                )

                // playbackPosition is reset before summing, so repeated computation does not
                // accumulate.
                playbackPosition = 0
                emptyAudioDatas?.forEach {
                    playbackPosition  += (it.seekAt - it.checkPointAt)
                }
                finish()
            }
        }
    }

    /**
     * With segments present this is the last segment's duration2, which equals its duration unless
     * given; otherwise the session duration, or 0 when null.
     */
    val totalDuration: Int
        get() {
            val defaultDuration = session.duration ?: 0
            return if (audioInfos.isEmpty()) {
                defaultDuration
            } else {
                audioInfos.last().let {
                    it.duration2
                }
            }
        }

    /**
     * Converts stretches into 500 ms wave indexes, once per view model. The start is moved up past
     * the next multiple of 500 and the end rounded down: stretch (6000,8000) yields 6500 to 8000
     * in steps of 500, so indexes 13 to 16; a start of 6200 also begins at 6500.
     */
    fun buildMarkIndexes() {
        if (markIndexes?.isNotEmpty() == true) {
            return
        }
        markIndexes = ArrayList()
        emptyAudioDatas?.forEach {
            // 空挡起止时间对齐到500ms刻度
            val checkTime = it.checkPointAt + (500 - it.checkPointAt % 500)
            val endTime = it.seekAt - it.seekAt % 500
            (checkTime..endTime step 500).forEach {
                markIndexes!!.add(it.toInt() / 500)
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored indexes.
     */
    fun getMarkIndexes():List<Int> {
        return ArrayList<Int>(markIndexes)
    }

    fun formatDuration():String {
        // Above 60000 ms whole minutes are shown, so 185000 gives 3; up to 60000 whole seconds, so
        // 5999 gives 5 and exactly 60000 gives 60; 0 gives 0 seconds.
        return if (playbackPosition > 60000) {
             "${playbackPosition / 1000 / 60}${TimeUtils.getString(R.string.minute)}" }
        else if (playbackPosition > 0) {
            "${playbackPosition / 1000}${TimeUtils.getString(R.string.second)}"
        } else {
            "0${TimeUtils.getString(R.string.second)}"
        }
    }

    /**
     * Both the asset answer and the error are cast to Int and passed straight to the caller's
     * checkResult.
     */
    private fun requestCompressEmptyAsset(checkResult: (Int) -> Unit) {
        PayApi.getPayService().getAsset(
                GetAssetRequest(mutableListOf("GT_COMPRESS_EMPTY"), false),
                AssetResponseCallback { checkResult(it as Int) },
                ErrorCallback { checkResult(it as Int) })
    }

    /**
     * True only when the session's files are local (localStatus 1) and its transfer is
     * Transferred.
     */
    val isLocalAndTransferred: Boolean
        get() {
            if (session.localStatus != 1) {
                return false
            }
            return session.transferStatus == TransferStatus.Transferred
        }

    /**
     * Offers the smart-play hint at most once per session and for at most three sessions: the
     * session must be local and transferred, have smart play off and hold at least 300000 ms of
     * silent stretches.
     */
    fun registerSmartPlaySession():Boolean {
        if (!isLocalAndTransferred) {
            return false
        }

        if (session.smartPlaySwitch == 1) {
            return false
        }

        if (playbackPosition < 300000) {
            return false
        }

        val hintedRemoteIdsJSON = UserManager.getInstance().hintedRemoteIds
        try {
            if (hintedRemoteIdsJSON.isNullOrEmpty()) {
                val hintedIds = listOf(session.remoteId)
                UserManager.getInstance().hintedRemoteIds = Gson().toJson(hintedIds)
                return true
            } else {
                val hintedIds = Gson().fromJson(hintedRemoteIdsJSON, Array<Int>::class.java).toMutableList()
                if (hintedIds.size >= 3) {
                    return false
                }

                if (hintedIds.any { t -> t == session.remoteId } ) {
                    return false
                }

                hintedIds.add(session.remoteId)
                // Stored ids [5, 9] plus remoteId 12 are written with List.toString as "[5, 9,
                // 12]", which Gson reads back as an array on the next call.
                UserManager.getInstance().hintedRemoteIds = hintedIds.toString()
                return true
            }
        } catch ( e: Exception) {
            // do nothing
        }
        // Any exception while reading or writing the hinted ids ends here and returns false.
        return false
    }

    val playbackTime:Long
        get() {
            return playbackPosition
        }

    fun checkSmartPlayInterests(checkResult: (Int) -> Unit) {
        if (!isLocalAndTransferred) {
            checkResult(SmartPlayInterestsState.NOT_DOWNLOAD_OR_TRANS.status)
            return
        }

        requestCompressEmptyAsset(checkResult)
    }

    // mode 1: 位置在空挡起点前后300ms内；mode 2: 位置落在空挡之中
    private fun findEmptyAudioData(position: Int, mode: Int): EmptyAudioData? {
        if (emptyAudioDatas.isNullOrEmpty()) {
            return null
        }
        for (i in 0 until emptyAudioDatas!!.size) {
            val data = emptyAudioDatas!![i]
            if (data != null) {
                if (mode == 1) {
                    // Mode 1 matches a stretch starting strictly within 300 ms of the position, so
                    // position 5800 matches a stretch at 6000; mode 2 needs the position strictly
                    // inside the stretch. The first match in list order wins.
                    val diff = data.checkPointAt - position
                    if (diff > -300 && diff < 300) {
                        return data
                    }
                } else if (mode == 2) {
                    val pos = position.toLong()
                    if (pos > data.checkPointAt && pos < data.seekAt) {
                        return data
                    }
                }
            }
        }
        return null
    }

    /**
     * Does nothing unless smart play is on; a found stretch is skipped by seeking to its end.
     */
    fun skipEmptyAudio(position: Int, mode: Int) {
        if (session.smartPlaySwitch != 1) {
            return
        }
        val data = findEmptyAudioData(position, mode)
        if (data != null) {
            seek(data.seekAt.toInt())
        }
    }

    fun setSmartPlaySwitch2(smartPlaySwitch: Int) {
        ThreadUtil.runInBackground {
            // The switch is written to the in-memory session, the session row and the record row
            // before the record's extra info is sent to the cloud.
            session.smartPlaySwitch = smartPlaySwitch
            sessionDao.updateRemoteInfo(
                    App.app()?.userId!!,
                    session.remoteId,
                    smartPlaySwitch
            )
            recordDao.updateRecordLevel(
                    App.app()?.userId!!,
                    session.remoteId,
                    smartPlaySwitch
            )

            val record = recordDao.getRecord(App.app()?.userId!!, session.remoteId)
            if (record != null) {
                RecordManager.instance.updateNewExtraInfo(session.remoteId, record.recordId, {}, {})
            }
        }
    }

    fun scheduleSmartPlayUpdate(sessionId: Int) {
        ThreadUtil.runInBackground {
            // Passes the single session id as a Long list to RecordManager.onTasksSelected.
            RecordManager.instance.onTasksSelected(arrayListOf(sessionId.toLong()))
        }
    }

    /**
     * The id and the start time come from the same second value, with startTime converted to
     * milliseconds and type 1 marking an emphasis.
     */
    private fun createEmphasisData(duration: Int): EmphasisData {
        val data    = EmphasisData(duration, duration.toLong() * 1000, "",
                1, "")
        return data
    }

    /**
     * Duplicate seconds are merged through a HashSet and the result sorted by start time, so [30,
     * 5, 30] gives entries at 5000 and 30000 ms.
     */
    fun getEmphasisList(): ArrayList<EmphasisData> {
        val list = arrayListOf<EmphasisData>()

        val timeList = HashSet<Int>()
        for (time in emphasisTimes) {
            timeList.add(time)
        }

        for (t in timeList) {
            val data = createEmphasisData(t)
            list.add(data)
        }

        if (list.size > 1) {
            list.sortWith(compareBy { it.startTime })
        }
        return list
    }

    fun getEmphasisDataList(sessionId: Int, recordId: String) : ArrayList<EmphasisData> {
        val record = recordDao.getRecordById(App.app()?.userId, recordId)
        val emphasisList = emphasisDao.queryEmphases(recordId)
        val dataList = ArrayList<EmphasisData>()
        if (!emphasisList.isNullOrEmpty()) {
            for (emphasis in emphasisList) {
                // Emphases without a point time are skipped; the others get their sentence text
                // joined from the stored sentenceIds JSON.
                emphasis.pointTime ?: continue
                val type: Type = object : TypeToken<ArrayList<Int>>() {}.type
                val sIdsList: ArrayList<Int> = Gson().fromJson<ArrayList<Int>>(emphasis.sentenceIds, type)  // 从emphasis中读出sentenceIds
                val item = buildEmphasisData(sessionId, emphasis, sIdsList)
                dataList.add(item)
            }
        }

        // Sound infos are included when no record exists or its soundInfoSwitch is not 0; the
        // merged list is sorted by startTime.
        if (record == null || record.soundInfoSwitch != 0) {
            val hotList = soundInfoDao.getSoundInfos(recordId)
            hotList?.let {
                if (it.isNotEmpty()) {
                    for (soundInfo in it) {
                        val item = buildSoundInfoData(sessionId, soundInfo)
                        dataList.add(item)
                    }
                }
            }
        }

        if (dataList.size > 1) {
            dataList.sortWith(compareBy { it.startTime })
        }

        return dataList
    }

    fun exportFile(type: ExportType,
                   success: (File) -> Unit, fail: (String) -> Unit) {
        RecordManager.instance.exportFile(
                type,
                session.remoteId,
                { success(it) },
                { fail(it) })
    }

    private fun buildEmphasisData(sessionId: Int, emphasis: Emphasis, sentenceIds: List<Int>): EmphasisData {
        val sentences = sentenceDao.getSentencesByIds(App.app()?.userId, sessionId, sentenceIds.toIntArray())
        val data = EmphasisData(emphasis.id,
                PayErrorMessages.parseLiteralTime(emphasis.pointTime ?: "0s"),
                NonSpeechSoundType.SET_UNDEFINED.name, 1, "")
        // Sentences with empty content are skipped without updating lastSentenceId, and a last id
        // of 0 counts as no previous sentence.
        var lastSentenceId = 0
        for (sentence in sentences) {
            if (sentence.content.isEmpty()) continue
            // 不连续的句子之间用省略号分隔
            if (lastSentenceId != 0 && sentence.sentenceId!! - lastSentenceId != 1) {
                // For sentence ids 3, 4 and 7 the content becomes text3 + text4 + "..." + text7.
                data.content = data.content + "..." + sentence.content
            } else {
                data.content = data.content + sentence.content
            }
            lastSentenceId = sentence.sentenceId!!
        }
        return data
    }

    private fun buildSoundInfoData(sessionId: Int, info: SoundInfo): EmphasisData {
        val sentence = sentenceDao.getSentencesByIds(App.app()?.userId, sessionId, intArrayOf(info.sentenceId)).firstOrNull()
        // Type 2 marks a sound info, whose content is the text of its single sentence if found.
        val data = EmphasisData(info.soundInfoId, PayErrorMessages.parseLiteralTime(info.startTime), info.type, 2, "")
        if (sentence != null) {
            data.content = data.content + sentence.content
            sentence.sentenceId!!
        }
        return data
    }


    /**
     * The same download task as downloadListener, exposed through getCloudClient so callers can
     * register downloads whose events reach this view model.
     */
    private val cloudClient: DownloadTask = downloadListener

    fun getCloudClient(): DownloadTask {
        return cloudClient
    }

    enum class DoubleSpeed(val speed: Float, val doubleSpeed: String) {
        // 0.5 0.75 1 1.25 1.5 1.75 2
        Speed_05X(0.5f, "0.5X"),
        Speed_075X(0.75f, "0.75X"),
        Speed_1X(1f, "正常倍速"),
        Speed_125X(1.25f, "1.25X"),
        Speed_15X(1.5f, "1.5X"),
        Speed_175X(1.75f, "1.75X"),
        Speed_20X(2f, "2.0X");

        companion object {
            /**
             * Matching uses exact Float equality, so 1.3f or any other value not in the table
             * returns null; fromLabel likewise needs the exact label string.
             */
            fun fromSpeed(value: Float) = values().find { it.speed.equals(value) }

            fun fromLabel(doubleSpeed: String) = values().find { it.doubleSpeed == doubleSpeed }
        }

    }

    // True when the session's transfer/storage/local status combination is none of the listed ones.
    fun isUnsupportedStatus(session: Session): Boolean {
        // Any localStatus other than 1 counts as 0; for example Transferred with Temp storage and
        // local status 0 is not listed, so the result is true.
        val localStatus = if (session.localStatus == 1) 1 else 0
        val key = "${session.transferStatus.name}_${session.storageStatus.name}_$localStatus"
        return !setOf(
            "${TransferStatus.Create.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Create.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Transferring.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Transferring.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Transferring.name}_${StorageStatus.Temp.name}_1",
            "${TransferStatus.Transferring.name}_${StorageStatus.Temp.name}_0",
            "${TransferStatus.Transferring.name}_${StorageStatus.Order.name}_1",
            "${TransferStatus.Transferring.name}_${StorageStatus.Order.name}_0",
            "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Transferred.name}_${StorageStatus.Temp.name}_1",
            "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Order.name}_${StorageStatus.Member.name}_1"
        ).contains(key)
    }

    /**
     * The stored word count is the total character length of all sentence contents, saved under
     * UserManager's userId2.
     */
    fun reportWordCount(result: List<Sentence>, sessionIndex: Int) {
        ThreadUtil.runInBackground {
            val wordCount: Int
            if (session.deviceId == "0000") {
                wordCount = result.sumBy { it.content.length }
            } else {
                wordCount = result.sumBy { it.content.length }
            }
            sessionDao.updateWordCount(UserManager.getInstance().userId2, sessionIndex, wordCount)
        }
    }

    /**
     * The value is saved as the session's speed in the background, while the player volume changes
     * at once on the caller's thread.
     */
    fun setNoiseLevel(volume: Float) {
        ThreadUtil.runInBackground {
            sessionDao.updateSpeed(session.userId, session.remoteId, volume)
        }
        mediaPlayer?.setVolume(volume)
    }

    /**
     * Checks run in this order. An existing denoise file only flips and persists the switch and rebuilds the player, with
     * no network or time check. Otherwise, turning on is blocked when the network type is above 1,
     * then fails with -100 when storage space is short. Only after both does load run and
     * processing start.
     */
    fun switchDenoise(on: Boolean, load: () -> Unit, fail: (Int) -> Unit) {
        ThreadUtil.runInBackground {
            if (hasDenoiseFile(session)) {
                session.denoiseSwitch = if (on) 1 else 0
                sessionDao.updateSessionGroup(
                    App.getInstance()?.userId,
                    session.remoteId,
                    session.denoiseSwitch
                )
                syncDenoiseState(this)
                finishNoiseReduce()
                remoteIdLiveData.postValue(session.remoteId)
                DenoiseManager.getInstance().changeDenoiseState(session.remoteId, on)
                return@runInBackground
            }
            // on is already true in this branch, so the posted block value is always 0.
            if (NetworkUtils.getNetworkType(appContext) > 1 && on) {
                denoiseBlockLiveData.postValue(if (on) 0 else 1)
                return@runInBackground
            }
            if (on && !TimeUtils.instance.hasEnoughSpace()) {
                fail.invoke(-100)
                return@runInBackground
            }
            load.invoke()
            applyDenoise(session, on)
        }
    }

    fun loadDenoiseStatus() {
        // The first callback clears the session's denoise switch locally and in the cloud extra
        // info; the second only posts 0 to denoiseStateLiveData.
        DenoiseManager.getInstance().checkLocalDenoiseStatus(session.remoteId, {
            session.denoiseSwitch = 0
            sessionDao.updateSessionGroup(
                App.getInstance()?.userId,
                session.remoteId,
                session.denoiseSwitch
            )
            syncDenoiseState(this)
            remoteIdLiveData.postValue(session.remoteId)
        }, {
            denoiseStateLiveData.postValue(0)
        })
    }


    /**
     * Falls back from the session file to the playable file and reports "0M" when neither exists.
     */
    fun loadFileSize(success: (String) -> Unit) {
        ThreadUtil.runInBackground {
            var file = TranslatePenFiles.getSessionFile(App.getInstance()?.userId, session.remoteId, session.sn)
            if (!file.exists()) {
                file = FileUtils2.findPlayableFile(
                    App.getInstance()!!.userId!!,
                    session.remoteId
                )
            }
            if (!file.exists()) {
                success.invoke("0M")
                return@runInBackground
            }
            // The reported size is twice the file length, so a 1000000-byte file is formatted as
            // 2000000 bytes.
            val size = Formatter.formatFileSize(appContext, file.length() * 2)
            success.invoke(size)
        }
    }

    /**
     * Rebuilds the audio list and player while keeping the listener's place: position and playing
     * state are read before stop, and if audio was playing the old position is sought and play
     * resumes without a toast.
     */
    private fun finishNoiseReduce() {
        val position = mediaPlayer?.getCurrentPosition() ?: 0L
        val isPlay = isPlaying() == true
        mediaPlayer?.stop()
        loadAudioInfos()
        setupMediaPlayer()
        countLiveData.postValue(1)
        if (isPlay) {
            // setupMediaPlayer queued the first data source on the player thread, and the seek's
            // PlaybackRunnable is queued after it on the same looper, so the source is set before
            // the seek runs.
            seek(position.toInt())
            play(true)
        }
    }

    fun applyDenoise(session: Session, enable: Boolean) {
        ThreadUtil.runInBackground {
            var isHasMp3OrWav = hasMp3OrWav(session)
            // The local path needs both an mp3 or wav file and the UserManager file flag;
            // otherwise disableDenoise handles the switch through the cloud.
            val isDenoiseModel = UserManager.getInstance().getFileFlagValue("denoise.zip")
            logDebug(this, "nzy isHasMp3OrWav - $isHasMp3OrWav , isDenoiseModel = $isDenoiseModel")
            if (isHasMp3OrWav && isDenoiseModel) {
                enableDenoise(enable)
            } else {
                disableDenoise(enable)
            }
        }
    }

    /**
     * Switches denoise locally and rebuilds the player so the chosen file takes effect; turning it
     * on also queues the noise-reduced upload.
     */
    private fun enableDenoise(enable: Boolean) {
        session.denoiseSwitch = if (enable) 1 else 0
        sessionDao.updateSessionGroup(App.getInstance()?.userId, session.remoteId, session.denoiseSwitch)
        DenoiseManager.getInstance().changeDenoiseState(session.remoteId, enable)
        finishNoiseReduce()
        progressLiveData.postValue(session.remoteId)
        if (enable) {
            setDenoiseRemote(true)
        }
    }

    /**
     * Stores the switch without rebuilding the player; turning it on queues the noise upload,
     * turning it off stops cloud denoise, and countLiveData gets 1 only when off.
     */
    private fun disableDenoise(enable: Boolean) {
        session.denoiseSwitch = if (enable) 1 else 0
        sessionDao.updateSessionGroup(App.getInstance()?.userId, session.remoteId, session.denoiseSwitch)
        DenoiseManager.getInstance().changeDenoiseState(session.remoteId, enable)
        progressLiveData.postValue(session.remoteId)
        countLiveData.postValue(if (!enable) 1 else 0)
        if (enable) {
            setDenoiseRemote()
        } else {
            DenoiseManager.getInstance().stopCloudDenoise(session.remoteId)
        }
    }

    fun setDenoiseRemote(reduce: Boolean = false) {
        if (reduce) {
            DenoiseManager.getInstance().enqueueNoiseReducedUpload(session.remoteId)
        } else {
            DenoiseManager.getInstance().enqueueUploadNoise(session.remoteId)
        }
    }

    /**
     * One playback segment with its file, file id and duration in milliseconds; duration2 defaults
     * to duration and is read by totalDuration.
     */
    data class AudioInfo(
        val file: File,
        val fileId: Int,
        val duration: Int,
        val duration2: Int = duration
    )

    private val exportErrorLiveData: MutableLiveData<ErrorItem> = MutableLiveData()

    private lateinit var mApplication: Application

    private var isReady = false

    private var isBusy = false

    private var isDirty = false

    lateinit var context: Context

    val stringLiveData = MutableLiveData<String>()

    private val fileDao: FileTaskDao by lazy { MyDatabase.getInstance(getApplication<Application>()).fileTaskDao() }

    private val userDao: UserDao by lazy { MyDatabase.getInstance(getApplication<Application>()).userDao() }

    private val cloudDao: CloudDao by lazy { MyDatabase.getInstance(getApplication<Application>()).cloudDao() }
}
