package com.evrovan.teemo.translatepen.manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.czt.mp3recorder.util.LameUtil
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketStateListener
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.runInBackground
import com.evrovan.teemo.wifi.WifiControlManager
import com.evrovan.teemo.wifi.WifiStickManager
import java.util.ArrayList
import java.util.Date

/**
 * Ties the pen's Bluetooth link, the Wi-Fi socket link and the realtime and simultaneous cores
 * together, and turns stick events into session changes.
 */
class TeemoService {
    lateinit var context: Context
    lateinit var realtimeCore: RealtimeCore
    lateinit var simultaneousCore: SessionManager

    private val listeners = ArrayList<StateListener>()
    private val callbacks = ArrayList<ProgressListener>()
    private val deviceListeners = ArrayList<DeviceListener>()

    private var connectionState: StickManager
    private var wifiManager: WifiStickManager
    private val serviceInitializer: ServiceInitializer
    private val deviceListener: DeviceObserver
    private var started = false

    fun initialize(context: Context) {
        this.context = context
        serviceInitializer.start()
        // Arguments follow LameUtil's order: input sample rate, channel count, output sample rate,
        // bitrate in kbps and quality.
        LameUtil.init(16000, 1, 16000, 32, 7)
        // Both cores must exist before the callbacks below are registered, because those callbacks
        // read the lateinit realtimeCore.
        simultaneousCore = SessionManager(connectionState, sessionDao(), sentenceDao(), fileTaskDao())
        realtimeCore = RealtimeCore(connectionState, sessionDao(), sentenceDao(), fileTaskDao(), retransmissionDao())
        connectionState.addPenEventCallback(object : PenEventCallback {

            override fun onStickInfo(code: Int, status: Int, value: Int, extra: Int, flag: Int) {
                coreManager.refreshState(false, null)
            }

            override fun onStopRequested() {
                stopSimultaneous(false)
            }

            override fun onEnabledChanged(enabled: Boolean) {
                if (enabled) {
                    PingbackManager.getInstance(App.getAppContext()).pingPage(Page.tr_WIFI, Tag.M_BDWFLJ)
                }
                // Copies the listeners first, so a listener that adds or removes itself during the
                // callback does not break the iteration.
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
                    State.STATE_DISCONNECTED -> {
                        stopRecord(false)
                        if (stickState == TeemoService.STATE_RECORDING) {
                            stopRecord()
                        }
                        if (realtimeCore.pauseSessionId != 0 && coreManager.volume == 0) {
                            realtimeCore.pauseSessionId = 0
                            stopRealtime()
                        }
                        // While the Wi-Fi link is still up after a Bluetooth drop, the pen model
                        // stays "c2".
                        if (WifiControlManager.getInstance().wifiState == WifiState.WIFI_CONNECTED) {
                            UserManager.getInstance().penModel = "c2"
                        }
                    }
                    State.STATE_CONNECTED -> {
                        // Reset on every new connection, whether it comes over Bluetooth or the
                        // socket.
                        started = false
                        onConnected()
                        onConnectedDevice()
                    }
                }
            }
        })

        wifiManager.serverManager.registerStateListener(object : SocketStateListener {

            override fun onStateChange(state: SocketState) {
                logDebug("MORGAN state = ${state}")
                when (state) {
                    SocketState.STATE_CONNECTED -> {
                        started = false
                        this@TeemoService.coreManager.blueManager.serialNumber = this@TeemoService.coreManager.blueManager.model
                        UserManager.getInstance().penModel = "c2"
                        onConnected()
                        onConnectedDevice()
                    }
                    else -> {
                        // A socket drop clears the model and serial only when Bluetooth is not
                        // connected too, so a live Bluetooth pen keeps its identity.
                        if (BlueManager.getInstance().connectionState != State.STATE_CONNECTED) {
                            UserManager.getInstance().penModel = ""
                            this@TeemoService.coreManager.blueManager.serialNumber = ""
                        }

                    }
                }
            }
        })

        onInitialized()
        runInBackground(ReleaseAction)
        addDeviceListener(deviceListener)
    }

    interface StateListener {
        fun onStateChanged(enabled: Boolean)
    }

    interface ResultCallback {
        fun onResult(outcome: Outcome)
    }

    /**
     * completed starts false unless the four-argument constructor sets it. priority is kept
     * private.
     */
    abstract class BaseTask : Runnable {

        var completed = false
        private val priority: Int
        val taskType: TaskType
        val taskName: String

        constructor(taskType: TaskType, priority: Int, name: String) {
            this.taskType = taskType
            this.priority = priority
            this.taskName = name
        }

        constructor(taskType: TaskType, priority: Int, name: String, completed: Boolean) {
            this.completed = completed
            this.taskType = taskType
            this.priority = priority
            this.taskName = name
        }
    }

    /**
     * Always starts as not completed. toString appends the id so tasks can be told apart in logs.
     */
    abstract class IdentifiedTask(private val id: String,
                                  val isBackground: Boolean,
                                  taskName: String,
                                  taskType: TaskType,
                                  priority: Int) : BaseTask(taskType, priority, taskName, false) {

        override fun toString(): String {
            return super.toString() + " == " + id
        }

        fun getId(): String {
            return id
        }
    }

    /**
     * nameId serves as both the id and the task name. run passes the task itself to doAction.
     */
    class CommandRunner(nameId: String, private var doAction: (BaseTask) -> Unit, background: Boolean, taskType: TaskType, priority: Int) : IdentifiedTask(nameId, background, nameId, taskType, priority) {

        override fun run() {
            logWarn("========= CommandRunner--> start id:" + getId())
            doAction.invoke(this)
        }
    }

    /**
     * Returns true only for RECORDING and RESUME, the states after which realtime should run. STOP
     * and any other state return false.
     */
    fun onStickStateChanged(sessionId: Int, fileId: Int, ledDirection: Int, state: StickState, recordType: RecordType): Boolean {
        logDebug("sitck statusChanged sessionId = $sessionId, $state, stickManager.stateLiveState=${connectionState.stickState}")

        val session = sessionDao().getSessionByType(App.getInstance()?.userId, sessionId)
        // A memo that reports file 0 is deleted and the event is dropped.
        if (session?.recordType == RecordType.Memo && fileId == 0) {
            if (session != null) {
                sessionDao().deleteSession(session)
            }
            return false
        } else if (connectionState.stickState == state && (session == null || session?.type != SessionType.Simultaneous)) {
            return false
        }

        var shouldStartRealtime = true
        when (state) {
            StickState.RECORDING -> {
                // A memo gets a stored session right away and is held in pauseSessionId. Other
                // types start realtime and clear pauseSessionId.
                if (recordType == RecordType.Memo) {
                    val sessionName = RecordType.typeName(recordType)
                    val title = TimeUtils.formatIndex(sessionId) + TimeUtils.getString(R.string.of) + sessionName
                    val session = Session(
                            StickManager.getInstance().deviceInfo.model,
                            sessionId,
                            StickManager.getInstance().deviceInfo.serialNumber,
                            SessionType.Memo,
                            title,
                            "",
                            System.currentTimeMillis(),
                            SyncStatus.Created,
                            FrontStatus.Created,
                            RecognizeStatus.Created,
                            1,
                            deleted = 0,
                            drivenType = 1,
                            syncCount = 1,
                            userId = App.getInstance()?.userId,
                            updateTime = Date().time,
                            version = 1,
                            recordType = RecordType.Memo,
                            transferStatus = TransferStatus.Create,
                            fileCount = 1
                    )

                    sessionDao().insertSession(session)
                    realtimeCore.pauseSessionId = sessionId
                } else {
                    startRealtime(recordType, false, sessionId)
                    realtimeCore.pauseSessionId = 0
                }
                connectionState.requestRecordType(recordType)
            }
            StickState.PAUSED -> {
                realtimeCore.pauseSessionId = sessionId
            }
            // On RESUME the unfinished ids are taken from ledDirection and fileId before realtime
            // restarts in resume mode.
            StickState.RESUME -> {
                connectionState.requestRecordType(recordType)
                realtimeCore.unfinishedSessionId = ledDirection
                realtimeCore.unfinishedFileId = fileId
                startRealtime(recordType, true)
            }
            StickState.STOP -> {
                if (session?.recordType == RecordType.Memo) {
                    connectionState.requestRecordType(RecordType.Common)
                } else if (session?.type == SessionType.Simultaneous) {
                    stopSimultaneous(false)
                    return false
                }
                // Only the session currently held in pauseSessionId is finalized, and only when it
                // is stored.
                if (realtimeCore.pauseSessionId == sessionId && session != null) {
                    session?.syncStatus = SyncStatus.Recording
                    finalizeSession(session!!)
                }
                // Cleared on every STOP that reaches this point, whether or not a session was
                // finalized.
                realtimeCore.pauseSessionId = 0
                realtimeCore.logSessionFinish()
                shouldStartRealtime = false
            }
            else -> shouldStartRealtime = false
        }

        connectionState.volume = sessionId

        // RESUME is reported as RECORDING. For example, RESUME notifies RECORDING, while PAUSED
        // and STOP are passed through unchanged.
        val ledFlag = if (state == StickState.RESUME) StickState.RECORDING else state

        connectionState.notifyState(ledFlag)

        return shouldStartRealtime
    }
}
