package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.util.SparseArray
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.hardware.bluetooth.SegmentListener
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.wifi.WifiStickManager
import java.util.ArrayDeque
import java.util.Timer

class TeemoService {
    companion object {
        private val PEN_STATE_READY = 0
        private var modeA = StickTask.modeA
        private var modeB = StickTask.modeB
        private var identifyErrorCode = 3
        private var fileErrorCode = 4
        private val partialResultLiveData: MutableLiveData<PartialResultBean> = MutableLiveData()
        val resultsLiveData: MutableLiveData<ResultBean> = MutableLiveData()
        private var STATE_ONE = 1
        private var STATE_TWO = 2
        private var STATE_THREE = 3
        /**
         * One shared instance, built on first access; SYNCHRONIZED makes concurrent first calls
         * create it only once.
         */
        val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TeemoService()
        }
        val partialResultsLiveData: MutableLiveData<PartialResultBean>
            get() {
                return partialResultLiveData
            }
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

    interface StateListener {
        fun onStateChanged(state: Boolean)
    }

    private var pendingCount = 0
    private var timer: Timer? = null
    private var duration = 0
    private var pageIndex = 0
    private var currentRunner: IdentifiedTask? = null
    lateinit var context: Context
    lateinit var realtimeCore: RealtimeCore
    lateinit var simultaneousCore: SessionManager
    var realtimeRunning = false
    private var conferId: String? = null
    val penStateListeners = ArrayList<StickCallback>()
    private val listeners = ArrayList<StateListener>()
    val deviceListeners = ArrayList<RecordingListener>()
    private val bluetoothListeners= ArrayList<SegmentListener>()
    private val penStateChangeListeners = ArrayList<PenStateListener>()
    private val otgListeners= ArrayList<ProgressListener2>()

    private val bgTaskListeners = ArrayList<WaveListener>()
    private val sessionTaskQueueListeners = ArrayList<ResultCallback>()
    private val taskQueue = ArrayDeque<IdentifiedTask>()
    private var queueLock = Any()
    private var endLock = Any()
    private var autoStart = true
    var coreManager = StickManager.getInstance()
        private set
    var wifiManager = WifiStickManager.getInstance()
        private set
    var taskCounts: SparseArray<Int> = UserManager.getInstance().taskCounts
    /**
     * Each DAO is built on first use from context, so context must be assigned before any of them
     * is touched or the lateinit access throws.
     */
    val sessionDao by lazy { MyDatabase.getInstance(context).sessionDao() }
    private val imageDao by lazy { MyDatabase.getInstance(context).imageDao() }
    private val cloudDao by lazy { MyDatabase.getInstance(context).cloudDao() }
    val recordDao by lazy { MyDatabase.getInstance(context).recordDao() }
    val sentenceDao by lazy { MyDatabase.getInstance(context).sentenceDao() }
    val fileTaskDao by lazy { MyDatabase.getInstance(context).fileTaskDao() }
    private val retransmissionDao by lazy { MyDatabase.getInstance(context).retransmissionDao() }
    private var enabled = true
    private val lifecycleOwnerHolder = LifecycleOwnerHolder()
    private var penState = PEN_STATE_READY

    /** Calls resetState when the pen drops back to stateNone from stateTwo or stateThree. */
    private val penStateObserver = object : PenStateListener {
        // Starts at stateNone, so the very first callback can never trigger resetState.
        private var lastStatus = stateNone

        override fun onPenStateChange(state: Int) {
            logDebug(this, "TeemoService onPenStateChange state=$state, lastStatus:$lastStatus")
            // Only a drop to stateNone straight from stateTwo or stateThree resets; stateNone
            // repeated, or reached from stateOne, leaves the state alone.
            if (state == stateNone && (lastStatus == stateTwo || lastStatus == stateThree)) {
                this@TeemoService.resetState(0, false)
            }
            // Updated after the check, so the comparison above always sees the previous state
            // rather than the current one.
            lastStatus = state
        }
    }
    private val intValueLiveData = MutableLiveData<Int>()
    private val longValueLiveData = MutableLiveData<Long>()

    fun addOnSessionTaskQueueStateChangedListener(listener: ResultCallback) {
        // Duplicates are ignored, so one listener gets a single onResult per notification.
        if (sessionTaskQueueListeners.contains(listener)) {
            return
        }
        sessionTaskQueueListeners.add(listener)
    }

    fun removeOnSessionTaskQueueStateChangedListener(listener: ResultCallback) {
        sessionTaskQueueListeners.remove(listener)
    }

    fun createSnapshot(): Outcome {
        // The queue copy and currentRunner are read under the same lock, so the Outcome pairs a
        // consistent order and runner and later queue changes do not alter it.
        synchronized(queueLock) {
            val order = ArrayList(taskQueue)
            return Outcome(enabled, order, currentRunner)
        }
    }

    private fun notifySessionTaskQueueListeners() {
        val outcome = createSnapshot()
        for (listener in sessionTaskQueueListeners) {
            listener.onResult(outcome)
        }
    }

    fun addRunningStateListener(listener: StateListener) {
        // Same rule as the queue listeners: a listener is held at most once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeRunningStateListener(listener: StateListener) {
        listeners.remove(listener)
    }

    /** Queued task entry with ID and background flag */
    abstract class IdentifiedTask(
        val id: String,
        val background: Boolean,
        taskName: String,
        taskType: TaskType,
        priority: Int
    ) : BaseTask(taskType, priority, taskName) {
        /**
         * The id is appended so log lines tell queued tasks of the same type apart.
         */
        override fun toString() = "${super.toString()} == $id"
    }

    /** Base of the queued tasks, holding their type, priority and name. */
    abstract class BaseTask(
        val taskType: TaskType,
        private val priority: Int,
        val name: String,
        var completed: Boolean = false
    ) : Runnable

    class CommandRunner(
        nameId: String,
        private var doAction: (BaseTask) -> Unit,
        background: Boolean,
        taskType: TaskType,
        priority: Int
    ) : IdentifiedTask(nameId, background, nameId, taskType, priority) {
        override fun run() {
            logWarn(this,"========= CommandRunner--> start id:$id")
            // The action receives this runner itself, so it can read id or set completed.
            doAction(this)
        }
    }

    fun getState() = penState

    /**
     * penState is stored before notifyPenState runs, so getState already returns the new value
     * during that call.
     */
    fun setState(state: Int) {
        this.penState = state
        notifyPenState()
    }

    interface ResultCallback {
        fun onResult(outcome: Outcome)
    }

}
