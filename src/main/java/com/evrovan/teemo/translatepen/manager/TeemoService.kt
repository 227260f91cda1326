/*
 * Ties a recording pen, reached through StickManager over Bluetooth, the Wi-Fi socket or OTG, to
 * the Room tables of sessions, file tasks, sentences and retransmissions: pen state events become
 * Session rows, live recording and simultaneous translation run through realtimeCore and
 * simultaneousCore, and sessions left on the pen are checked and queued for download. A check
 * (startRecording with a session id) asks the pen for durations or lengths, compares them with the
 * FileTask rows and the audio files on disk, inserts rows for missing ranges and queues download
 * runners. One worker thread, started by initialize, takes runners from taskQueue under queueLock,
 * and for background runners it waits on endLock until endTask marks them complete. initialize has
 * to run first, since the DAOs, the two cores and the worker depend on it. pauseRunner and
 * resumeRunner bracket each live recording or translation, so queued sync work stops while it
 * runs, and results go out through LiveData and listener lists.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.support.annotation.Keep
import android.util.SparseArray
import com.czt.mp3recorder.util.LameUtil
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.speech.longasr.util.CommonSharedPreference
import com.evrovan.speech.longasr.util.CommonUtils
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.compatible.c1max.C1MaxCommands
import com.evrovan.teemo.bluetooth.compatible.stick.C2Protocol
import com.evrovan.teemo.bluetooth.penconfig.CheckCompleteStrategy
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.RealtimeFinishDeleteStrategy
import com.evrovan.teemo.bluetooth.penconfig.RealtimeTimingUnitStrategy
import com.evrovan.teemo.bluetooth.penconfig.SessionDeleteStrategy
import com.evrovan.teemo.log.util.buildRangeJson
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.hasAVCFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.NotificationService
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.otg.OtgManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.SegmentListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketStateListener
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.manager.audio.FileDictation
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.runInBackground
import com.evrovan.teemo.wifi.ServerSocketManager
import com.evrovan.teemo.wifi.WifiControlManager
import com.evrovan.teemo.wifi.WifiStickManager
import com.evrovan.teemo.translatepen.manager.audiosource.FileSource
import com.evrovan.teemo.translatepen.manager.audiosource.PartFileSource
import com.evrovan.teemo.translatepen.room.Retransmission
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

/**
 * Used as one shared object: instanceLazy builds it on first use, and getInstance, instance and
 * the companion accessors all hand back that same object.
 */
class TeemoService {

    @Keep
    data class ResultBean(val sessionId: Int, val sentence: Sentence)

    @Keep
    data class PartialResultBean(val sessionId: Int, val result: String)

    /** Progress of a re-recognition of missed ranges: state 0 started, 1 running, 2 done, 3 stopped offline. */
    data class RetransmissionBean(val sessionId: Int, val state: Int, val progress: Int)

    @Keep
    data class SyncModel(val needSync: ArrayList<Int>, val syncFinish: ArrayList<Int>)

    /** Snapshot of the session task queue: paused flag, queued tasks and the running task. */
    data class Outcome(
        val isPaused: Boolean,
        val tasksInQueue: List<BaseTask>,
        val runningTask: BaseTask?)

    companion object {
        val retransmissionProgress = MutableLiveData<RetransmissionBean>()
        /**
         * Initial value of penState and the value stateNone returns. setDeviceMode only starts a
         * recording while penState equals it, and penStateObserver treats it as the idle state.
         */
        private val PEN_STATE_READY = 0
        /**
         * Error codes turned into text by getErrorMessage. fileErrorCode is also what getSession
         * reports when the pen's session list lacks the requested id, and any other code gets the
         * unknown-error text with the number appended.
         */
        private var revokedErrorCode = 1
        private var timeoutErrorCode = 2 //用于超时
        private var identifyErrorCode = 3
        private var fileErrorCode = 4
        /**
         * Interim texts with their session id; partialResultsLiveData returns this same object, so
         * observers of either name see the same values.
         */
        val partialResultLiveData: MutableLiveData<PartialResultBean> = MutableLiveData()
        /**
         * Final sentences; resultLiveData returns this same object.
         */
        val resultsLiveData: MutableLiveData<ResultBean> = MutableLiveData()
        /** Sentences recognised while pen files are downloaded. */
        val downloadRecognizeResult: MutableLiveData<ResultBean> = MutableLiveData()
        /**
         * Read through stateOne, stateTwo and stateThree. Their values 1, 2 and 3 equal
         * STATE_RECORDING, STATE_SIMULTANEOUS and STATE_CHATTING, so penState can be compared with
         * either set; setDeviceMode sets STATE_ONE when it starts a recording.
         */
        private var STATE_ONE = 1
        private var STATE_TWO = 2
        private var STATE_THREE = 3
        // The pen states by use: idle, recording (one), simultaneous (two), AB chat (three), under
        // the names the code uses for them.
        const val STATE_IDLE = 0
        const val STATE_RECORDING = 1
        const val STATE_SIMULTANEOUS = 2
        const val STATE_CHATTING = 3
        /**
         * Each alias is one of the four values above: STATUS_RECORDING and RECORD are 1, STATUS_B
         * is 2, TRANSLATION is 3, and STATUS_D, STATUS_STOPPED and STATE_COMPLETED are 0. The
         * recording and simultaneous callbacks set penState under these names.
         */
        const val STATE_RECORD = STATE_RECORDING
        const val STATUS_RECORDING = STATE_RECORDING
        const val RECORD = STATE_RECORDING
        const val STATE_SIMULANEOUS = STATE_SIMULTANEOUS
        const val STATUS_B = STATE_SIMULTANEOUS
        const val STATE_AB = STATE_CHATTING
        const val STATUS_CHATTING = STATE_CHATTING
        const val TRANSLATION = STATE_CHATTING
        const val STATUS_D = STATE_IDLE
        const val STATUS_STOPPED = STATE_IDLE
        const val STATE_COMPLETED = STATE_IDLE
        @JvmStatic fun getIdleState() = STATE_IDLE
        @JvmStatic fun getDefaultState() = STATE_IDLE
        @JvmStatic fun getStateRecording() = STATE_RECORDING
        // A paused recording keeps the recording state (the pen's PAUSED is in StickManager.stickState).
        const val STATE_PAUSED = STATE_RECORDING
        @JvmStatic fun getStatePaused() = STATE_PAUSED
        @JvmStatic fun getTranslatingState() = STATE_CHATTING
        /**
         * LazyThreadSafetyMode.SYNCHRONIZED makes concurrent first callers block on one lock, so
         * only one instance is built through this property.
         */
        val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TeemoService()
        }
        val instance: TeemoService
            @JvmName("instance") get() = instanceLazy
        @JvmStatic
        fun getInstance(): TeemoService = instanceLazy
        val partialResultsLiveData: MutableLiveData<PartialResultBean>
            get() {
                return partialResultLiveData
            }
        val resultLiveData: MutableLiveData<ResultBean>
            get() = resultsLiveData
        /**
         * These getters only expose the private STATE_* vars and PEN_STATE_READY; penStateObserver
         * compares reported states against stateNone, stateTwo and stateThree.
         */
        val stateOne: Int
            get() {
                return STATE_ONE
            }
        val stateTwo: Int
            get() {
                return STATE_TWO
            }
        val stateThree: Int
            get() {
                return STATE_THREE
            }
        val stateNone: Int
            get() {
                return PEN_STATE_READY
            }
    }

    /**
     * GetFile tasks come from the session checks through addRunner, FinishFile from
     * addFinishFileRunner, and DownloadFile is the type TaskRunner gives. removeAllRunners drops
     * queued GetFile and DownloadFile tasks but leaves FinishFile ones.
     */
    enum class TaskType { GetFile, FinishFile, DownloadFile }

    /** Base of the queued tasks, holding their type, priority and name. */
    abstract class BaseTask(
        val taskType: TaskType,
        val priority: Int,
        val name: String,
        var isCompleted: Boolean = false
    ) : Runnable

    /** Queued task entry with ID and background flag */
    abstract class IdentifiedTask(
        val id: String,
        val isBackground: Boolean,
        taskName: String,
        taskType: TaskType,
        priority: Int
    ) : BaseTask(taskType, priority, taskName) {
        /**
         * Same value as isBackground; the worker reads it to decide whether to wait on endLock
         * after run returns.
         */
        val background: Boolean get() = isBackground
        /**
         * Adds the id after the default Object text, so worker logs show lines ending in, for
         * example, "== getFiles[12]".
         */
        override fun toString() = "${super.toString()} == $id"
    }

    /** A queued pen-file download, identified by its id. */
    abstract class TaskRunner(id: String, background: Boolean) :
        IdentifiedTask(id, background, id, TaskType.DownloadFile, 0)

    /**
     * Runs a lambda as a queued task. With background true the worker keeps waiting on endLock
     * after run returns, until the action or a callback it started calls endTask on this runner;
     * with background false the worker moves on at once.
     */
    class CommandRunner(
        nameId: String,
        private var doAction: (BaseTask) -> Unit,
        background: Boolean,
        taskType: TaskType,
        priority: Int
    ) : IdentifiedTask(nameId, background, nameId, taskType, priority) {
        override fun run() {
            logWarn(this,"========= CommandRunner--> start id:$id")
            // The action receives this runner itself, so it can read id or set isCompleted.
            doAction(this)
        }
    }

    /**
     * Told through onEnabledChanged whether the pen reported itself enabled; registered with
     * addRunningStateListener.
     */
    interface StateListener {
        fun onStateChanged(state: Boolean)
    }

    /**
     * Receives an Outcome snapshot each time notifySessionTaskQueueListeners runs, which follows
     * every change to the queue or its paused flag.
     */
    interface ResultCallback {
        fun onResult(outcome: Outcome)
    }

    /**
     * Each DAO is fetched from MyDatabase on first use with context, so reading any of them before
     * initialize assigns context throws UninitializedPropertyAccessException.
     */
    val sessionDao by lazy { MyDatabase.getDatabase(context).getSessionDao() }
    private val imageDao by lazy { MyDatabase.getDatabase(context).getImageDao() }
    private val cloudDao by lazy { MyDatabase.getDatabase(context).getCloudDao() }
    val recordDao by lazy { MyDatabase.getDatabase(context).getRecordDao() }
    val sentenceDao by lazy { MyDatabase.getDatabase(context).getSentenceDao() }
    val fileTaskDao by lazy { MyDatabase.getDatabase(context).getFileTaskDao() }
    val retransmissionDao by lazy { MyDatabase.getDatabase(context).getRetransmissionDao() }
    // The same DAOs under the names some of the code uses.
    val sessionDao16: SessionDao get() = sessionDao
    val resultDao: ImageDao get() = imageDao
    val taskDao: RecordDao get() = recordDao
    val configDao: SentenceDao get() = sentenceDao
    val userDao: FileTaskDao get() = fileTaskDao
    val syncDao: RetransmissionDao get() = retransmissionDao
    /**
     * Another name for coreManager. coreManager's setter is private and nothing here assigns it,
     * so both name the same StickManager for the life of the object.
     */
    private val connectionState: StickManager get() = coreManager

    /**
     * Whole seconds of the running recording: startTimer posts its starting offset and then one
     * value per second, and stopTimer posts 0; getRecordStatus returns it.
     */
    private val connectionStateLiveData = MutableLiveData<Int>()
    /**
     * Milliseconds of the running recording, posted every 50 ms by startTimer and reset to 0 by
     * stopTimer, which first reads it into duration; getRecordDuration returns it.
     */
    private val durationLiveData = MutableLiveData<Long>()
    /**
     * The runner the worker took from the queue, or the head it is waiting on, since the worker
     * sets it from peek on every pass; Java sees the getter as runningTask().
     */
    var currentRunner: IdentifiedTask? = null // 正在执行的runner
        @JvmName("runningTask") get
        private set
    /**
     * Pending runners, guarded by queueLock. addFirst puts a runner where the worker takes it
     * next, and addRunner first removes any entry with the same id, so a check for one session is
     * queued at most once.
     */
    private val taskQueue = ArrayDeque<IdentifiedTask>() // 待执行队列
    /**
     * The worker waits on this lock when the queue is empty, paused or without a pen connection;
     * adding, removing, resuming and clearing all notify it.
     */
    private val queueLock = Object() // 队列同步锁
    /** True while a download or recognition runner is running or queued. */
    val isRecognized: Boolean get() = synchronized(queueLock) { currentRunner != null || taskQueue.isNotEmpty() }
    /**
     * The worker waits on this lock after running a background runner until endTask sets its
     * isCompleted; clearTasks also wakes it.
     */
    private val endLock = Object()
    private var retryCount = 0 // failed RMT token fetches in a row
    @Volatile
    private var taskThreadRunning = true
    var state: Int
        @JvmName("stateValue") get() = penState
        @JvmName("stateValue") set(v) = setState(v)

    private var pendingCount = 0

    /**
     * Only one recording timer runs: startTimer cancels this one before making a new Timer.
     */
    private var timer: Timer? = null

    /**
     * Length in milliseconds of the last recording, read from durationLiveData by stopTimer and
     * sent as the duration pingback in onPausedChanged.
     */
    private var duration = 0

    lateinit var context: Context

    lateinit var realtimeCore: RealtimeRecordManager

    lateinit var simultaneousCore: SessionManager

    /**
     * Set true when startRealtime hands a recording to realtimeCore.
     */
    var realtimeRunning = false

    /**
     * Conference id queued by setConferId; stopSimultaneous leaves it through leaveConfer, which
     * clears it first.
     */
    private var conferId: String? = null

    /**
     * Told of pen errors through onErrorReceived and of finished simultaneous sessions through
     * onSessionSynced, mostly from a copy made by copyListAsync.
     */
    val penStateListeners = ArrayList<StickCallback>()

    private val listeners = ArrayList<StateListener>()

    /**
     * Told of simultaneous sessions: onSession when one starts, onStart when it ends and onStop
     * when it fails, in RecordingListener's naming.
     */
    val deviceListeners = ArrayList<RecordingListener>()

    private val bluetoothListeners= ArrayList<SegmentListener>()

    private val penStateChangeListeners = ArrayList<PenStateListener>()

    /**
     * Get live recording events: onProgressRange when a file starts, onProgress for state changes,
     * onFinishRange when it ends and onFinish on error.
     */
    private val otgListeners = ArrayList<ProgressListener2>()

    /**
     * Attached to each download runner as addTasks creates it, and to the running one by
     * addWaveListener.
     */
    private val bgTaskListeners = ArrayList<WaveListener>()

    private val sessionTaskQueueListeners = ArrayList<ResultCallback>()

    private var autoStart = true

    var coreManager = StickManager.getInstance()
        private set
    /** The pen link and the A/B translation core under the names their callers use. */
    val stickManager: StickManager get() = coreManager
    val translateCore: TranslateCore get() = TranslateCore.getInstance()

    var wifiManager = WifiStickManager.INSTANCE
        private set

    /**
     * Session ids as keys, read from UserManager when the object is built and read again by
     * syncSessionFiles, which queues a check for each key.
     */
    var taskCounts: SparseArray<Int> = UserManager.getInstance().taskCounts

    /**
     * Moved to started by initialize before anything else is set up.
     */
    private val lifecycleOwnerHolder = LifecycleOwnerHolder()

    /**
     * Backing value of state. setState writes it and notifies; resetState writes it and notifies
     * only on request.
     */
    private var penState = PEN_STATE_READY

    /** Calls resetState when the pen drops back to stateNone from stateTwo or stateThree. */
    private val penStateObserver = object : PenStateListener {
        // Starts at stateNone so the immediate callback made by addPenStateListener cannot trigger
        // a reset.
        private var lastStatus = stateNone

        override fun onPenStateChanged(state: Int) {
            logDebug(this, "TeemoService onPenStateChange state=$state, lastStatus:$lastStatus")
            // Only a drop to idle out of simultaneous (2) or AB chat (3) resets: 2 then 0 resets,
            // while 1 then 0 does not. resetState gets notify false, so no second round of
            // notifications starts from inside this one.
            if (state == stateNone && (lastStatus == stateTwo || lastStatus == stateThree)) {
                this@TeemoService.resetState(0, false)
            }
            lastStatus = state
        }
    }

    /**
     * Adding the same listener twice has no effect.
     */
    fun addOnSessionTaskQueueStateChangedListener(listener: ResultCallback) {
        if (sessionTaskQueueListeners.contains(listener)) {
            return
        }
        sessionTaskQueueListeners.add(listener)
    }

    fun removeOnSessionTaskQueueStateChangedListener(listener: ResultCallback) {
        sessionTaskQueueListeners.remove(listener)
    }

    /**
     * Copies the queue while holding queueLock, so the list in the Outcome does not change as the
     * worker polls.
     */
    fun createSnapshot(): Outcome {
        synchronized(queueLock) {
            val order = ArrayList(taskQueue)
            return Outcome(taskAPause, order, currentRunner)
        }
    }

    /**
     * Iterates a copy so a listener can remove itself. The worker calls this while it holds
     * queueLock; createSnapshot takes the same lock again, which Java allows for the thread that
     * already holds it, and the listeners then run with the lock held.
     */
    private fun notifySessionTaskQueueListeners() {
        val outcome = createSnapshot()
        for (listener in ArrayList(sessionTaskQueueListeners)) {
            listener.onResult(outcome)
        }
    }

    /**
     * Registers a listener for the enabled flag from onEnabledChanged; duplicates are ignored.
     */
    fun addRunningStateListener(listener: StateListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeRunningStateListener(listener: StateListener) {
        listeners.remove(listener)
    }

    fun getState() = penState

    /**
     * Writes penState and tells every pen-state listener, even when the value did not change.
     */
    fun setState(state: Int) {
        this.penState = state
        notifyPenState()
    }

    interface SessionTaskQueueListener {
        fun onQueueStateChanged(state: Outcome)
    }

    // Drops every queued task, then wakes all threads waiting on either lock.
    private fun clearTasks() {
        logDebug(this, "clearTaskA")
        synchronized(queueLock) {
            // pollLast empties the queue from its tail until it returns null, so currentRunner
            // ends as null; a runner the worker already took keeps running.
            currentRunner = taskQueue.pollLast()
            while (currentRunner != null) {
                logDebug(this, "removeTaskA ${currentRunner!!.id}")
                currentRunner = taskQueue.pollLast()
            }
        }
        logDebug(this, "taskBQ.size=${taskQueue.size}")
        // Both locks are notified so a worker waiting for work or for a background runner to
        // finish wakes and checks again.
        synchronized(queueLock) {
            queueLock.notifyAll()
        }
        synchronized(endLock) {
            endLock.notifyAll()
        }
        notifySessionTaskQueueListeners()
    }

    private val serviceInitializer = lifecycleOwnerHolder

    private val deviceListener = penStateObserver

    private var started = false

    /**
     * Order matters: context comes first because the lazy DAOs read it, then the two cores are
     * built from those DAOs, then listeners are registered and the worker starts. Each call starts
     * one more worker thread and registers every listener again.
     */
    fun initialize(context: Context) {
        this.context = context
        serviceInitializer.moveToStarted()
        LameUtil.init(16000, 1, 16000, 32, 7)
        // Both cores share this object's StickManager and DAO instances.
        simultaneousCore = SessionManager(connectionState, sessionDao, sentenceDao, fileTaskDao)
        realtimeCore = RealtimeRecordManager(connectionState, sessionDao, sentenceDao, fileTaskDao, retransmissionDao)
        connectionState.regEvent(object : com.evrovan.teemo.bluetooth.StickEvent {

            override fun onBatteryUpdate(battery: Int, charging: Int, voltage: Int, isOpenMove: Int, isBlueOpen: Int) {
                // Every battery report makes the app send its configuration to the pen again.
                coreManager.sendAppConfigInfo(false)
            }

            override fun onReset() {
                // A pen reset stops simultaneous translation with stop false.
                stopSimultaneous(false)
            }

            override fun onEnabledChanged(enabled: Boolean) {
                if (enabled) {
                    PingbackManager.getInstance(App.getAppContext()).pingPage(Page.tr_WIFI, Tag.M_BDWFLJ)
                }
                // Copied first so a listener may unregister itself while being told.
                val localListeners = ArrayList(listeners)
                localListeners.forEach {
                    it.onStateChanged(enabled)
                }
            }
        })
        connectionState.blueManager.registerResultListener(object : ConnectStateListener {

            override fun onStateChange(device: BluetoothDevice?, state: State) {
                logDebug("onStateChange state=${state}")
                when (state) {
                    // A lost Bluetooth link stops simultaneous translation, stops a running
                    // recording, and handles a paused live session that has no current session id.
                    State.STATE_DISCONNECTED -> {
                        stopSimultaneous(false)
                        if (penState == STATE_RECORDING) {
                            stopRecord()
                        }
                        // A paused session id with no current session id is cleared and live
                        // recognition is stopped.
                        if (realtimeCore.pauseSessionId != 0 && coreManager.currentRealtimeSessionId == 0) {
                            realtimeCore.pauseSessionId = 0
                            realtimeCore.stopRealtime()
                        }
                        // If the Wi-Fi link is still up, the model is set to "c2" for the
                        // connection that remains.
                        if (WifiControlManager.instance.state == WifiState.WIFI_CONNECTED) {
                            UserManager.getInstance().penModel = "c2"
                        }
                    }
                    State.STATE_CONNECTED -> {
                        // started is reset for the new link; onConnected queues the waiting syncs
                        // and onConnectedDevice resends the current pen state.
                        started = false
                        onConnected()
                        onConnectedDevice()
                    }
                    else -> {}
                }
            }
        })

        wifiManager.serverManager.addListener(object : SocketStateListener {

            override fun onStateChange(state: SocketState) {
                logDebug("MORGAN state = ${state}")
                when (state) {
                    SocketState.STATE_CONNECTED -> {
                        started = false
                        // Over Wi-Fi the channel name becomes the device name and the model is set
                        // to "c2" before the same connect steps as Bluetooth.
                        this@TeemoService.coreManager.blueManager.deviceName = this@TeemoService.coreManager.blueManager.channelName
                        UserManager.getInstance().penModel = "c2"
                        onConnected()
                        onConnectedDevice()
                    }
                    else -> {
                        // Model and name are cleared only when Bluetooth is not connected, so a
                        // Bluetooth link that is still up keeps them.
                        if (BlueManager.getInstance().connectionState != State.STATE_CONNECTED) {
                            UserManager.getInstance().penModel = ""
                            this@TeemoService.coreManager.blueManager.deviceName = ""
                        }

                    }
                }
            }
        })

        // Starts the worker thread; queued runners are processed from here on.
        onInitialized()
        runInBackground(ReleaseAction)
        // Registering calls onPenStateChanged at once with the current penState, which seeds
        // lastStatus.
        addPenStateListener(deviceListener)
    }

    /**
     * Returns true only for RECORDING and RESUME; every early exit, PAUSED, STOP and other states
     * return false. currentRealtimeSessionId and the pen's LED state are updated for every state
     * that reaches the end.
     */
    fun onStickStateChanged(sessionId: Int, fileId: Int, ledDirection: Int, state: StickState, recordType: RecordType): Boolean {
        logDebug("sitck statusChanged sessionId = $sessionId, $state, stickManager.stateLiveState=${connectionState.stickState}")

        val session = sessionDao.getSessionByType(App.getInstance()?.userId, sessionId)
        // A Memo session reported with file id 0 is deleted, and the event goes no further.
        if (session?.recordType == RecordType.Memo && fileId == 0) {
            if (session != null) {
                sessionDao.deleteSession(session)
            }
            return false
        } else if (connectionState.stickState == state && (session == null || session?.type != SessionType.Simultaneous)) {
            return false
        }

        var shouldStartRealtime = true
        when (state) {
            StickState.RECORDING -> {
                // A Memo recording only gets a Session row, titled from the session's seconds, a
                // fixed string and the record type's display name; live recognition is not started
                // and the id is kept as paused.
                if (recordType == RecordType.Memo) {
                    val sessionName = RecordType.getDisplayName(recordType)
                    val title = TimeUtils.formatDateFromSeconds(sessionId) + TimeUtils.getString(R.string.of) + sessionName
                    val session = Session(
                            StickManager.getInstance().deviceInfo.id,
                            sessionId,
                            StickManager.getInstance().deviceInfo.sn,
                            SessionType.Memo,
                            title,
                            "",
                            System.currentTimeMillis(),
                            SyncStatus.Created,
                            FrontStatus.Created,
                            RecognizeStatus.Created,
                            1,
                            userId = App.getInstance()?.userId,
                            updatedAt = Date().time,
                            recordType = RecordType.Memo,
                            transferStatus = TransferStatus.Create
                    )

                    sessionDao.insertSession(session)
                    realtimeCore.pauseSessionId = sessionId
                } else {
                    // Other record types start live recognition with sessionId as the neighbor
                    // argument and clear any paused id.
                    startRealtime(recordType, false, sessionId)
                    realtimeCore.pauseSessionId = 0
                }
                // The pen is asked for the record type in both RECORDING branches.
                connectionState.requestRecordType(recordType)
            }
            StickState.PAUSED -> {
                // PAUSED only remembers the session as paused; when this id matches,
                // onSessionChanged later stores the session as Pause instead of finalizing it.
                realtimeCore.pauseSessionId = sessionId
                shouldStartRealtime = false
            }
            StickState.RESUME -> {
                connectionState.requestRecordType(recordType)
                // RESUME passes ledDirection as the unfinished session id and fileId as the
                // unfinished file id, then starts live recognition again with isFirstGroupCall
                // true.
                realtimeCore.setUnfinishedSessionId(ledDirection)
                realtimeCore.setUnfinishedFileId(fileId)
                startRealtime(recordType, true)
            }
            StickState.STOP -> {
                // A Memo stop switches the pen back to Common; a simultaneous stop ends
                // translation and returns before the session id and LED state are changed.
                if (session?.recordType == RecordType.Memo) {
                    connectionState.requestRecordType(RecordType.Common)
                } else if (session?.type == SessionType.Simultaneous) {
                    stopSimultaneous(false)
                    return false
                }
                // Only the session that was paused is finalized here, with its status set to
                // Recording first because finalizeSession does nothing for any other status.
                if (realtimeCore.pauseSessionId == sessionId && session != null) {
                    session?.syncStatus = SyncStatus.Recording
                    finalizeSession(session!!)
                }
                realtimeCore.pauseSessionId = 0
                realtimeCore.finishSession()
                shouldStartRealtime = false
            }
            else -> shouldStartRealtime = false
        }

        connectionState.currentRealtimeSessionId = sessionId

        // RESUME is shown to the pen as RECORDING; every other state is passed as it came.
        val ledFlag = if (state == StickState.RESUME) StickState.RECORDING else state

        connectionState.notifyState(ledFlag)

        return shouldStartRealtime
    }

    /**
     * Returns false when the mode equals StickManager's stored progress, so repeating a mode does
     * nothing. Only the value 4099 acts, and only from the ready state: penState becomes STATE_ONE
     * and a Common recording starts on a background thread. onPausedChanged calls
     * setDeviceMode(0), which resets the stored value so the next 4099 acts again.
     */
    fun setDeviceMode(mode: Int): Boolean {
        if(StickManager.instance.progress == mode) {
            return false
        }
        StickManager.instance.progress = mode
        return when (mode) {
            4099 -> {
                if (penState == PEN_STATE_READY) {
                    setState(STATE_ONE)
                    ThreadUtil.runInBackground {
                        startRecording(RecordType.Common)
                    }
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }

    interface TaskCallback {
        fun onResult(result: Outcome)
    }

    /**
     * StickCallback objects told onRemoteId after a live session is finalized as complete,
     * onSynchronized from notifyRunners and onSessionFinished from updateSessionStatus.
     */
    private val downloadRunners = ArrayList<StickCallback>()

    fun addPenListener(listener: StickCallback) {
        if (!downloadRunners.contains(listener)) {
            downloadRunners.add(listener)
        }
    }

    fun removePenListener(listener: StickCallback) {
        downloadRunners.remove(listener)
    }

    /**
     * One of two addSyncListener overloads; this one takes a RecordingListener for
     * deviceListeners, the other a SyncListener.
     */
    fun addSyncListener(listener: RecordingListener) {
        if(!deviceListeners.contains(listener)) {
            deviceListeners.add(listener)
        }
    }

    fun removeSyncListener(listener: RecordingListener) {
        deviceListeners.remove(listener)
    }

    /** Told by the download runners: file transfer progress, and finished files and sessions. */
    val downloadListeners = ArrayList<DownloadListener>()
    /**
     * Told through onSessionComplete with a session id; the list is copied before each round.
     */
    val syncListeners = ArrayList<SyncListener>()

    fun addDownloadListener(listener: DownloadListener) {
        if (!downloadListeners.contains(listener)) downloadListeners.add(listener)
    }

    fun removeDownloadListener(listener: DownloadListener) {
        downloadListeners.remove(listener)
    }

    fun addSyncListener(listener: SyncListener) {
        if (!syncListeners.contains(listener)) syncListeners.add(listener)
    }

    fun removeSyncListener(listener: SyncListener) {
        syncListeners.remove(listener)
    }

    fun onSessionComplete(sessionId: Int) = ArrayList(syncListeners).forEach { it.onSessionComplete(sessionId) }

    /**
     * ProgressListener objects that get penState through onProgress; notifyPenState iterates this
     * list directly.
     */
    private val callbacks = ArrayList<ProgressListener>()

    /**
     * A new listener hears the current penState at once.
     */
    fun addPenStateListener(listener: ProgressListener) {
        if(!callbacks.contains(listener)) {
            callbacks.add(listener)
            listener.onProgress(penState)
        }
    }

    /**
     * Same immediate callback as the ProgressListener overload; penStateObserver is registered
     * through this one during initialize.
     */
    fun addPenStateListener(listener: PenStateListener) {
        if (!penStateChangeListeners.contains(listener)) {
            penStateChangeListeners.add(listener)
            listener.onPenStateChanged(penState)
        }
    }

    fun removePenStateListener(listener: PenStateListener) {
        penStateChangeListeners.remove(listener)
    }

    /**
     * callbacks is iterated as it is while penStateChangeListeners is copied first, so only the
     * latter may be changed by a listener during the call.
     */
    private fun notifyPenState() {
        logDebug("notifyPenState $penState")
        callbacks.forEach {
            it.onProgress(penState)
        }
        ArrayList(penStateChangeListeners).forEach { it.onPenStateChanged(penState) }
    }

    /** The speech service refused the token: a new one is fetched. */
    fun handleUnauthenticated() = fetchRmtToken()

    /** A recording's start: the speech token is fetched when it is missing or has run out. */
    fun checkRmtToken() {
        if (CommonUtils.ifFetchToken(context, false)) fetchRmtToken()
    }

    /**
     * Runs on a background thread: reads the app id from the manifest meta-data, asks
     * RecordManager for a token and stores it with its end time. Any exception while reading the
     * meta-data leaves appID at its initial value, and the request still goes out.
     */
    fun fetchRmtToken(){
        ThreadUtil.runInBackground {
            var appID = ""
            try {
                val appInfo =
                        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                appID = appInfo.metaData.getString("com.evrovan.speech.trsdk-appID")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            RecordManager.instance.fetchToken(appID, { token, end ->
                logDebug("fetchToken token:${token}, end:${end}")
                CommonSharedPreference.getInstance(context).setString("RMT_TOKEN", token)
                // end is divided by 1000 before storing, so an end of 90000 is stored as 90.
                CommonSharedPreference.getInstance(context).setLong("RMT_TIMEOUT_STAMP", end / 1000)
                retryCount = 0
            }, {msg ->
                logDebug("fetchToken msg:${msg}")
                // Failures in a row are counted and the fetch retries itself while the count is
                // below 3, so a failing streak makes three attempts. Only success resets the
                // count; until then a later call that fails is not retried.
                retryCount += 1
                if (retryCount < 3) {
                    fetchRmtToken()
                }
            })
        }
    }

    /**
     * Rebuilds the whole-session file by appending every existing part file in the order
     * getBySessionId returns the tasks; missing parts are skipped and any old session file is
     * deleted first. Part paths use the signed-in user id, not session.userId.
     */
    fun mergeSessionFiles(session: Session){
        val file = TranslatePenFiles.sessionFile(session.userId, session.remoteId, session.sn, session.recordType)
        if(file.exists()){
            file.delete()
        }
        file.createNewFile()
        val outputChannel = FileOutputStream(file).channel
        val sessionTasks = fileTaskDao.getBySessionId(session.userId, session.remoteId)
        for(task in sessionTasks){
            val part = TranslatePenFiles.getRecordFile(App.instance?.userId, task.sessionId, task.fileId, task.sn, session.recordType)
            if(part.exists()){
                val inputChannel = FileInputStream(part).channel
                inputChannel.transferTo(0, inputChannel.size(), outputChannel)
                inputChannel.close()
            }
        }
        outputChannel.close()
    }

    /**
     * Builds the sync order on a background thread and queues one check per session through
     * startRecording with isDeleted and isBackground false, which appends each check, so the queue
     * keeps the list's order. The focused session comes first, then the device's waiting session,
     * then the others by descending id: focus 3 and other sessions 5, 9 and 7 give 3, 9, 7, 5.
     */
    fun startDownload(displayId: Int, manual: Boolean = false){
        ThreadUtil.runInBackground{
            logDebug("startDownload:$displayId")
            val wifiConnected = ServerSocketManager.instance.state == SocketState.STATE_CONNECTED
            val manualSessionList = arrayListOf<SessionMeta>()
            val sessionSyncList = arrayListOf<SessionMeta>()
            //如果指定打开了会话
            val focusSession = sessionDao.getSessionByType(App.instance?.userId, displayId)
            if(focusSession != null){
                // The focused session is marked Syncing unless it is already Synchronized.
                if(focusSession.syncStatus != SyncStatus.Synchronized){
                    sessionDao.updateSyncStatus(App.instance?.userId, displayId, SyncStatus.Syncing)
                }
                manualSessionList.add(SessionMeta(focusSession.remoteId, focusSession.duration ?: 0, focusSession.recordType))
            }
            val waitSession = sessionDao.getWaitSession(App.instance?.userId, StickManager.instance.deviceInfo.id)
            logDebug("startDownload waitSession:$waitSession")
            if(waitSession != null) {
                manualSessionList.add(SessionMeta(waitSession.remoteId, waitSession.duration ?: 0, waitSession.recordType))
            }
            // With no focused or waiting session and manual false, nothing is queued.
            if(manualSessionList.isEmpty() && !manual){
                return@runInBackground
            }
            // Other sessions are scanned only when the call is manual or a waiting session exists;
            // otherwise the manual list is all that is queued.
            val focusSessions = if (manual || waitSession != null) sessionDao.getAllSession(App.instance?.userId) else null
            if (focusSessions != null) {
                for (session in focusSessions) {
                    // Only sessions of the connected pen, or of the Wi-Fi device while the socket
                    // is connected, are considered.
                    if (session.deviceId == StickManager.instance.deviceInfo.id || (wifiConnected && session.deviceId == BlueManager.getInstance().wifiDeviceId)) {
                        // A Delete session's rows are removed here; its status matches none of the
                        // checks below, so it is not queued.
                        if (session.syncStatus == SyncStatus.Delete) {
                            sessionDao.deleteSessionsByType(App.instance?.userId, session.remoteId)
                        }
                        val manualSession = manualSessionList.firstOrNull {
                            session.remoteId == it.sessionId
                        }
                        // Sessions already in the manual list are skipped so none is queued twice.
                        if (manualSession != null) {
                            continue
                        }
                        //目前支持删除的笔类型不回删除
                        if (session.syncStatus == SyncStatus.Remove
                                && PenConfigFactory.createConfig().sessionDeleteStrategy == SessionDeleteStrategy.SDS_SUPPORT_ALL) {
                            continue
                        }
                        if (session.syncStatus == SyncStatus.Finish) {
                            continue
                        }
                        val item = SessionMeta(session.remoteId, session.duration ?: 0, session.recordType)
                        // A session still Recording makes an automatic run (displayId 0) stop at
                        // once without queuing anything; with a display id it is queued like the
                        // rest.
                        if (session.syncStatus == SyncStatus.Recording) {
                            sessionSyncList.add(item)
                            if (displayId == 0) {
                                return@runInBackground
                            }
                        }
                        if (session.syncStatus == SyncStatus.Pause) {
                            sessionSyncList.add(item)
                        }
                        // A session has one status, so the checks here add it at most once; a
                        // Synchronized session counts only while its frontStatus is not Processed.
                        if (session.syncStatus == SyncStatus.Syncing) {
                            sessionSyncList.add(item)
                        }
                        if (session.syncStatus == SyncStatus.Created || session.syncStatus == SyncStatus.WAIT) {
                            sessionSyncList.add(item)
                        }
                        if (session.syncStatus == SyncStatus.Synchronized && session.frontStatus != FrontStatus.Processed) {
                            sessionSyncList.add(item)
                        }
                    }
                }
            }
            // Second pass after the list is built: Pause sessions, already queued above, are
            // stored as Created again.
            if (focusSessions != null) {
                for (session in focusSessions) {
                    if (session.deviceId == StickManager.instance.deviceInfo.id || (wifiConnected && session.deviceId == BlueManager.getInstance().wifiDeviceId)) {
                        if (session.syncStatus == SyncStatus.Pause) {
                            sessionDao.updateSyncStatus(session.userId, session.remoteId, SyncStatus.Created)
                        }
                    }
                }
            }
            if(sessionSyncList.size > 1){
                // Sorted by descending session id, so 5, 9 and 7 become 9, 7, 5.
                sessionSyncList.sortWith(Comparator { first, second -> second.sessionId - first.sessionId })
            }
            // The manual list goes in front, focused session first.
            sessionSyncList.addAll(0, manualSessionList)
            val displayText = StringBuilder("[")
            for(old in sessionSyncList) {
                TeemoService.instance.startRecording(old.sessionId, false, false, old.recordType)
                displayText.append(old)
                displayText.append(",")
            }
            displayText.append("]")
            logDebug("sessionSyncList.size = ${sessionSyncList.size}  $displayText")
        }
    }

    /**
     * Finds the first Syncing session of the signed-in user, clears queued sync work, asks the pen
     * to stop that download and stores the id in UserManager.updateFirmwareSessionId. userId is
     * read with !!, so it throws without a signed-in user.
     */
    fun checkSyncingSession() {
        ThreadUtil.runInBackground{
            val userId = App.instance?.userId!!
            val syncing = sessionDao.getAllSession(userId).find { session ->
                session.syncStatus == SyncStatus.Syncing
            }
            if(syncing != null) {
                removeAllRunners()
                coreManager.stopDownloadFile(syncing.remoteId) { }
                UserManager.getInstance().updateFirmwareSessionId = syncing.remoteId
            }
        }
    }

    /**
     * Does nothing unless the pen is connected and the session is Recording. A complete session is
     * marked Synchronized and Processed with durations summed from its audio files, the next sync
     * round starts and listeners hear onRemoteId; an incomplete one becomes WAIT with
     * isCheckComplete 1 and a download focused on it starts. isFileComplete is only logged.
     */
    private fun finalizeSession(session: Session, isFileComplete: Boolean = false) {
        logDebug("isFileComplete = $isFileComplete")
        logWarn("session:$session")
        if(!UserManager.getInstance().isConnected){
            return
        }
        if(session.syncStatus != SyncStatus.Recording){
            return
        }
        // The complete check, with pushSessionDb tolerance, runs only for models other than "tr2"
        // and record types other than Music; those two cases count as incomplete.
        val isPartType = if(PenConfigFactory.createConfig(session.sn).modelName != "tr2"){
            if(session.recordType == RecordType.Music){
                false
            }else{
                checkSessionComplete(session.remoteId, session.sn, true)
            }
        } else {
            false
        }
        if (isPartType) {
            //笔端支持了实时传输完成后，删除录音文件
            // 如果是自动删除
            val strategy = PenConfigFactory.createConfig().realtimeFinishDeleteStrategy
            // The pen's recording is deleted when the pen's strategy asks for it or the user set
            // autoDel to 1.
            if ((strategy == RealtimeFinishDeleteStrategy.RFDS_DELETE) || UserManager.getInstance().autoDel == 1) {
                deleteRecord(session.remoteId, session.recordType)
            }
            logDebug("update session syncstate finish")
            session.duration = sumFileDurations(session.remoteId)
            session.syncStatus = SyncStatus.Synchronized
            session.frontStatus = FrontStatus.Processed
            session.recognizeStatus = RecognizeStatus.Created
            sessionDao.updateAllStatuses(App.instance?.userId, session.remoteId, session.syncStatus, session.frontStatus, session.recognizeStatus)
            sessionDao.setSessionLevel(session.userId, session.remoteId, session.duration!!)
            //开始下一轮任务
            startDownload(0, false)
            downloadRunners.copyListAsync { list ->
                list.forEach { it.onRemoteId(session.remoteId) }
            }
        } else {
            // Before this session waits, the device's session that findSessionByDevice returns is
            // set to Pause; startDownload turns Pause back into Created on its next run.
            val order = sessionDao.findSessionByDevice(App.instance?.userId, session.deviceId)
            if(order != null){
                sessionDao.updateSyncStatus(App.instance?.userId, order.remoteId, SyncStatus.Pause)
            }
            session.duration = sumFileDurations(session.remoteId)
            session.recognizeStatus = RecognizeStatus.Created
            session.frontStatus = FrontStatus.Processed
            session.syncStatus = SyncStatus.WAIT
            session.isCheckComplete = 1
            sessionDao.updateCheckComplete(App.instance?.userId, session.remoteId, 1)
            sessionDao.updateNewStatus(App.instance?.userId, session.remoteId, 1)
            sessionDao.updateSyncAndRecognizeStatus(App.instance?.userId, session.remoteId, session.syncStatus, session.recognizeStatus)
            startDownload(session.remoteId, false)
            // The sync-tip count grows only when a sync round is already counting.
            if(SyncSessionTask.getInstance().sessionCount > 0){
                SyncSessionTask.getInstance().sessionCount += 1
                logDebug("SyncTip -> syncTotal = ${SyncSessionTask.getInstance().sessionCount}")
            }
        }
        APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.sync_realtime_record.name, Op.auto.name, HashMap<String, String>().apply {
            // Duration goes out in whole seconds, so 65400 ms is sent as 65.
            put("duration", (session.duration ?: 0).div(1000).toString())
            put("create_time", session.remoteId.toString())
        })
    }

    private val stateListeners = ArrayList<StateListener>()

    private var savedValue: Int = 0

    fun setRecognizeLanguage(language: String) {
        realtimeCore.switchLanguage(language)
    }

    /**
     * For strategies other than C2Protocol and C1MaxCommands, live recognition always starts
     * fresh; for those two it starts fresh only when no session is paused, and otherwise
     * realtimeCore resumes the paused one.
     */
    fun startRecording(type: RecordType) {
        when {
            PenConfigFactory.createConfig().compatibleStrategy != C2Protocol
                    && PenConfigFactory.createConfig().compatibleStrategy != C1MaxCommands ->
                startRealtime(type)
            // c2 与 c1max：有暂停中的会话时交给 realtimeCore 录制
            realtimeCore.pauseSessionId == 0 -> startRealtime(type)
            else -> startCoreRecording(type)
        }
    }

    private fun startCoreRecording(type: RecordType) {
        realtimeCore.resumeRealtime(type)
    }

    /**
     * Checks the speech token, pauses the task queue, which also drops queued sync checks and
     * downloads, and starts live recognition with a callback that keeps the database, the timer
     * and the listeners in step. neighbor and isFirstGroupCall are passed to realtimeCore
     * unchanged.
     */
    fun startRealtime(
        type: RecordType,
        isFirstGroupCall: Boolean = false,
        neighbor: Int = 0
    ) {
        logWarn(this, """startRealtime""")
        checkRmtToken()
        pauseRunner()
        realtimeRunning = true
        realtimeCore.startRealtime(
            type,
            object : RecordingCallback {
                // fileId and sessionId are taken from each onRecordingUpdate and read by the later
                // callbacks; fileComplete comes from onPausedChanged.
                private var fileId: Int = 0
                private var sessionId: Int = 0
                private var fileComplete: Boolean = false
                override fun onSessionChanged(session: Session) {
                    logInfo(
                        this,
                        """onRecognizeFinish sessionId=${session.remoteId} mFileId:$fileId"""
                    )
                    logDebug(
                        this,
                        """change session(${session.remoteId}) status = ${session.syncStatus}"""
                    )
                    // A session whose id is the paused one is stored as Pause with its recognize
                    // status kept; any other is set to Recording so finalizeSession acts on it.
                    if (realtimeCore.pauseSessionId == sessionId) {
                        logWarn(
                            this,
                            """${"pausing... session(" + session.remoteId + ")"}"""
                        )
                        sessionDao.updateSyncAndRecognizeStatus(
                            App.getInstance()?.userId,
                            session.remoteId,
                            SyncStatus.Pause,
                            session.recognizeStatus
                        )
                    } else {
                        session.syncStatus = SyncStatus.Recording
                        logDebug(this, """isFileComplete = $fileComplete""")
                        finalizeSession(session, fileComplete)
                    }
                }

                // i is used as the session id and i2 as the file id; audioDuration is the offset
                // handed to startTimer.
                override fun onRecordingUpdate(
                    i: Int,
                    i2: Int,
                    audioDuration: Int,
                    session: Session
                ) {
                    logWarn(this, """onStart sessionId=${session.remoteId}, fileId=$i2""")
                    started = true
                    sessionId = i
                    fileId = i2

                    for (listener in otgListeners) {
                        listener.onProgressRange(i, i2)
                    }
                    NotificationService.startRecording(i)

                    // Under WS_SECOND the pen reports seconds and startTimer gets
                    // milliseconds, e.g. 12 becomes 12000. Other strategies pass the value through
                    // unchanged.
                    if (PenConfigFactory.createConfig().realtimeTimingUnitStrategy == RealtimeTimingUnitStrategy.WS_SECOND) {
                        startTimer(i, audioDuration * 1000)
                    } else {
                        startTimer(i, audioDuration)
                    }
                    // Goes through the state setter, so every pen-state listener hears 1.
                    state = STATUS_RECORDING
                    APIManager.getInstance().sendPingback(
                        Page.tr_shorthand.name,
                        Tag.start_online_shorthand.name,
                        Op.auto.name
                    )
                    // File id 1 gets an extra pingback for the start of a synced recording.
                    if (i2 == 1) {
                        APIManager.getInstance().sendPingback(
                            Page.tr_record_shorthand.name,
                            Tag.start_sync_realtime_record.name,
                            Op.auto.name,
                            HashMap<String, String>().apply {
                                this["create_time"] = i.toString()
                                this["BLE"] = "1"
                            }
                        )
                    }
                    logDebug(this, """change session($i) status = SyncStatus.Recording""")
                    // The session is stored as Recording with recognition reset to Created.
                    sessionDao.updateSyncAndRecognizeStatus(
                        App.getInstance()?.userId,
                        i,
                        SyncStatus.Recording,
                        RecognizeStatus.Created
                    )
                }

                // State values go to the OTG listeners' onProgress unchanged.
                override fun onStateChanged(state: Int) {
                    for (listener in otgListeners) {
                        listener.onProgress(state)
                    }
                }

                // Order: penState goes to 0; a finished file whose session checks complete starts
                // a download focused on it; the timer stops so duration holds this recording's
                // length; the duration pingback goes out only when no session is paused; the
                // device mode resets to 0; the task queue resumes.
                override fun onPausedChanged(finish: Boolean) {
                    logDebug(
                        this,
                        """onEnd.finish = ${finish} duration=${duration}, pauseId=${realtimeCore.pauseSessionId}"""
                    )
                    state = STATUS_STOPPED
                    fileComplete = finish
                    NotificationService.stopRecording(sessionId)
                    logDebug(this, """isFileComplete = $fileComplete""")

                    started = false
                    if (fileComplete && checkSessionComplete(
                            sessionId,
                            StickManager.getInstance().deviceInfo.sn,
                            true
                        )
                    ) {
                        startDownload(sessionId)
                    }
                    stopTimer()
                    if (realtimeCore.pauseSessionId == 0) {
                        APIManager.getInstance().sendPingback(
                            Page.tr_shorthand.name,
                            Tag.online_shorthand_duration.name,
                            Op.auto.name,
                            HashMap<String, String>().apply {
                                this["duration"] = duration.toString()
                            }
                        )

                    }
                    setDeviceMode(0)
                    resumeRunner()
                    for (listener in otgListeners) {
                        listener.onFinishRange(sessionId, fileId)
                    }
                }

                // Logs "onError", clears started and gives the OTG listeners onFinish with the
                // value it received.
                override fun onProgress(size: Int) {
                    logInfo(this, """onError""")
                    started = false
                    for (listener in otgListeners) {
                        listener.onFinish(size)
                    }
                }
            }
            , isFirstGroupCall, neighbor
        )
    }

    /**
     * The enable flag is passed to realtimeCore.setPaused as it is.
     */
    fun setVadEnabled(enable: Boolean) {
        realtimeCore.setPaused(enable)
    }

    /**
     * Asks the first connected link for the pen's session list: OTG, then the Wi-Fi socket, then
     * Bluetooth. The Wi-Fi map's values become the list in the map's order; the OTG path hands end
     * to OtgSessionConverter and does not use cancel.
     */
    fun fetchFileList(
        end: (ArrayList<SessionMeta>) -> Unit,
        cancel: (Int) -> Unit,
        type: Int,
        maybe: Boolean
    ) {
        if (OtgManager.INSTANCE.state == OtgManagerState.CONNECT_SUCCESS) {
            logDebug(this, """from OTG""")
            val sessions = ArrayList<SessionMeta>()
            OtgManager.INSTANCE.querySessions(
                StickManager.getInstance().deviceInfo.id,
                StickManager.getInstance().deviceInfo.sn,
                OtgSessionConverter(sessions, end)
            )
        } else if (ServerSocketManager.instance.state == SocketState.STATE_CONNECTED) {
            logDebug(this, "ROBIN from wifi")
            WifiStickManager.INSTANCE.getSessionList({ result -> end(ArrayList(result.values)) }, cancel)
        } else {
            logDebug(this, """from Ble""")
            StickManager.getInstance().querySessions({ result -> end(result) }, cancel, type, maybe)
        }
    }

    /**
     * 检查资源是否完整
     *
     * @param sessionId     sessionId
     * @param sn            笔的序列号，为空时按本地方式检查
     * @param pushSessionDb true 时允许文件与记录有少量差距
     */
    fun checkSessionComplete(sessionId: Int, sn: String?, pushSessionDb: Boolean = false): Boolean {
        // A null or empty serial, and every model but "c1_max", use the local check; "c1_max" uses
        // the offset check.
        return if (sn == null || sn.isEmpty()) {
            isLocalSessionComplete(sessionId, pushSessionDb)
        } else {
            if (PenConfigFactory.createConfig(sn).modelName == "c1_max") {
                isOffsetSessionComplete(sessionId, pushSessionDb)
            } else {
                isLocalSessionComplete(sessionId, pushSessionDb)
            }
        }

    }

    /**
     * Here fileId is a byte offset and length a byte count. One task must start at offset 0, and
     * its file, session-level first then per-file, must match its length exactly, or with
     * isEnoughDb be at most 16000 bytes short: 500000 expected and 490000 on disk passes, 480000
     * fails. Several tasks must leave no gap, so a task at 0 of length 1000 followed by one at
     * 1200 fails, and each file must then match exactly whatever isEnoughDb is.
     */
    private fun isOffsetSessionComplete(sessionId: Int, isEnoughDb: Boolean): Boolean {
        logWarn(this, "${"checkOffsetSessionComplete:$sessionId"}")
        val fileTaskList: List<FileTask> =
            userDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, sessionId)
        val sessionByType = sessionDao.getSessionByType(App.getInstance()?.userId, sessionId)
        if (fileTaskList.isEmpty()) {
            return false
        }
        if (fileTaskList.size == 1) {
            val item = fileTaskList[0]
            if (item.fileId != 0) {
                return false
            }
            var file = TranslatePenFiles.getAudioFile(
                App.getInstance()?.userId, item.sessionId, item.sn, sessionByType?.recordType
            )
            if (!file.exists()) {
                file =
                    TranslatePenFiles.getAudioFile(
                        App.getInstance()?.userId,
                        item.sessionId, 0, item.sn, sessionByType?.recordType
                    )
            }
            if (!file.exists()) {
                return false
            } else {
                if (!isEnoughDb && file.length().toInt() == item.length) {
                    return true
                } else if (isEnoughDb) {
                    val d = item.length - file.length().toInt()
                    if (d <= 16000) {
                        return true
                    }
                }
            }
            return false
        } else {
            // 相邻文件之间不能有空隙
            for (i in fileTaskList.indices) {
                if (i < fileTaskList.size - 1) {
                    val nextFileId = fileTaskList[i + 1].fileId
                    val offsetCurrentLength = fileTaskList[i].fileId + fileTaskList[i].length
                    val d = nextFileId - offsetCurrentLength
                    if (d > 0) {

                        return false
                    }
                }
            }
            for (item in fileTaskList) {
                val file = TranslatePenFiles.getAudioFile(
                    App.getInstance()?.userId,
                    item.sessionId,
                    item.fileId,
                    item.sn,
                    sessionByType?.recordType
                )
                if (!file.exists()) {
                    return false
                }
                if (file.length().toInt() != item.length) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Here fileId is an offset in the unit of divideByChannelCount(duration), and file sizes are
     * brought to that unit by dividing by getBlockSize. One task must start at 1 and match, or
     * with isEnoughDb be at most 100 units short: expected 5000 and 4950 on disk passes, 4800
     * fails. Several tasks must join without gaps, and each must then match exactly.
     */
    private fun isLocalSessionComplete(sessionId: Int, isEnoughDb: Boolean): Boolean {
        logWarn(this, """checkLocalSessionComplete:$sessionId""")
        val fileTaskList: List<FileTask> =
            userDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, sessionId)
        val sessionByType = sessionDao.getSessionByType(App.getInstance()?.userId, sessionId)
        if (fileTaskList.isEmpty()) {
            return false
        }
        if (fileTaskList.size == 1) {
            val item = fileTaskList[0]
            if (item.fileId != 1) {
                return false
            }
            var file = TranslatePenFiles.getAudioFile(
                sessionByType?.userId, item.sessionId, item.sn, sessionByType?.recordType
            )
            if (!file.exists()) {
                file =
                    TranslatePenFiles.getAudioFile(
                        sessionByType?.userId,
                        item.sessionId, item.fileId, item.sn, sessionByType?.recordType
                    )
            }
            if (!file.exists()) {
                return false
            } else {
                // The file size is divided by PenModelHelper.getBlockSize so it can be
                // compared with item.duration after divideByChannelCount.
                val processFileLength =
                    (file.length() / PenModelHelper.getBlockSize(item.sn)).toInt()
                val filLength = PenModelHelper.divideByChannelCount(
                    item.duration,
                    item.sn
                )

                logDebug(
                    this,
                    """checkLocalSessionComplete ${isEnoughDb}, ${processFileLength}, ${filLength}"""
                )
                if (!isEnoughDb && processFileLength == filLength) {
                    return true
                } else if (isEnoughDb) {
                    val d = filLength - processFileLength
                    if (d <= 100) {
                        return true
                    }
                }
            }
            return false
        } else {
            // 相邻文件之间不能有空隙
            for (i in fileTaskList.indices) {
                if (i < fileTaskList.size - 1) {
                    val nextFileId = fileTaskList[i + 1].fileId
                    val offsetCurrentLength = fileTaskList[i].fileId + PenModelHelper
                        .divideByChannelCount(
                            fileTaskList[i].duration,
                            fileTaskList[i].sn
                        )
                    val d = nextFileId - offsetCurrentLength
                    if (d > 0) {
                        return false
                    }
                }
            }
            for (item in fileTaskList) {
                val file = TranslatePenFiles.getAudioFile(
                    App.getInstance()?.userId,
                    item.sessionId,
                    item.fileId,
                    item.sn
                )
                if (!file.exists()) {
                    return false
                }
                if ((file.length() / PenModelHelper.getBlockSize(item.sn)).toInt()
                    != PenModelHelper.divideByChannelCount(item.duration, item.sn)
                ) {
                    return false
                }
            }
        }
        logDebug(this, """checkLocalSessionComplete:${fileTaskList.size}""")
        return true
    }

    /**
     * True when the pen's total exceeds the sum of task durations, as with tasks of 3000 and 2000
     * against 6000; an equal or smaller total needs no rebuild.
     */
    private fun needRebuildByDuration(fileTaskList: List<FileTask>, allDuration: Int): Boolean {
        var duration = 0
        for (item in fileTaskList) {
            duration += item.duration
        }
        logDebug(this, """needReBuildFileTask duration:${duration}, allDuration:${allDuration}""")
        return allDuration > duration
    }

    /**
     * Same test over task lengths, used by the byte-based checkSessionSplit.
     */
    private fun needRebuildByLength(fileTaskList: List<FileTask>, allDuration: Int): Boolean {
        var duration = 0
        for (item in fileTaskList) {
            duration += item.length

        }
        logDebug(this, """needReBuildFileTask duration:${duration}, allDuration:${allDuration}""")
        return allDuration > duration
    }

    /**
     * Sets the current and the paused session to the same id; a non-zero id stops live
     * recognition, while 0 clears both without stopping it.
     */
    fun switchSession(sessionId: Int = 0) {
        logWarn(
            this,
            """sessionId:${sessionId}, currentRealtimeSessionId:${coreManager.currentRealtimeSessionId}"""
        )
        coreManager.currentRealtimeSessionId = sessionId
        realtimeCore.pauseSessionId = coreManager.currentRealtimeSessionId
        if (realtimeCore.pauseSessionId != 0) {
            realtimeCore.stopRealtime()
        }
    }

    /**
     * Pauses live recognition and the timer. When the paused session is the current one, a
     * background thread marks it Recording, which finalizeSession requires, finalizes it, clears
     * the paused id and tells the OTG listeners with file id 0.
     */
    fun stopRecord() {
        logWarn(this, """stopRecord""")
        realtimeCore.pauseRealtime()
        stopTimer()
        if (realtimeCore.pauseSessionId == coreManager.currentRealtimeSessionId) {
            ThreadUtil.runInBackground {
                val session =
                    sessionDao.getSessionByType(App.getInstance()?.userId, coreManager.currentRealtimeSessionId)
                if (session != null) {
                    session.syncStatus = SyncStatus.Recording
                    sessionDao.updateSyncStatus(
                        App.getInstance()?.userId,
                        session.remoteId,
                        session.syncStatus
                    )
                    finalizeSession(session, true)
                }
                realtimeCore.pauseSessionId = 0
                for (listener in otgListeners) {
                    listener.onFinishRange(coreManager.currentRealtimeSessionId, 0)
                }
            }
        }
    }

    fun getRecordStatus(): MutableLiveData<Int> {
        return connectionStateLiveData
    }

    fun getRecordDuration(): MutableLiveData<Long> {
        return durationLiveData
    }

    fun setSavedValue(value: Int) {
        savedValue = value
    }

    fun getSavedValue(): Int {
        return savedValue
    }

    /**
     * Countdown of seconds: startTimer sets it to 600 for a session that is not the paused one,
     * and each second lowers it while it is at least 0, so it stops at -1 after 601 seconds.
     */
    var pageIndex = 0

    /**
     * d is where the recording already stands, in milliseconds. With d 12000 the seconds value 12
     * is posted at once, the millisecond value grows from 12000 every 50 ms, and the first new
     * seconds value comes on the twenty-first run, about 1000 ms in, because runs start at 0 ms.
     * postValue is used because TimerTask runs on the Timer's own thread.
     */
    private fun startTimer(sid: Int, d: Int) {
        timer?.cancel()
        timer = Timer()

        var ticks = 0
        val start = System.currentTimeMillis()
        connectionStateLiveData.postValue(d / 1000)
        durationLiveData.postValue(d.toLong())
        logDebug(this, "startTimer ${realtimeCore.pauseSessionId}, $sid")
        if (realtimeCore.pauseSessionId != sid) {
            pageIndex = 600
        }
        timer?.schedule(object : TimerTask() {
            override fun run() {
                val elapsed = d + System.currentTimeMillis() - start
                durationLiveData.postValue(elapsed)

                // Ticks come every 50 ms, so 20 ticks are 1000 ms. The seconds value and pageIndex
                // change once a second, while durationLiveData changes on every tick.
                if (ticks == 20) { //1000毫秒触发一次
                    ticks = 0
                    val seconds = (elapsed / 1000).toInt()
                    connectionStateLiveData.postValue(seconds)
                    if (pageIndex >= 0) {
                        pageIndex -= 1
                    }
                }
                ticks++
            }
        }, 0, 50)
    }

    /**
     * Cancels the timer, keeps durationLiveData's current value in duration (0 when unset) and
     * resets both LiveData values to 0.
     */
    fun stopTimer() {
        timer?.cancel()
        // duration holds this recording's length in milliseconds.
        duration = durationLiveData.value?.toInt() ?: 0
        logError(this, "stopTimer duration=$duration")
        durationLiveData.postValue(0)
        connectionStateLiveData.postValue(0)
    }

    /**
     * Checks the speech token, pauses the task queue and starts simultaneous translation with four
     * LiveData sinks for the partial and final source and foreign texts. The queue resumes when
     * the session is stored as Finish; the end and error callbacks set penState to 0 without
     * resuming it.
     */
    fun startSimultaneous(
        songId: Int,
        entry: Boolean,
        partialResult: MutableLiveData<String>,
        result: MutableLiveData<String>,
        foreignTextPartialResult: MutableLiveData<String>,
        foreignTextResult: MutableLiveData<String>
    ) {
        checkRmtToken()
        pauseRunner()
        simultaneousCore.startSimultaneous(
            songId,
            entry,
            partialResult,
            result,
            foreignTextPartialResult,
            foreignTextResult,
            object : RecordingCallback {
                private var progress = 0

                // A finished session is stored as Recognized, Processed and Finish, a download
                // focused on it starts and the pen-state listeners hear onSessionSynced.
                override fun onSessionChanged(session: Session) {
                    resumeRunner()
                    session.recognizeStatus = RecognizeStatus.Recognized
                    session.frontStatus = FrontStatus.Processed
                    session.syncStatus = SyncStatus.Finish
                    logDebug(this, "update session (${session.remoteId}) syncstate = SyncStatus.Finish")
                    sessionDao16.updateAllStatuses(App.getInstance()?.userId, session.remoteId, session.syncStatus, session.frontStatus, session.recognizeStatus)

                    startDownload(session.remoteId)
                    copyListAsync(penStateListeners) { list ->
                        for (listener in list) {
                            listener.onSessionSynced(session.remoteId)
                        }
                    }
                }

                // The first argument is kept in progress; penState becomes 2 and both listener
                // lists hear of the session.
                override fun onRecordingUpdate(b1: Int, a1: Int, d1: Int, session: Session) {
                    logWarn(this, "")
                    progress = b1
                    setState(STATUS_B)
                    for (l in deviceListeners) {
                        l.onSession(session)
                    }
                    ArrayList(simultaneousListeners).forEach { it.onStart(session) }
                }

                override fun onPausedChanged(finish: Boolean) {
                    logDebug(this, "onEnd.finish = $finish")
                    setState(STATUS_D)
                    for (l in deviceListeners) {
                        l.onStart()
                    }
                    ArrayList(simultaneousListeners).forEach { it.onEnd() }
                }

                // An error sets penState to 0, gives device listeners onStop and simultaneous
                // listeners onError.
                override fun onProgress(p: Int) {
                    logDebug(this, "onError")
                    setState(STATUS_D)
                    for (l in deviceListeners) {
                        l.onStop()
                    }
                    ArrayList(simultaneousListeners).forEach { it.onError() }
                }

                override fun onStateChanged(state: Int) {
                }
            })
    }

    /** Told when a simultaneous session starts, ends or fails to start. */
    private val simultaneousListeners = ArrayList<SimultaneousListener>()

    fun addSimultaneousListener(listener: SimultaneousListener) {
        if (!simultaneousListeners.contains(listener)) simultaneousListeners.add(listener)
    }

    fun removeSimultaneousListener(listener: SimultaneousListener) {
        simultaneousListeners.remove(listener)
    }

    /** Whether simultaneous translations are to be spoken; the session core has no speech output, so the choice is only kept here. */
    var isPlay = false
        private set

    fun setIsPlay(play: Boolean) { isPlay = play }

    fun stopSimultaneous(stop: Boolean = true) {
        logDebug(this, "stopSimultaneous: $stop")
        // The stop flag is passed to simultaneousCore.startRecording.
        simultaneousCore.startRecording(stop)
        // A conference id queued with setConferId is left only after recording is stopped.
        if (conferId?.isNotBlank() == true) {
            leaveConfer(conferId!!)
        }
    }

    fun setConferId(conferId: String) {
        this.conferId = conferId
    }

    fun leaveConfer(conferId: String) {
        // Clearing the id first means a queued conference is left at most once.
        this.conferId = null
        simultaneousCore.startMeetSimultaneous(conferId)
    }

    /**
     * Joining goes through simultaneousCore.switchMeet; the id is not kept in conferId.
     */
    fun joinConfer(conferId: String) {
        simultaneousCore.switchMeet(conferId)
    }

    /**
     * Deletes images of the session's record collection, then the rows of sessions, file tasks,
     * records, sentences and retransmissions with this id, then the user's files named after it.
     * With remoteId 12, "12", "12.mp3" and "12_3" match, while "123_1" does not.
     */
    fun deleteSessionData(remoteId: Int) {
        val record = taskDao.getRecord(App.getInstance()?.userId, remoteId)
        if (record != null && !record.collectionId.isNullOrEmpty()) {
            resultDao.deleteImagesByCollectionId(record.collectionId!!)
        }
        val sessionDao = sessionDao16
        sessionDao.deleteSessionsByType(App.getInstance()?.userId, remoteId)
        userDao.deleteFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, remoteId)
        taskDao.deleteRecordBySession(App.getInstance()?.userId, remoteId)
        configDao.deleteSentencesBySession(App.getInstance()?.userId, remoteId)
        syncDao.deleteRetransmissions(App.getInstance()?.userId, remoteId)
        // Without a signed-in user there is no user folder to clean.
        val dir = App.getInstance()?.userId?.let { FileUtils2.getUserDir(it) }
        if (dir?.exists() == true) {
            // Every entry named by the decimal remoteId alone or followed by a dot or underscore
            // is removed. Directories are deleted recursively.
            dir.listFiles().forEach {
                if (it.name == remoteId.toString() || it.name.startsWith("$remoteId.") || it.name.startsWith("${remoteId}_")) {
                    if (it.isDirectory) {
                        it.deleteRecursively()
                    } else {
                        it.delete()
                    }
                }
            }
        }
    }

    /**
     * Each flag deletes one copy and all default to false, so a call with none set does nothing.
     * On the device the OTG link is used when connected, otherwise deleteRecord; in the cloud,
     * simultaneous sessions with Member storage go to CloudSyncManager and all others to
     * RecordManager.
     */
    fun deleteSession(session: Session, local: Boolean = false, device: Boolean = false, cloud: Boolean = false) {
        if (local) {
            deleteSessionData(session.remoteId)
        }

        if (device) {
            if (OtgManager.INSTANCE.state == OtgManagerState.CONNECT_SUCCESS) {
                OtgManager.INSTANCE.addRecord(session.remoteId, session.recordType)
            } else {
                this.deleteRecord(session.remoteId)
            }
        }

        if (cloud) {
            if (session.type == SessionType.Simultaneous && session.storageStatus == StorageStatus.Member) {
                CloudSyncManager.getInstance().deleteCloudSession(session.remoteId)
            } else {
                RecordManager.getInstance().deleteRecordById(session.remoteId, {
                    logDebug(this, "deleteSession cloud success")
                }, {
                    logDebug(this, "deleteSession cloud fail")
                })
            }
        }
    }

    /** Deletes the downloaded part of a pen file (a failed download starts it again). */
    fun deleteFile(sessionId: Int, fileId: Int) = FileCenter.getAvc(App.instance?.userId, sessionId, fileId).delete()

    /** Deletes the session's recording on the pen, as deleteRecord does. */
    fun deleteRemoteSession(remoteId: Int) = deleteRecord(remoteId)

    /**
     * Over the Wi-Fi socket the file is deleted with the record type's code; otherwise the
     * Bluetooth finishSession runs and its error code goes to the pen-state listeners with
     * getErrorMessage text. type is only used on the Wi-Fi path.
     */
    fun deleteRecord(sid: Int, type: RecordType = RecordType.Common) {
        logDebug(this, "ROBIN delete $sid - ${ServerSocketManager.instance.state}")
        if (ServerSocketManager.instance.state == SocketState.STATE_CONNECTED) {
            wifiManager.deleteFile(sid.toLong(), RecordType.getCode(type))   // FILE_DELETE (recordTask only stops a download)
        } else {
            connectionState.finishSession(sid) { i: Int ->
                logError(this, "onError type:$i," + getErrorMessage(i))
                copyListAsync(penStateListeners, { l ->
                    for (listener in l) {
                        listener.onErrorReceived(sid, i, getErrorMessage(i))
                    }
                })
            }
        }
    }

    /** Recognizes the missed ranges of a pen file again; progress goes to retransmissionProgress. */
    fun recognizeFile(file: File, sn: String, retransmissions: List<Retransmission>, listener: IDictationProcessListener,
                      sessionId: Int, totalSum: Long, totalProgress: Long) {
        PartFileSource(file).apply { init(context, listener, sn, retransmissions, sessionId, totalSum, totalProgress) }.start()
    }

    /** Recognizes a downloaded pen file from sample offset skip on, saving its waveform. */
    fun recognizeFile(file: File, sessionId: Int, sn: String, skip: Long, waveSave: WaveSave, listener: IDictationProcessListener) {
        FileSource(file).apply { init(context, sessionId, sn, listener, waveSave, skip) }.start()
    }

    /**
     * The task is started with all its settings first and only then fed the file.
     */
    fun startFileRecognition(from: File, sessionType: Int, language: String, startTimeConfirmed: Int, sn: String, startTime: Long, waveSave: WaveWriter, listener: IDictationProcessListener) {
        val task = FileDictation(from)
        task.start(context, sessionType, startTimeConfirmed, sn, listener, waveSave, startTime, language)
        task.feedFile()
    }

    /**
     * Adding the same OTG listener twice has no effect; the same holds for addBluetoothListener.
     */
    fun addOtgListener(listener: ProgressListener2) {
        if (!otgListeners.contains(listener))
            otgListeners.add(listener)
    }

    fun removeOtgListener(listener: ProgressListener2) {
        otgListeners.remove(listener)
    }

    fun addBluetoothListener(listener: SegmentListener) {
        if (!bluetoothListeners.contains(listener))
            bluetoothListeners.add(listener)
    }

    fun removeBluetoothListener(listener: SegmentListener) {
        bluetoothListeners.remove(listener)
    }

    /**
     * Queues a completeness check for the pen session whose id is startTimeConfirmed, chosen by
     * the pen's checkCompleteStrategy: CKS_C1 asks getFiles for a total, CKS_C1RRO and CKS_C1MAX
     * ask getSession, and CKS_TR2 and all others compare per-file durations. p reaches only the
     * per-file check and recordType only CKS_C1, while sync, on every path, puts the check at the
     * head of the queue.
     */
    fun startRecording(startTimeConfirmed: Int, p: Boolean, sync: Boolean, recordType: RecordType) {
        val config = PenConfigFactory.createConfig()
        when (config.checkCompleteStrategy) {
            CheckCompleteStrategy.CKS_C1 -> {
                syncSessionFiles(startTimeConfirmed, sync, recordType)
            }
            CheckCompleteStrategy.CKS_C1RRO -> {
                checkC2SessionComplete(startTimeConfirmed, sync)
            }
            CheckCompleteStrategy.CKS_TR2 -> {
                checkSessionComplete(startTimeConfirmed, p, sync)
            }
            CheckCompleteStrategy.CKS_C1MAX -> {
                checkSplitSessionComplete(startTimeConfirmed, sync)
            }
            else -> {
                checkSessionComplete(startTimeConfirmed, p, sync)
            }
        }
    }

    /** Checks a pen session by the pen config's strategy (startRecording); isTr2 is decided by the config there. */
    fun checkSessionComplete(sessionId: Int, isTr2: Boolean, isDeleted: Boolean, isBackground: Boolean) =
        startRecording(sessionId, isDeleted, isBackground, sessionDao.getSessionByType(App.instance?.userId, sessionId)?.recordType ?: RecordType.Common)

    /**
     * getFiles answers with file id to duration. A total above 1 goes to checkFileTasks; otherwise
     * isDeleted removes the session rows, and without it the session is finalized as Synchronized;
     * {1: 0, 2: 1} sums to 1 and counts as empty. Each error ends this runner and queues the same
     * check again from a background thread, and since addRunner replaces an entry with the same
     * id, retries do not pile up in the queue.
     */
    private fun checkSessionComplete(sessionId: Int, isDeleted: Boolean, isBackground: Boolean) {
        addRunner("getFiles[$sessionId]", {
            coreManager.getFiles(sessionId, { result ->
                logWarn("getFiles.done [$sessionId] delete:$isDeleted")
                var total = 0
                for (s in result.iterator()) {
                    total += s.value
                }
                if (total > 1) {
                    logWarn("check New SessionComplete:$sessionId")
                    checkFileTasks(sessionId, result)
                } else if (isDeleted) {
                    logError("ERROR SESSION !!! [$sessionId]")
                    sessionDao.deleteSessionsByType(App.instance?.userId, sessionId)
                    notifyRunners(sessionId)
                } else {
                    logDebug("$sessionId d<=0 changeState = Finish")
                    updateSessionStatus(sessionId, true)
                    sessionDao.updateSyncStatus(App.instance?.userId, sessionId, SyncStatus.Synchronized)
                    logDebug("change session($sessionId) status = SyncStatus.Finish")
                    notifyRunners(sessionId)
                }
                endTask(it)
            }, { err ->
                logError("onError type:$err,${getErrorMessage(err)}")
                endTask(it)
                ThreadUtil.runInBackground {
                    logDebug("checkSessionComplete")
                    checkSessionComplete(sessionId, isDeleted, isBackground)
                }
                copyListAsync(penStateListeners) { listeners ->
                    listeners.forEach { listener ->
                        listener.onErrorReceived(sessionId, err, getErrorMessage(err))
                    }
                }
            })
        }, isBackground, true, TaskType.GetFile, sessionId)
    }

    /**
     * Over Wi-Fi the stored duration and length are used and the pen is not asked; a session
     * without a positive duration only ends the runner. Over Bluetooth getSession supplies the
     * duration and the session's position in the pen's list, and that position goes to
     * checkSessionSplit as its length argument.
     */
    private fun checkSplitSessionComplete(sessionId: Int, isBackground: Boolean) {
        addRunner("getFiles[$sessionId]", {
            if (sessionDao.getSessionByType(App.instance?.userId, sessionId) == null) {
                endTask(it)
                return@addRunner
            }
            sessionDao.getSessionByType(App.instance?.userId, sessionId)?.let { session ->
                //如果是wifi链接则直接执行该代码块里面的逻辑
                if (ServerSocketManager.instance.state == SocketState.STATE_CONNECTED) {

                    if (session.duration != null && session.duration!! > 0){
                        checkSessionSplit(session, session.duration!!,session.length,true)
                        endTask(it)
                        return@let
                    }
                    endTask(it)

                    return@let
                }

                getSession(sessionId,
                    { result ->
                        logDebug("getSession Complete sessionId: " + sessionId + ", " + result.sessionId + ", duration = " + result.duration + " ,session duration = " + session.duration + ", " + session.syncStatus)
                        // An answer for another id ends the runner without changes.
                        if (sessionId != result.sessionId) {
                            logError("error! getSession error sessionId!=it.sessionId")
                            endTask(it)
                            return@getSession
                        }

                        // Sessions already Synchronized or Finish are left as they are.
                        if (session.syncStatus == SyncStatus.Synchronized || session.syncStatus == SyncStatus.Finish) {
                            logError("getSession session.syncStatus==" + session.syncStatus)
                            endTask(it)
                            return@getSession
                        }
                        if (result.duration <= 0) {

                            var syncFile = TranslatePenFiles.getSessionFile(session.userId, session.remoteId)
                            // With no duration on the pen, the session is kept as Synchronized
                            // when it has an AVC file and no session file, or a session file
                            // longer than 1000 ms; otherwise its local data is deleted. A session
                            // file of 800 ms is deleted even with an AVC file.
                            if ((session.hasAVCFile() || syncFile.exists()) && (!syncFile.exists() || syncFile.exists() && getMediaDuration(syncFile) > 1000)) {
                                sessionDao.updateCheckComplete(session.userId, sessionId, 1)
                                sessionDao.updateSyncStatus(session.userId, sessionId, SyncStatus.Synchronized)
                                endTask(it)

                                return@getSession
                            } else {
                                //设备返回的时长<=0且本地没有有效录音文件(无文件或文件时长<=1s),删除该session
                                deleteSession(session, true)
                                endTask(it)
                                return@getSession
                            }
                        }

                        checkSessionSplit(session, result.duration,result.index,true)

                        endTask(it)

                    },
                    { code ->
                        logError("checkSplitSessionComplete onError type:$code,${getErrorMessage(code)}")
                        // On error the runner ends, a Syncing or WAIT session becomes Pause, which
                        // startDownload later turns back into Created, and the pen-state listeners
                        // hear the error.
                        endTask(it)
                        sessionDao.getSessionByType(App.instance?.userId, sessionId)?.let { session ->
                            if (session.syncStatus == SyncStatus.Syncing || session.syncStatus == SyncStatus.WAIT) {
                                sessionDao.updateSyncStatus(App.instance?.userId, session.remoteId, SyncStatus.Pause)
                            }
                        }
                        copyListAsync(penStateListeners) { listeners ->
                            listeners.forEach { listener ->
                                listener.onErrorReceived(sessionId, code, getErrorMessage(code))
                            }
                        }
                    })

            }

        }, isBackground, true, TaskType.GetFile, sessionId)
    }

    /**
     * Same flow as checkSplitSessionComplete, but the duration drives checkSplit; over Bluetooth a
     * pen duration that differs from the stored one replaces it and clears isCheckComplete.
     */
    private fun checkC2SessionComplete(sessionId: Int, isBackground: Boolean) {
        addRunner("getFiles[$sessionId]", {
            if (sessionDao.getSessionByType(App.instance?.userId, sessionId) == null) {
                endTask(it)
                return@addRunner
            }
            sessionDao.getSessionByType(App.instance?.userId, sessionId)?.let { session ->

                if (ServerSocketManager.instance.state == SocketState.STATE_CONNECTED) {

                    logDebug("checkC2SessionComplete for wifi")
                    if (session.duration != null && session.duration!! > 0){
                        checkSplit(session, session.duration!!,true)
                        endTask(it)
                        return@let
                    }
                    logDebug("checkC2SessionComplete for wifi duration null")

                    endTask(it)

                    return@let
                }

                getSession(sessionId,
                    { result ->
                        logDebug("getSession Complete sessionId: " + sessionId + ", " + result.sessionId + ", duration = " + result.duration + " ,session duration = " + session.duration + ", " + session.syncStatus)
                        if (sessionId != result.sessionId) {
                            logError("error! getSession error sessionId!=it.sessionId")
                            endTask(it)
                            return@getSession
                        }

                        if (session.syncStatus == SyncStatus.Synchronized || session.syncStatus == SyncStatus.Finish) {
                            logError("getSession session.syncStatus==" + session.syncStatus)
                            endTask(it)
                            return@getSession
                        }
                        if (result.duration <= 0) {

                            var syncFile = TranslatePenFiles.getSessionFile(session.userId, session.remoteId)
                            // Same keep-or-delete rule as in checkSplitSessionComplete: an AVC
                            // file alone, or a session file over 1000 ms, keeps the session.
                            if ((session.hasAVCFile() || syncFile.exists()) && (!syncFile.exists() || syncFile.exists() && getMediaDuration(syncFile) > 1000)) {
                                sessionDao.updateCheckComplete(session.userId, sessionId, 1)
                                sessionDao.updateSyncStatus(session.userId, sessionId, SyncStatus.Synchronized)
                                endTask(it)

                                return@getSession
                            } else {
                                //设备返回的时长<=0且本地没有有效录音文件(无文件或文件时长<=1s),删除该session
                                deleteSession(session, true)
                                endTask(it)
                                return@getSession
                            }
                        }

                        if (result.duration != session.duration){
                            //本地会话时长为空或者本地会话时长不等于实际返回的会话时长,以设备sdk保存的时长为准
                            session.duration = result.duration
                            sessionDao.setSessionLevel(App.instance?.userId, session.remoteId, session.duration?:0)
                            sessionDao.updateCheckComplete(App.instance?.userId, session.remoteId, 0)
                        }
                        checkSplit(session, result.duration,true)

                        endTask(it)

                    },
                    { code ->
                        logError("checkSplitSessionComplete onError type:$code,${getErrorMessage(code)}")
                        endTask(it)
                        sessionDao.getSessionByType(App.instance?.userId, sessionId)?.let { session ->
                            if (session.syncStatus == SyncStatus.Syncing || session.syncStatus == SyncStatus.WAIT) {
                                sessionDao.updateSyncStatus(App.instance?.userId, session.remoteId, SyncStatus.Pause)
                            }
                        }
                        copyListAsync(penStateListeners) { listeners ->
                            listeners.forEach { listener ->
                                listener.onErrorReceived(sessionId, code, getErrorMessage(code))
                            }
                        }
                    })

            }

        }, isBackground, true, TaskType.GetFile, sessionId)
    }

    /**
     * Nothing is queued for an unknown session. The session read here is the one the runner checks
     * when it later runs, and the total duration is read from key 1 of getFiles' map.
     */
    private fun syncSessionFiles(remoteId: Int, isBackground: Boolean, recordType: RecordType) {
        val session = sessionDao.getSessionByType(App.instance?.userId, remoteId)
        session?.let { session ->
            addRunner("getFiles[$remoteId]", { commandRunner->
                coreManager.getFiles(remoteId, { duration ->
                    val allDuration = duration[1]
                    logDebug("checkC1SessionComplete addCommandRunner allDuration:$allDuration")
                    if (!(session.syncStatus == SyncStatus.Synchronized || session.syncStatus == SyncStatus.Finish)) {
                        // A positive total goes to checkSplit; otherwise the session is deleted
                        // when it has neither an AVC file nor a session file, or when its session
                        // file lasts at most 1000 ms, and is marked Synchronized in the remaining
                        // cases.
                        if (allDuration != null && allDuration > 0) {
                            checkSplit(session, allDuration, true)
                            endTask(commandRunner)
                            return@getFiles
                        }
                        val sessionDir = TranslatePenFiles.getSessionFile(session.userId, session.remoteId, session.sn, recordType)
                        if (!session.hasAVCFile() && !sessionDir.exists() || (sessionDir.exists() && getMediaDuration(sessionDir) <= 1000)) {
                            deleteSession(session, local = true)
                            endTask(commandRunner)
                            return@getFiles
                        }
                        logInfo("getFiles allDuration==$allDuration")
                        sessionDao.updateCheckComplete(session.userId, remoteId, 1)
                        sessionDao.updateSyncStatus(session.userId, remoteId, SyncStatus.Synchronized)
                    }else{
                        logInfo("getFiles session.syncStatus==${session.syncStatus}")
                    }
                    endTask(commandRunner)
                }, {type->
                    logInfo("checkSplitSessionComplete onError type:$type,${getErrorMessage(type)}")
                    endTask(commandRunner)
                    val currentSession = sessionDao.getSessionByType(App.instance?.userId, remoteId)
                    if (currentSession != null && (currentSession.syncStatus == SyncStatus.Syncing || currentSession.syncStatus == SyncStatus.WAIT)) {
                        sessionDao.updateSyncStatus(App.instance?.userId, currentSession.remoteId, SyncStatus.Pause)
                    }
                    penStateListeners.copyListAsync {
                        it.forEach {
                            it.onErrorReceived(remoteId, type, getErrorMessage(type))
                        }
                    }
                })
            }, isBackground, true, TaskType.GetFile, remoteId)
        }
    }

    /**
     * Deletes the session's file tasks and rebuilds them from files named by remoteId, an
     * underscore, a numeric id and the suffix; for remoteId 42, "42_3000" plus the suffix gives
     * fileId 3000. With isSyncFinished the file's byte size becomes the length, otherwise its
     * channel samples become the duration, and every row is Synchronized. A null userId returns
     * after the delete.
     */
    private fun scanSessionFiles(session: Session, isSyncFinished: Boolean = false) {
        //强制删除残留数据重新生成
        userDao.deleteFileTasksByDeviceIdAndRemoteId(session.userId, session.remoteId)

        val path = FileUtils2.getUserDir(session.userId ?: return)
        val suffix = FileUtils2.getFileSuffix(session.sn ?: "", session.recordType)
        val filteredFileList = path.listFiles().filter { file ->
            file.name.endsWith(suffix) && file.name.startsWith("${session.remoteId}_")
        }
        val fileTasks = arrayListOf<FileTask>()
        filteredFileList.forEach {
            var startIndex = it.name.indexOf("_")
            if (startIndex == -1) {
                return@forEach
            }
            startIndex += 1
            val endIndex = it.name.length - suffix.length
            val idStr = it.name.substring(startIndex, endIndex)
            if (isSyncFinished) {
                val token = "${session.deviceId}_${session.remoteId}_$idStr"
                fileTasks.add(FileTask(token, session.deviceId, session.sn, session.remoteId, idStr.toInt(), System.currentTimeMillis(), 0, it.length().toInt(), buildRangeJson(0), SyncStatus.Synchronized, FrontStatus.Created, RecognizeStatus.Created, 1))
            } else {
                val offset = it.length()
                val sample = PenModelHelper.toChannelSamples(offset, session.sn)
                val token = "${session.deviceId}_${session.remoteId}_$idStr"
                fileTasks.add(FileTask(token, session.deviceId, session.sn, session.remoteId, idStr.toInt(), System.currentTimeMillis(), sample, 0, buildRangeJson(0), SyncStatus.Synchronized, FrontStatus.Created, RecognizeStatus.Created, 1))
            }
        }
        userDao.insertFileTasks(fileTasks)
    }

    /**
     * Byte-based variant: fileId is a byte offset and length the pen's total. The session's
     * duration and length are stored when they changed, missing or short ranges get FileTask rows,
     * and those go to the head of the queue in the order found, since newList is built reversed
     * and addTasks reverses it again with addFirst.
     */
    private fun checkSessionSplit(session: Session, duration: Int, length: Int, isBackground: Boolean) {
        if (session.duration == null || session.duration != duration)
            sessionDao.setSessionLevel(session.userId, session.remoteId, duration)
        if (session.length != length)
            sessionDao.updateParagraphLength(session.userId, session.remoteId, length)
        // 从数据库中查询sessionId的file
        var list = userDao.findFileTasksByDeviceIdAndRemoteId(session.userId, session.remoteId)
        // No tasks yet, or a Music session, gets one task from offset 0 over the whole length at
        // the head of the queue, and the check stops.
        if (list.isEmpty() || session.recordType == RecordType.Music) {
            var token = "${session.deviceId}_${session.remoteId}_1"
            val fileTask = FileTask(token, session.deviceId, session.sn, session.remoteId, 0, System.currentTimeMillis(), duration, length, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
            userDao.insertFileTask(fileTask)
            addTask(fileTask, session.recordType, addFirst = true, fromNotice = isBackground, useFileDownloadTask = true)
            logDebug("checkSplit addDownloadRunner completeDuration:$duration sessionId:${session.remoteId}")
            // Pingback
            val pingDataMap = HashMap<String, String>()
            pingDataMap["duration"] = (duration / 1000).toString()
            pingDataMap["create_time"] = session.remoteId.toString()
            pingDataMap["BLE"] = "1"
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, pingDataMap)
            return
        }
        // Lengths summing below the total mean the rows are rebuilt from the files on disk and
        // read again.
        val needRebuild = needRebuildByLength(list, length)
        if (needRebuild) {
            //强制删除残留数据重新生成
            scanSessionFiles(session, true)
            list = userDao.findFileTasksByDeviceIdAndRemoteId(session.userId, session.remoteId)
        }

        val newList = arrayListOf<FileTask>()
        var isSyncComplete = true
        var needRebuildAvc = false
        list.forEachIndexed { i, task ->
            val file = if (task.length == length) {
                TranslatePenFiles.getSessionFile(App.instance?.userId, task.sessionId, task.sn, session.recordType)
            } else {
                TranslatePenFiles.getSegmentFile(App.instance?.userId, task.sessionId, task.fileId, task.sn, session.recordType)
            }

            val fileLength = if (file.exists()) {
                file.length()
            } else {
                0L
            }
            // A file longer than the task sets the task length to the session's total, and a
            // non-empty record file marks the task front-processed.
            if (fileLength > task.length) {
                logDebug("checkSplit $fileLength > ${task.length}")
                task.length = length
                userDao.updateRecognizeProgress(App.instance?.userId, task.sessionId, task.fileId, task.length)
                val cacheFile = TranslatePenFiles.getRecordFile(App.instance?.userId, task.sessionId, task.fileId)
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    task.frontStatus = FrontStatus.Processed
                    userDao.updateFrontStatus(App.instance?.userId, task.sessionId, task.fileId, task.frontStatus)
                }
            }
            // A file shorter than the task queues it again and resets a Synchronized task to
            // Created; needRebuildAvc, passed as fromNotice, is set only for a whole-length task.
            if (fileLength < task.length) {    //磁盘文件较短
                logDebug("checkSplit $fileLength > ${PenModelHelper.toChannelSamples(task.duration.toLong(), task.sn)}")
                //与请求的数量一致
                if (task.length == length) {
                    newList.add(0, task)
                    logDebug("checkSplit addDownloadRunner length:$length, task.length:${task.length}, sessionId:${session.remoteId}, fileId:${task.fileId}")
                    needRebuildAvc = true
                } else {
                    newList.add(0, task)
                    logDebug("checkSplit addDownloadRunner length:$length, task.length:${task.length}, sessionId:${session.remoteId}, fileId:${task.fileId}")
                }
                if (task.syncStatus == SyncStatus.Synchronized) {
                    userDao.updateSyncStatus(App.instance?.userId, task.sessionId, task.fileId, SyncStatus.Created)
                }
                isSyncComplete = false
            }
            // When the first task does not start at 0, a task from 0 up to its offset is added;
            // its token ends in _1 while its fileId is 0.
            if (i == 0 && task.fileId != 0) {  //第一段未同步
                val token = "${session.deviceId}_${session.remoteId}_${1}"
                val curLen = list[0].fileId
                val fileTask = FileTask(token, session.deviceId, session.sn, session.remoteId, 0, System.currentTimeMillis(), 0, curLen, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                userDao.insertFileTask(fileTask)
                newList.add(0, fileTask)
                logDebug("checkSplit addDownloadRunner length:$length sessionId:${session.remoteId}, curLen:$curLen")
                isSyncComplete = false
            }
            if (i != list.lastIndex) {
                // With total 10000 and tasks at 0 of length 4000 and at 5000 of length 3000, a gap
                // task at 4000 of length 1000 is added here and a tail task at 8000 of length 2000
                // below.
                if (list[i + 1].fileId > list[i].fileId + list[i].length) {   //相邻文件不等数
                    val gapLength = list[i + 1].fileId - list[i].fileId - list[i].length
                    val fileId = list[i].fileId + list[i].length
                    val token = "${session.deviceId}_${session.remoteId}_$fileId"
                    val fileTask = FileTask(token, session.deviceId, session.sn, session.remoteId, fileId, System.currentTimeMillis(), 0, gapLength, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                    userDao.insertFileTask(fileTask)
                    newList.add(0, fileTask)
                    logDebug("checkSplit addDownloadRunner length:$length sessionId:${session.remoteId}, gapLength:$gapLength, fileId:$fileId, token:$token")
                    isSyncComplete = false
                }
            } else {            //最后一个分段
                val lastLen = task.fileId + task.length
                val lastLength = length - lastLen
                if (lastLength > 0) {         //对比session.Length, 总长大于最后一个分段
                    val token = "${session.deviceId}_${session.remoteId}_$lastLen"
                    val fileTask = FileTask(token, session.deviceId, session.sn, session.remoteId, lastLen, System.currentTimeMillis(), 0, lastLength, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                    userDao.insertFileTask(fileTask)
                    newList.add(0, fileTask)
                    logDebug("checkSplit addDownloadRunner length:$length sessionId:${session.remoteId}, lastLength:$lastLength, token:$token")
                    isSyncComplete = false
                }
            }
        }
        if (newList.isNotEmpty()) {
            addTasks(newList, session.recordType, true, needRebuildAvc, true)
        }
        // Complete only when no file was short and no head, gap or tail task was added.
        if (isSyncComplete) {
            sessionDao.updateSyncStatus(App.instance?.userId, session.remoteId, SyncStatus.Synchronized)
        } else {
            // Pingback
            val pingDataMap = HashMap<String, String>()
            pingDataMap["duration"] = (duration / 1000).toString()
            pingDataMap["create_time"] = session.remoteId.toString()
            pingDataMap["BLE"] = "1"
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, pingDataMap)
        }
    }

    /**
     * Duration-based variant: fileId counts from 1 in the unit of divideByChannelCount, and task
     * durations are that unit times getChannelCount. Missing or short parts go to the tail of the
     * queue with useFileDownloadTask true, in the reverse of the order found because
     * newFileTaskList is built front-first.
     */
    private fun checkSplit(baseSession: Session, duration: Int, afterRecognize: Boolean) {
        logDebug(this, "checkSplit")
        if (baseSession.duration == null || baseSession.duration != duration) {
            sessionDao16.setSessionLevel(App.getInstance()?.userId, baseSession.remoteId, duration)
        }
        var fileTaskList = userDao.getBySessionId(baseSession.userId, baseSession.remoteId)
        // With no tasks, one task from fileId 1 over the whole duration is queued and the check
        // stops; afterRecognize picks the download runner type.
        if (fileTaskList.isEmpty()) {
            logDebug(this, "checkSplit fileTaskList empty")
            val fileTask = FileTask("${baseSession.deviceId}_${baseSession.remoteId}_1",
                    baseSession.deviceId, baseSession.sn, baseSession.remoteId, 1, System.currentTimeMillis(),
                    duration, 0, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
            userDao.insertFileTask(fileTask)
            sessionDao16.setSessionLevel(App.getInstance()?.userId, baseSession.remoteId, duration)
            addTask(fileTask, baseSession.recordType, useFileDownloadTask = afterRecognize)
            logDebug(this, "checkSplit addDownloadRunner allDuration:$duration sessionId:${baseSession.remoteId}")
            val values = HashMap<String, String>()
            values["duration"] = (duration / 1000).toString()
            values["create_time"] = baseSession.remoteId.toString()
            values["BLE"] = "1"
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, values)
            return
        }
        var add = false
        if (needRebuildByDuration(fileTaskList, duration)) {
            // The list is read again because scanSessionFiles rebuilt the stored file tasks.
            scanSessionFiles(baseSession)
            fileTaskList = userDao.getBySessionId(baseSession.userId, baseSession.remoteId)
        }
        val newFileTaskList = ArrayList<FileTask>()
        var isV3SnVersion = false
        fileTaskList.indices.map {
            val task = fileTaskList[it]
            var file = TranslatePenFiles.getSessionFile(App.getInstance()?.userId, task.sessionId, task.fileId, task.sn)
            // A task covering the whole duration with no per-file file is read from the
            // session-level file, and isV3SnVersion, later passed as fromNotice, is set.
            if (task.duration == duration && !file.exists()) {
                file = TranslatePenFiles.getSessionFile(App.getInstance()?.userId, task.sessionId, task.sn)
                isV3SnVersion = true
            }
            val fileSize = if (file.exists()) file.length() else 0L
            // A file longer than the task's byte count raises the task's duration to the file's
            // channel samples and marks it front-processed when a non-empty record file exists.
            if (fileSize > PenModelHelper.toByteCount(task.duration, task.sn)) {
                logDebug(this, "checkSplit $fileSize > ${PenModelHelper.toByteCount(task.duration, task.sn)}")
                task.duration = PenModelHelper.toChannelSamples(fileSize, task.sn)
                userDao.updateTaskStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.duration)
                var pcmFile = TranslatePenFiles.getRecordFile(App.getInstance()?.userId, task.sessionId, task.fileId)
                if (pcmFile.exists() && pcmFile.length() > 0L) {
                    task.frontStatus = FrontStatus.Processed
                    userDao.updateFrontStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.frontStatus)
                }
            }
            if (fileSize < PenModelHelper.toByteCount(task.duration, task.sn)) {
                logDebug(this, "checkSplit $fileSize > ${PenModelHelper.toByteCount(task.duration, task.sn)}")
                newFileTaskList.add(0, task)
                add = true
                logDebug(this, "checkSplit addDownloadRunner allDuration:$duration, task.duration:${task.duration}, sessionId:${baseSession.remoteId}, fileId:${task.fileId}")
            }
            // the first file is missing: add a task covering everything before it
            if (it == 0 && task.fileId != 1) {
                // With a channel count of 2, a first task at fileId 101 leaves 100 units before
                // it, so a task from 1 with duration 200 is added.
                val firstDuration = (fileTaskList[0].fileId - 1) * PenModelHelper.getChannelCount(task.sn)
                val fileTask = FileTask("${baseSession.deviceId}_${baseSession.remoteId}_1", baseSession.deviceId, baseSession.sn, baseSession.remoteId, 1, System.currentTimeMillis(), firstDuration, 0, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                userDao.insertFileTask(fileTask)
                newFileTaskList.add(0, fileTask)
                add = true
                logDebug(this, "checkSplit addDownloadRunner allDuration:$duration sessionId:${baseSession.remoteId}, duration:$firstDuration")
            }
            if (it != fileTaskList.lastIndex) {
                // a gap between this file and the next one gets its own task
                if (fileTaskList[it + 1].fileId > fileTaskList[it].fileId + PenModelHelper.divideByChannelCount(task.duration, task.sn)) {
                    val gapDuration = (fileTaskList[it + 1].fileId - fileTaskList[it].fileId - PenModelHelper.divideByChannelCount(task.duration, task.sn)) * PenModelHelper.getChannelCount(task.sn)
                    val fileId = task.fileId + PenModelHelper.divideByChannelCount(task.duration, task.sn)
                    val token = "${baseSession.deviceId}_${baseSession.remoteId}_$fileId"
                    val fileTask = FileTask(token, baseSession.deviceId, baseSession.sn, baseSession.remoteId, fileId, System.currentTimeMillis(), gapDuration, 0, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                    userDao.insertFileTask(fileTask)
                    newFileTaskList.add(0, fileTask)
                    add = true
                    logDebug(this, "checkSplit addDownloadRunner allDuration:$duration sessionId:${baseSession.remoteId}, gapDuration:$gapDuration, fileId:$fileId, token:$token")
                }
            } else {
                // whatever remains after the last file up to the total duration
                val fileId = task.fileId + PenModelHelper.divideByChannelCount(task.duration, task.sn)
                // The tail is the total minus everything up to this task's end: with total 1000, a
                // channel count of 2 and one task at 1 with duration 600, a task at 301 with
                // duration 400 is added.
                val lastDuration = duration - ((task.fileId - 1) * PenModelHelper.getChannelCount(task.sn) + task.duration)
                if (lastDuration > 0) {
                    val token = "${baseSession.deviceId}_${baseSession.remoteId}_$fileId"
                    val fileTask = FileTask(token, baseSession.deviceId, baseSession.sn, baseSession.remoteId, fileId, System.currentTimeMillis(), lastDuration, 0, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                    userDao.insertFileTask(fileTask)
                    newFileTaskList.add(0, fileTask)
                    add = true
                    logDebug(this, "checkSplit addDownloadRunner allDuration:$duration sessionId:${baseSession.remoteId}, lastDuration:$lastDuration, token:$token")
                }
            }
        }
        if (newFileTaskList.isNotEmpty()) {
            logDebug(this, "checkSplit addDownloadRunnerList")
            addTasks(newFileTaskList, baseSession.recordType, fromNotice = isV3SnVersion, useFileDownloadTask = true)
        }
        // Only a check that added nothing marks the session Synchronized.
        if (!add) sessionDao16.updateSyncStatus(App.getInstance()?.userId, baseSession.remoteId, SyncStatus.Synchronized)
        if (add) {
            val values = HashMap<String, String>()
            values["duration"] = (duration / 1000).toString()
            values["create_time"] = baseSession.remoteId.toString()
            values["BLE"] = "1"
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, values)
        }
    }

    /**
     * fileIdToLength maps pen file ids to durations. Local tasks take the pen's duration, or the
     * local file's if larger, and are queued as Syncing when the file is smaller than that
     * duration's byte count; tasks the pen no longer lists only take the file's duration.
     * Remaining pen ids get new rows, a session row being created first if absent, and when
     * nothing was queued the session is finalized through updateSessionStatus.
     */
    private fun checkFileTasks(sessionId: Int, fileIdToLength: LinkedHashMap<Int, Int>) {
        logDebug(this, "checkFileTask sessionId=$sessionId")
        var addNewTaskNum = 0
        val localFileTasks = userDao.getBySessionId(App.getInstance()?.userId, sessionId)
        val remoteFileIds = mutableListOf<Int>()
        remoteFileIds.addAll(fileIdToLength.keys)
        for (task in localFileTasks) {
            logDebug(this, "local file sessionId=$sessionId, fileId=${task.fileId}, syncStatus=${task.syncStatus}, recognizeStatus=${task.recognizeStatus}, duration=${task.duration}")
            // Removing the id here leaves remoteFileIds holding only pen files with no local task.
            val remoteExist = remoteFileIds.remove(task.fileId)
            var pcmFile = TranslatePenFiles.getSessionFile(App.getInstance()!!.getUserId(), task.sessionId, task.fileId, task.sn)
            // An empty file is created when none exists, so the length comparisons below start
            // from 0.
            if (!pcmFile.exists()) {
                pcmFile.createNewFile()
            }
            if (fileIdToLength[task.fileId] == null) {
                if (PenModelHelper.toChannelSamples(pcmFile.length(), task.sn) > task.duration) {
                    task.duration = PenModelHelper.toChannelSamples(pcmFile.length(), task.sn)
                    userDao.updateTaskStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.duration)
                }
                continue
            }
            if (remoteExist) {
                if (fileIdToLength[task.fileId] != null && task.duration != fileIdToLength[task.fileId]!!) {
                    task.duration = fileIdToLength[task.fileId]!!
                    userDao.updateTaskStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.duration)
                }
            }
            if (PenModelHelper.toChannelSamples(pcmFile.length(), task.sn) > task.duration) {
                task.duration = PenModelHelper.toChannelSamples(pcmFile.length(), task.sn)
                userDao.updateTaskStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.duration)
            }
            if (PenModelHelper.toByteCount(task.duration, task.sn) > pcmFile.length()) {
                userDao.updateSyncAndRecognizeStatus(App.getInstance()?.userId, task.sessionId, task.fileId, SyncStatus.Syncing, RecognizeStatus.Created)
                addTask(task, RecordType.Common)
                addNewTaskNum += 1
                continue
            }
            if (task.recognizeStatus == RecognizeStatus.Recognized) continue
        }
        for (fileId in remoteFileIds) {
            if (sessionDao16.getSessionByType(App.getInstance()?.userId, sessionId) == null) {
                logError(this, "from remote session(${sessionId}) not fount in db, create new session")
                val time = TimeUtils.secondsToMillis(fileId)
                val name = "${TimeUtils.formatDateFromSeconds(sessionId)}的录音"
                val deviceId = StickManager.getDeviceID()
                val sn = StickManager.getSn()
                val session = Session(deviceId, sessionId, sn, SessionType.Shorthand, name, "", time,
                        syncStatus = SyncStatus.Created, frontStatus = FrontStatus.Created, recognizeStatus = RecognizeStatus.Created,
                        recognizing = 1, updatedAt = time, userId = App.getInstance()?.userId, recordType = RecordType.Common)
                sessionDao16.insertSession(session)
            }
            logWarn(this, "add new file task. ${sessionId}_$fileId  duration=" + (fileIdToLength[fileId] ?: 0))
            val duration = fileIdToLength[fileId] ?: 0
            // A pen file of duration 0 is stored as Synchronized and Recognized and is not queued.
            val syncStatus = if (duration == 0) SyncStatus.Synchronized else SyncStatus.Syncing
            val recognizeStatus = if (duration == 0) RecognizeStatus.Recognized else RecognizeStatus.Created
            val fileTask = FileTask("${StickManager.getDeviceID()}_${sessionId}_${fileId}",
                    StickManager.getDeviceID(), StickManager.getSn(), sessionId,
                    fileId, System.currentTimeMillis(), duration, 0, buildRangeJson(0), syncStatus, FrontStatus.Created, recognizeStatus, 1)
            userDao.insertFileTask(fileTask)
            if (duration > 0) {
                addTask(fileTask, RecordType.Common, false)
                addNewTaskNum += 1
            }
        }
        var totalDuration = 0
        val session = sessionDao16.getSessionByType(App.getInstance()?.userId, sessionId)
        // Unless the session is Finish, its duration becomes the sum of all task durations when
        // that sum is positive.
        if (session != null && session.syncStatus != SyncStatus.Finish) {
            val allFileTasks = userDao.getBySessionId(App.getInstance()?.userId, sessionId)
            for (i in allFileTasks) {
                totalDuration += i.duration.toInt()
            }
            if (totalDuration > 0) {
                sessionDao16.setSessionLevel(App.getInstance()?.userId, sessionId, totalDuration)
            } else {
                totalDuration = 0
            }
        }
        if (addNewTaskNum != 0) {
            val values = HashMap<String, String>()
            values["duration"] = (totalDuration / 1000).toString()
            values["create_time"] = sessionId.toString()
            values["BLE"] = "1"
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, values)
        }
        // Pen files {1: 3000, 2: 0} with file 1 fully on disk queue nothing, so the session is
        // finalized here.
        if (addNewTaskNum == 0) {
            updateSessionStatus(sessionId, true)
        }
    }

    /**
     * Tells downloadRunners onSynchronized from a copy made by copyListAsync.
     */
    fun notifyRunners(sessionId: Int) {
        downloadRunners.copyListAsync { list ->
            list.forEach { it.onSynchronized(sessionId) }
        }
    }

    /**
     * Replaces any queued entry with the same id, adds the new runner at the head or the tail and
     * wakes the worker; queue listeners are told after the lock is released.
     */
    private fun addRunner(taskId: String, action: (BaseTask) -> Unit,
                          addFirst: Boolean, background: Boolean,
                          type: TaskType, priority: Int) {
        logWarn("addRunner:$taskId ")
        synchronized(queueLock) {
            taskQueue.removeAll { taskId == it.id }
            if (addFirst) {
                taskQueue.addFirst(CommandRunner(taskId, action, background, type, priority))
            } else {
                taskQueue.add(CommandRunner(taskId, action, background, type, priority))
            }
            logWarn("addRunner:$taskId =====")
            queueLock.notifyAll()
        }
        notifySessionTaskQueueListeners()
    }

    /**
     * Returns the head of the queue, which is the next runner, while the one running is
     * currentRunner.
     */
    fun getCurrentRunner() = synchronized(queueLock) { taskQueue.peek() }

    /**
     * Recomputes durations, then with upload marks the session Synchronized and Processed. A
     * session that is then both Recognized and Synchronized becomes Finish with recognizing 0 and
     * a summary of its first sentences, and downloadRunners hear onSessionFinished.
     */
    private fun updateSessionStatus(localSessionID:Int, upload:Boolean) {

        updateDuration(localSessionID)
        var isComplete = false
        val session = sessionDao.getSessionByType(App.getInstance()?.userId, localSessionID)
        session?.let { session ->
            if (upload) {
                session.syncStatus = SyncStatus.Synchronized
                session.frontStatus = FrontStatus.Processed
                sessionDao.updateSession(session)
            }

            if (session.recognizeStatus == RecognizeStatus.Recognized
                    && session.syncStatus == SyncStatus.Synchronized) {
                session.recognizing = 0
                logDebug("update session syncstate finish")
                session.syncStatus = SyncStatus.Finish
                val sentencelist = configDao.getSentencesBySession(App.getInstance()?.userId, session.remoteId)
                var summary = ""
                // Sentences are appended while the summary is under 20 characters, so texts of 12
                // and 15 characters give 27 and a third is not added.
                sentencelist?.forEach { sentence ->
                    if (summary.length < 20) {
                        summary += sentence.content
                    }
                }
                if (summary.isNotEmpty()) {
                    session.summary = summary
                    session.partResult = ""
                }

                sessionDao.updateSession(session)
                logDebug("change session(${session.remoteId}) status = SyncStatus.Finish")
                isComplete = true
            }
        }

        if (isComplete) {
            copyListAsync(downloadRunners) { list -> list.forEach { it.onSessionFinished(localSessionID) } }
        }
    }

    /**
     * Sums the media durations of the tasks' audio files that exist, writing each back to its
     * task; tasks without a file add nothing.
     */
    private fun sumFileDurations(localSessionID:Int): Int {
        var durationTemp = 0
        val tasks = userDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId,localSessionID)
        tasks.forEach { task ->
            val file = TranslatePenFiles.getAudioFile(App.getInstance()?.userId, task.sessionId, task.fileId)
            if (file.exists()) {
                task.duration = getMediaDuration(file)//往数据库记录下时长
                userDao.updateTaskStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.duration)
                durationTemp += task.duration
            }
        }
        return durationTemp
    }

    /**
     * Fills zero task durations from the raw file's size in channel samples, or from the media
     * file's duration, skipping tasks with neither. The session duration is set only when the sum
     * is positive, and ping sends the sum and the media total as a pingback.
     */
    fun updateDuration(localSessionID: Int, ping: Boolean = false): Int {
        var durationTemp = 0
        var mp3DurationTemp = 0
        val tasks = userDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId,localSessionID)
        tasks.forEach { task ->
            task.duration
            if (task.duration == 0) {
                var file = TranslatePenFiles.getAudioFile(App.getInstance()?.userId, task.sessionId, task.fileId, task.sn)
                if (file.exists()) {
                    task.duration = PenModelHelper.toChannelSamples(file.length(), task.sn)
                } else {
                    file = TranslatePenFiles.getAudioFile(App.getInstance()?.userId, task.sessionId, task.fileId)
                    if (file.exists()) {
                        task.duration = getMediaDuration(file)
                    } else {
                        return@forEach
                    }
                }
                userDao.updateTaskStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.duration)
            }
            val file = TranslatePenFiles.getAudioFile(App.getInstance()?.userId, task.sessionId, task.fileId)
            if (file.exists()) {
                mp3DurationTemp += getMediaDuration(file)
            }
            durationTemp += task.duration
        }
        if (ping) {
            val extInfo: HashMap<String, String> = HashMap()
            extInfo["duration"] = durationTemp.toString()
            extInfo["mp3_duration"] = mp3DurationTemp.toString()
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.sync_realtime_record_time.name, Op.auto.name, extInfo)
            logDebug("TeemoService updateDuration $localSessionID, duration=$durationTemp, mp3Duration=$mp3DurationTemp")
        }
        if(durationTemp>0) {
            sessionDao.setSessionLevel(App.getInstance()?.userId,localSessionID, durationTemp)
        }
        return durationTemp

    }

    /**
     * Queued at the head with background false, so the worker moves on once finishFile returns and
     * no endTask call is needed; priority carries the session id.
     */
    fun addFinishFileRunner(sessionId:Int, fileId:Int) {
        addRunner(
            taskId = "finishFile_${sessionId}_${fileId}",
            addFirst = true,
            action = { coreManager.finishFile(sessionId, fileId) },
            background = false,
            type = TaskType.FinishFile,
            priority = sessionId)
    }

    /**
     * Drops queued GetFile and DownloadFile runners and keeps FinishFile ones; the runner the
     * worker already took is not touched.
     */
    fun removeAllRunners() {
        logWarn("------remove all TaskRunner------")
        synchronized(queueLock) {
            var list = "["
            taskQueue.forEach { task ->
                list += "${task.name} "
            }
            list += "]"
            logDebug("removeAllTaskRunner list: $list")
            taskQueue.removeAll { it.taskType == TaskType.GetFile }
            taskQueue.removeAll { it.taskType == TaskType.DownloadFile }
            queueLock.notifyAll()
        }
        notifySessionTaskQueueListeners()
    }

    /**
     * The listener is kept for runners created later and attached to the running one when it is an
     * AsynDownFileRunner or DownFileRunner.
     */
    fun addWaveListener(waveListener: WaveListener) {
        if (!bgTaskListeners.contains(waveListener)) {
            bgTaskListeners.add(waveListener)
        }

        currentRunner?.apply task@ {
            if (this is AsynDownFileRunner) {
                this.addWaveListener(waveListener)
            } else if (this is DownFileRunner){
                this.addWaveListener(waveListener)
            }
        }
    }

    fun removeWaveListener(waveListener: WaveListener) {
        bgTaskListeners.remove(waveListener)
        currentRunner?.apply task@ {
            if (this is AsynDownFileRunner) {
                this.removeWaveListener(waveListener)
            } else if (this is DownFileRunner){
                this.removeWaveListener(waveListener)
            }
        }
    }

    /**
     * Unknown codes get the generic text with the code appended, so 7 gives the unknown-error text
     * followed by "[7]".
     */
    fun getErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            revokedErrorCode -> TimeUtils.getString(R.string.task_is_revoked)
            timeoutErrorCode -> TimeUtils.getString(R.string.task_timeout)
            identifyErrorCode -> TimeUtils.getString(R.string.identificate_error)
            fileErrorCode -> TimeUtils.getString( R.string.file_error)
            else -> TimeUtils.getString(R.string.unknown_error) + "[$errorCode]"
        }
    }

    /**
     * Read by the worker under queueLock; while it is true the worker waits even with runners
     * queued.
     */
    private var taskAPause = false

    /**
     * Removes queued sync runners before pausing, so only FinishFile runners stay queued; a runner
     * already running goes on.
     */
    fun pauseRunner() {
        logDebug("pauseRunner")
        removeAllRunners()
        taskAPause = true
        notifySessionTaskQueueListeners()
    }

    /**
     * Clears the pause and wakes the worker, which takes the head runner if a pen link is up.
     */
    fun resumeRunner() {
        logDebug("resumeRunner")
        taskAPause = false
        synchronized(queueLock) {
            queueLock.notifyAll()
        }
        notifySessionTaskQueueListeners()
    }

    /** After initialize: the worker that runs the queued pen tasks starts. */
    private fun onInitialized() = startTaskThread()

    /** A pen (re)connected over Bluetooth or Wi-Fi: the waiting syncs go on. */
    private fun onConnected() = startDownload(0)

    /** A newly connected pen: the pen-state listeners hear the service's current state again. */
    private fun onConnectedDevice() = notifyPenState()

    /** One pen session from the pen's session list: its duration and its place in the list; an id the pen lacks is a file error. */
    private fun getSession(sessionId: Int, ok: (SessionMeta) -> Unit, error: (Int) -> Unit) = coreManager.getSessions({ map ->
        val index = map.keys.indexOf(sessionId)
        // index is the id's position in the pen's key order: keys 30, 12 and 57 with id 12 give
        // index 1.
        if (index < 0) error(fileErrorCode) else ok(SessionMeta(sessionId, map.getValue(sessionId), RecordType.Common, index))
    }, error)

    /** A phone recording that failed before any audio came leaves an empty session: it is removed. */
    fun handleRecordFailed(sessionId: Int) = deleteSessionData(sessionId)

    /** Takes the ids of sessions carried over from the old database that still need syncing, and queues their sync. */
    fun setOldData(list: ArrayList<Int>) {
        UserManager.getInstance().updateToSync = list
        syncSessionFiles(App.instance?.userId)
    }

    /** Queues the sync of the user's sessions carried over from the old database (taskCounts). */
    fun syncSessionFiles(userId: String?) {
        taskCounts = UserManager.getInstance().taskCounts
        // Sessions missing from the database are skipped; each one found gets a check with
        // isBackground true, which puts it at the head of the queue.
        for (i in 0 until taskCounts.size()) sessionDao.getSessionByType(userId, taskCounts.keyAt(i))?.let { startRecording(it.remoteId, false, true, it.recordType) }
    }

    /** The pen drops back to idle: the state is set without telling the listeners unless notify. */
    private fun resetState(state: Int, notify: Boolean) {
        penState = state
        if (notify) notifyPenState()
    }

    /**
     * The worker: under queueLock it looks at the head and either waits or takes it, then runs it
     * outside the lock, and for a background runner waits on endLock until isCompleted is set.
     */
    private fun startTaskThread() {
        Thread({
            while (taskThreadRunning) {
                // the queue lock is only held while picking the next runner, not while it runs
                val shouldRun = synchronized(queueLock) {
                    // peek before poll keeps a head that cannot run yet in the queue, and
                    // currentRunner shows it while the worker waits.
                    currentRunner = taskQueue.peek()
                    notifySessionTaskQueueListeners()
                    var btConnected = coreManager.blueManager.connectionState == State.STATE_CONNECTED ||
                            ServerSocketManager.instance.state == SocketState.STATE_CONNECTED
                    logWarn("currentRunner = $currentRunner, btConnected=$btConnected")
                    // The pen connection is checked only when the worker wakes, so after a link
                    // comes up queued work waits for the next notify, such as from addRunner,
                    // addTasks, removeAllRunners or resumeRunner.
                    if (currentRunner == null || taskAPause || !btConnected) {
                        logWarn("currentRunner is $currentRunner or taskAPause:$taskAPause btConnected:$btConnected thread wait")
                        queueLock.wait()
                        logWarn("thread notify")
                        false
                    } else {
                        taskQueue.poll()
                        true
                    }
                }
                if (!shouldRun) continue
                logDebug("taskALock wait ${currentRunner?.background}")
                // The runner's run executes on this thread, so a long action delays every runner
                // behind it.
                currentRunner?.run()
                currentRunner?.apply {
                    synchronized(endLock) {
                        logDebug("taskALock wait ${currentRunner?.background}")
                        // isCompleted is checked inside endLock, so an endTask that ran before
                        // this point is seen and the worker does not wait for a notify that
                        // already happened.
                        if (currentRunner?.background?:false) {
                            if (!(currentRunner?.isCompleted?:true)) {
                                endLock.wait()
                            }
                        }
                        logDebug("taskALock notify ${currentRunner?.background}")
                    }
                }

            }

        }, "TeemoService_TaskThread").start()
    }

    /**
     * Wraps one FileTask in a list for addTasks.
     */
    fun addTask(fileTask: FileTask, recordType: RecordType, addFirst:Boolean = false, fromNotice:Boolean = false, useFileDownloadTask:Boolean = false) {
        val tmp = ArrayList<FileTask>()
        tmp.add(fileTask)
        addTasks(tmp, recordType, addFirst, fromNotice, useFileDownloadTask)
    }

    /**
     * For each task, any queued entry whose id is "download" followed by the task's token is
     * removed, a runner is created, given the current wave listeners and put at the head or tail;
     * the worker is woken once for the batch.
     */
    private fun addTasks(tasks: List<FileTask>, type: RecordType,
                         addFirst:Boolean = false, fromNotice:Boolean = false, useFileDownloadTask:Boolean = false) {
        synchronized(queueLock) {
            tasks.forEach { task ->
                logWarn("addRunner ${task.sessionId}_${task.fileId}")
                taskQueue.removeAll { it.id == "download${task.token}" }
                if (useFileDownloadTask) {
                    // A C2's task is sized by duration (checkSplit, length 0) and its Wi-Fi transfer
                    // counts 80-byte chunks (C1proP), so the block-indexed runner fetches it; other pens as before.
                    val newTask: IdentifiedTask = if (PenModelHelper.isModel521(task.sn)
                        && PenConfigFactory.createConfig(task.sn).asynDownIndexStrategy == com.evrovan.teemo.bluetooth.penconfig.AsynDownIndexStrategy.ADIS_WITH_END)
                        FileDownloadTask2(this, task, type, fromNotice, { _: Boolean, runner: BaseTask -> endTask(runner) },
                            "DownloadRunner-${task.sessionId}-${task.fileId}").also { t -> bgTaskListeners.forEach { e -> t.addWaveListener(e) } }
                    else FileDownloadTask(this, task, type, fromNotice,
                        { _: Boolean, runner: BaseTask -> endTask(runner) },
                        "DownloadRunner-${task.sessionId}-${task.fileId}").also { t -> bgTaskListeners.forEach { e -> t.addWaveListener(e) } }

                    if (addFirst) {
                        taskQueue.addFirst(newTask)
                    } else {
                        taskQueue.add(newTask)
                    }
                } else {
                    // runner is declared first and set right after construction, so the completion
                    // lambda can pass the runner itself to endTask.
                    var runner: AsynDownFileRunner? = null
                    val newTask = AsynDownFileRunner(this, task, fromNotice) { runner?.let { endTask(it) } }
                    runner = newTask

                    bgTaskListeners.forEach { e -> newTask.addWaveListener(e) }

                    if (addFirst) {
                        taskQueue.addFirst(newTask)
                    } else {
                        taskQueue.add(newTask)
                    }
                }

            }
            queueLock.notifyAll()
        }
        notifySessionTaskQueueListeners()
    }

    /**
     * Marks the runner complete under endLock and wakes the worker; each runner's action or
     * completion callback calls it when its work ends.
     */
    private fun endTask(runner: BaseTask) {
        logDebug("endTask")
        synchronized(endLock) {
            runner.isCompleted = true
            endLock.notifyAll()
        }
    }
}
