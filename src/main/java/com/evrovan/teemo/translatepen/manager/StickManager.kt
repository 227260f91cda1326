/*
 * Manages the app's link to a connected pen as one shared instance. It turns requests into
 * StickTask objects, such as session and file lists, downloads, realtime, simultaneous and A/B
 * recording, OTA and AMR upload, settings and per-model handshakes, and runs them one at a time on
 * its own thread. addTask queues a task only while the link is connected and wakes that runner.
 * The runner takes the head task when the device manager is not busy, runs it, and, for a waiting
 * task, blocks until endTask or taskNotify signals. Pen replies reach the registered StickEvent
 * objects, and streamed bytes go through a Handler on a StreamThread to currentWorker. init must
 * run first: it sets blueManager, the stream handler and the runner thread.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1ActionCreator
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.bluetooth.BleCommandCodes
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.compatible.CompatibleProtocol
import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.bluetooth.compatible.c1max.C1MaxCommands
import com.evrovan.teemo.bluetooth.compatible.stick.C2Protocol
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.hardware.bluetooth.S1E1HandshakeDialogState
import com.evrovan.teemo.translatepen.hardware.bluetooth.S1E1HandshakeDialogStateData
import com.evrovan.teemo.translatepen.hardware.bluetooth.InterruptListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickStateListener as StateChangeListener
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import com.evrovan.crc.CRC16Util
import com.evrovan.teemo.bluetooth.AmrPlayerListener
import com.evrovan.teemo.bluetooth.AmrSender
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.OTAListener
import com.evrovan.teemo.bluetooth.OTASender
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.bluetooth.StateListener
import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.bluetooth.StickProtocol
import com.evrovan.teemo.k.util.canRequestMTU
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.printByteArray
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.room.RecordType

import java.util.ArrayDeque
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The constructor is private, so the companion's lazy instance is the single object; it extends
 * VirtualStickManager and overrides its complete-listener, handshake-state and disconnect hooks.
 */
class StickManager private constructor() : com.evrovan.teemo.translatepen.hardware.bluetooth.VirtualStickManager() {
    /**
     * Set in init; every read before init throws UninitializedPropertyAccessException, and that
     * includes addTask, gattResultHandler, deviceInfo and the companion's getDeviceID and getSn.
     */
    lateinit var blueManager: BlueManager

    inline fun getBluetoothManager() = blueManager

    val STICK_STATUS_DEFAULT = 0

    val STICK_STATUS_TURN_ON = 1
    val STICK_STATUS_BLE = 2
    val STICK_STATUS_PLAY = 4

    val STICK_STATUS_RECORD = 0x1003
    val STICK_STATUS_A = 0x1001
    val STICK_STATUS_B = 0x1002
    val STICK_STATUS_SIMULTANEOUR = 0x1004

    /**
     * The last state given to notifyState, starting at STOP; a RecordStateChangeListener gets it
     * at once when it registers.
     */
    var stateLiveState = StickState.STOP
    /** The record type of the recording the pen reported last is the base's recordType. */
    fun requestRecordType(type: RecordType) { recordType = type }

    /**
     * Each listener is told the raw first byte of a battery notification, after batteryData and
     * batteryStatus have been posted.
     */
    private val batteryListeners = ArrayList<BatteryListener>()
    /** Told when the pen's setup is complete (Home's pen bar reads the battery then). */
    private val completeListeners = java.util.concurrent.CopyOnWriteArrayList<com.evrovan.teemo.translatepen.hardware.bluetooth.CompleteListener>()
    /**
     * addIfAbsent keeps a listener at most once, and the copy-on-write list lets onConfigComplete
     * iterate while listeners are added or removed.
     */
    override fun addCompleteListener(listener: com.evrovan.teemo.translatepen.hardware.bluetooth.CompleteListener) { completeListeners.addIfAbsent(listener) }
    override fun removeCompleteListener(listener: com.evrovan.teemo.translatepen.hardware.bluetooth.CompleteListener) { completeListeners.remove(listener) }
    /**
     * Run by the default-run step of the getConfigComplete task. BlueManager is told before the
     * complete listeners.
     */
    fun onConfigComplete() {
        blueManager.onConfigComplete()
        completeListeners.forEach { it.onComplete() }
    }
    /**
     * Set in init; it stays uninitialized until then.
     */
    lateinit var context: Context
    /**
     * Lazy, so the lambda runs at first use (init's BlueManager init call), by which point
     * protocolEvent, declared below, already holds its value.
     */
    val protocol: StickProtocol by lazy { StickProtocol(protocolEvent, this) }
    /**
     * Guards events in regEvent, cleanEvent and removeEvent.
     */
    private val eventLock = ReentrantLock()
    private val protocolEvent = StickManagerProtocolEvent(this)
    var ssn: String? = null
    var version: String? = null
    var freeSize = 0
    var total = 0
    var wast = 0
    /**
     * portType and appChange are written by the reply handler of sendAppConfigInfo(true);
     * uploadOTA logs portType.
     */
    var portType = 0
    var appChange = 0
    var bleVersion: String? = null
    /**
     * Created once by addDefaultEvent and then registered in events.
     */
    internal var defaultEvent: StickEvent? = null
    /**
     * Every registered StickEvent. A per-request event stays here until its reply handler calls
     * endTask or removeEvent.
     */
    internal var events = ArrayList<StickEvent>()
    /**
     * Builds the command byte arrays that the tasks below send.
     */
    val actions = ActionBuilder()

    /** Writes command bytes to the pen's GATT characteristics. */
    val deviceManager by lazy { BleCommandCodes(protocolEvent, this) }
    /** The GATT handling of the connected pen's protocol, chosen by its serial number. */
    val gattResultHandler: GattOperations
        get() {
            // Worked out again on every read from the current serial number. The checks run in
            // order and the first match wins: a 524 serial gives C1MaxCommands, 521 gives C2P, the
            // four models on the next line give S1E1, 502 gives TR2P, and any other serial gives
            // C1P.
            val sn = blueManager.connectSN
            return when {
                PenModelHelper.isModel524(sn) -> C1MaxCommands
                PenModelHelper.isModel521(sn) -> CompatibleProtocol.protocolFor(CompatibleProtocol.ProtocolType.C2P)
                // These four models share the S1E1 protocol's GATT handling.
                PenModelHelper.isModel540(sn) || PenModelHelper.isModel530(sn) || PenModelHelper.isModel541(sn) || PenModelHelper.isModel531(sn) ->
                    CompatibleProtocol.protocolFor(CompatibleProtocol.ProtocolType.S1E1)
                PenModelHelper.isModel502(sn) -> CompatibleProtocol.protocolFor(CompatibleProtocol.ProtocolType.TR2P)
                else -> CompatibleProtocol.protocolFor(CompatibleProtocol.ProtocolType.C1P)
            }.gattOperations
        }
    /** The code of the pen's record-voice-abnormal indication (STICK_REC_VOICE_ABNORMAL_IND). */
    val abnormalCode = MutableLiveData<Int>()
    /**
     * notifyState walks a copy of this list, so a listener may remove itself from inside
     * onStickStateChange.
     */
    private val stateListeners = ArrayList<StateChangeListener>()

    /**
     * Adding a listener that is already present does nothing.
     */
    fun addListener(listener: StateChangeListener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener)
    }

    fun removeListener(listener: StateChangeListener) {
        stateListeners.remove(listener)
    }

    /** Starts the link speed test with packages of [mode] and reports the packages received. */
    fun addListener(mode: Int, listener: InterruptListener) {
        // testSpeed installs a TestWorker as currentWorker and queues the TestSpeed frame. Only
        // the progress packageCount reaches the InterruptListener, and the listener itself is not
        // stored.
        testSpeed(mode, object : TestSpeedListener {
            // index, elapsed and bufferSize are dropped here.
            override fun onProgress(index: Int, elapsed: Long, bufferSize: Int, packageCount: Int) = listener.onInterrupt(packageCount)
        })
    }

    /** Ends the speed test: its worker no longer takes the stream. */
    fun removeListener(mode: Int, listener: InterruptListener) {
        // Acts only if the current worker is a TestWorker, so an active download or realtime
        // worker is left in place; clearDownloadWorker checks again under the lock.
        currentWorker?.let { if (it is TestWorker) clearDownloadWorker(it) }
    }

    /**
     * Wakes the main runner as well as the AMR and OTA senders.
     */
    fun notifyTaskQueue() = taskQNotify()

    /** The connected pen: its device id (address) and serial number. */
    class DeviceInfo(val id: String, val sn: String) { val deviceId get() = id }
    /**
     * A new object on each read, built from BlueManager's current device id and serial number.
     */
    val deviceInfo: DeviceInfo get() = DeviceInfo(blueManager.connectDeviceID, blueManager.connectSN)

    /** The pen's session list (id and duration) as the service's sources give it: the pen's seconds as milliseconds, as the
     *  storage page and the sessions read them. */
    fun querySessions(end: (ArrayList<com.evrovan.teemo.translatepen.hardware.otg.SessionMeta>) -> Unit, cancel: (Int) -> Unit, type: Int, maybe: Boolean) =
        getSessions({ map -> end(ArrayList(map.map { com.evrovan.teemo.translatepen.hardware.otg.SessionMeta(it.key, it.value * 1000, RecordType.Common) })) }, cancel, true)   // the file list, all the pen holds (the storage page's)
    /**
     * The task the runner is running or has just taken. clearTask and removeTask also read and
     * replace it under taskBQLock, and the runner sets it back to null after each task.
     */
    var currentTask: StickTask? = null
    /**
     * Its looper belongs to the StreamThread created in init; it is null before init, so
     * dispatchBuffer and the disconnect posts do nothing until then.
     */
    private var handler: Handler? = null
    /**
     * Receives every streamed chunk on the stream thread. setDownloadWorker and
     * clearDownloadWorker change it under workLock, but the stream thread reads it without that
     * lock.
     */
    internal var currentWorker: StreamWorker? = null
    /**
     * Monitor for the two methods that change currentWorker.
     */
    private val workLock = java.lang.Object()

    /**
     * While this is null, startAB does nothing, so A/B starts from the pen are only logged.
     */
    private var abNotify: ABNotify? = null
    /**
     * OTA events from the default event go to this listener; when it is null they are dropped.
     */
    private var otaListener: OTAListener? = null
    internal var otaSender: OTASender? = null

    private val AMR_PRE = "UploadAmr_"
    private var amrPlayerListener: AmrPlayerListener? = null
    internal var amrSender: AmrSender? = null

    /**
     * Set on each realtime ackStart and put back to 0 when the realtime worker stops.
     */
    var currentRealtimeSessionId = 0

    /**
     * pauseTime holds the wall-clock millis at the pen's PAUSED status, and 0 means not paused.
     * pauseTotalTime adds up the paused seconds of session pauseId, and ackStart subtracts them
     * when it works out currentTime.
     */
    private var pauseTime = 0L
    private var startTime = 0L
    private var currentTime = 0
    private var pauseTotalTime = 0
    private var pauseId = 0

    private val recordStateChangeListeners = ArrayList<RecordStateChangeListener>()
    /**
     * A new listener is added once and then gets stateLiveState straight away. Registering the
     * same listener again neither adds it nor delivers the state again.
     */
    fun registerRecordStateChangeListener(recordStateChangeListener: RecordStateChangeListener) {
        if (!recordStateChangeListeners.contains(recordStateChangeListener)){
            recordStateChangeListeners.add(recordStateChangeListener)
            d("stateLiveState = $stateLiveState")
            recordStateChangeListener.onStateChange(stateLiveState)
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    fun unRegisterRecordStateChangeListener(recordStateChangeListener: RecordStateChangeListener) {
        if (recordStateChangeListeners.contains(recordStateChangeListener))
            recordStateChangeListeners.remove(recordStateChangeListener)
    }

    /**
     * Both getters below go through instance, so init must already have set blueManager.
     */
    companion object {
        /**
         * Gives Java the accessor name instance(); getInstance offers the same object under the
         * usual Java name.
         */
        @get:JvmName("instance")
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { StickManager() }
        @JvmStatic fun getInstance() = instance
        fun getDeviceID() = instance.blueManager.connectDeviceID
        fun getSn() = instance.blueManager.connectSN
    }

    private var batteryTimer: ScheduledExecutorService? = null

    /**
     * Order matters. The protocol is handed to BlueManager, the Bluetooth state listener is
     * registered on a main-looper handler, and the native decoder is loaded. Then the stream
     * thread and its handler start, the default event is registered, and the runner thread starts.
     */
    fun init(context: Context) {
        this.context = context
        blueManager = BlueManager.get().also { it.init(protocol) }
        val mainHandler = StickMainHandler(111, Looper.getMainLooper())
        blueManager.registerBluetoothState(StickStateListener(this, mainHandler, 111))
        // UnsatisfiedLinkError is an Error rather than an Exception, so it needs its own catch;
        // either failure is only logged, and init goes on without the native library.
        try {
            Log.d("JNI", "Trying to load LorvevelDecoderJni!!");
            System.loadLibrary("LorvevelDecoderJni")
        } catch (ex: Exception) {
            Log.e("JNI", ex.toString())
        } catch (ex: UnsatisfiedLinkError) {
            Log.e("JNI", ex.toString())
        }

        // The callback copies currentWorker into a local. If another thread clears the field
        // between the check and the call, doBuffer is skipped and only the warning is logged,
        // instead of a null dereference.
        val handlerThread = StreamThread {
            if (currentWorker != null) {
                val worker = currentWorker
                if (worker == null) {
                    w("worker is null")
                }
                worker?.doBuffer(it)
            }
        }

        handlerThread.start()
        // handlerThread doubles as the Handler's callback, so messages sent by dispatchBuffer are
        // handled on the stream thread in the order they were sent.
        handler = Handler(handlerThread.looper,handlerThread)
        // Registered before the runner starts, so the first replies already have a handler.
        addDefaultEvent()

        startTask()
    }

    fun dispatchTail(crc16: Int, eod: Int) {
    }

    /**
     * The message with what 2 carries only the array, so the receiver has the array's own size as
     * the chunk length. When handler is still null, the chunk is dropped.
     */
    private fun dispatchBuffer(buffer: ByteArray, length: Int) {

        if (handler != null) {
            val message = handler!!.obtainMessage(2)
            message.obj = buffer
            handler!!.sendMessage(message)
        }
    }

    /**
     * Replaces any previous worker without stopping it. The old worker simply stops receiving
     * chunks.
     */
    private fun setDownloadWorker(worker: StreamWorker) {
        synchronized(workLock) {
            w("")
            currentWorker = worker
        }
    }

    /**
     * Clears the field only if work is still the current worker. For example, if worker A stops
     * after worker B was installed, currentWorker stays B.
     */
    private fun clearDownloadWorker(work: StreamWorker) {
        synchronized(workLock) {
            if (work == currentWorker) {
                w("StickManager clearDownloadWorker:$work")
                currentWorker = null
            }
        }
    }

    private fun setTestWorker(listener: TestSpeedListener) {
        setDownloadWorker(TestWorker(listener))
    }

    /**
     * Runs once, since defaultEvent is checked first. Most of its handlers only log, while
     * battery, file data, A/B start, OTA, AMR, free size, statistics and config requests act.
     */
    private fun addDefaultEvent() {
        if (defaultEvent == null) {
            defaultEvent = object : StickEvent {

                override fun onConfigSN(data: ByteArray?) {
                    d("onConfigSN=${printByteArray(data)}")
                }

                override fun onSSN(index: Int, data: ByteArray) {
                    d("onConfigSSN=${printByteArray(data)}")
                }

                override fun onConfigState(data: ByteArray?) {
                    d("onConfigState=${printByteArray(data)}")
                }

                override fun onConfigVersion(data: String) {
                    d("onConfigVersion=$data")
                }

                override fun onAppConfReq(pt: Int, ac: Int, uc: Int) {
                    d("onAppConfReq portType=$pt, appChange=$ac, userChange=$uc")
                    // Answers the pen's config request with a fire-and-forget ack that carries the
                    // account key and waits for no reply.
                    sendAppConfigInfo(false)
                }

                override fun onConfigVolume(data: ByteArray?) {
                    d("onConfigVolume=${printByteArray(data)}")

                }

                override fun onPhoneBleVersion(data: ByteArray?) {
                    d("onPhoneBleVersion=${printByteArray(data)}")
                }

                // Takes the first byte as the level. Byte.toInt is signed, so 0x64 gives 100, but
                // a byte above 0x7F would come out negative. postValue makes this safe to call off
                // the main thread.
                override fun onBatteryChanged(value: ByteArray?) {
                    if (value == null) {
                        return
                    }

                    val battery = value[0]
                    w("battery:${printByteArray(value)}")
                    batteryData.postValue(battery.toInt())
                    batteryStatus.postValue(BatteryStatus(0, battery.toInt()))
                    for (listener in batteryListeners){
                        listener.onBatteryChanged(battery)
                    }
                }

                override fun onFileReceive(value: ByteArray) {
                    // The whole array is handed to the stream thread, where currentWorker, if set,
                    // consumes it.
                    if (handler != null) {
                        dispatchBuffer(value, value.size)
                    }

                }

                override fun onStartSimultaneous(sessionId: Int) {
                    d("onStartSimultaneous sessionId=$sessionId")

                }

                override fun onStopSimultaneous() {
                    d("onStopSimultaneous")
                }

                override fun onDisconnectDevice() {
                    d("onDisconnectDevice")
                }

                override fun onABStart(sessionId: Int, fileId: Int, isA: Boolean) {
                    d("onABStart sessionId=$sessionId; fileId=$fileId; isA = $isA")
                    // Starts the A/B worker only when abNotify is set.
                    startAB(sessionId, fileId, isA)
                }

                override fun onABEnd(sessionId: Int, fileId: Int, isA: Boolean) {
                    d("onABEnd sessionId=$sessionId; fileId=$fileId; isA=$isA")

                }


                override fun statusChanged(sessionId: Int, fileId: Int, stickState: StickState) {
                    d("statusChanged sessionId: $sessionId, fileId: $fileId, stickState: $stickState")
                }

                override fun ackStart(sessionId: Int, fileId: Int) {
                    d("ackStart sessionId=$sessionId; fileId = $fileId")

                }

                override fun ackSession(sessionId: Int, duration: Int) {
                    d("ackSession sessionId=$sessionId duration=$duration")
                }

                override fun ackFile(fileId: Int, duration: Int) {
                    d("ackFile fileId=$fileId; duration=$duration")
                }

                override fun onHeader(isError: Boolean) {
                    d("onHeader= $isError;")
                }

                override fun onTail(crc16: Int, eod: Int) {
                    d("onTail=$crc16;$eod")
                    // Besides the log, the tail's CRC and end value go to dispatchTail.
                    dispatchTail(crc16, eod)
                }



                // OTA packet requests, download completion and the upgrade result pass straight to
                // otaListener.
                override fun onOtaPatchPackages(uid: Int, receivedCount: Int) {
                    d("onOtaPatchPackages req uid=$uid, receivedCount=$receivedCount")
                    otaListener?.onOTAPackReq(uid, receivedCount)
                }

                override fun onOtaDownloaded(uid: Int) {
                    d("onOtaDownloaded uid=$uid")
                    otaListener?.onDownloadFinish(uid)
                }

                override fun onOtaResult(uid: Int, ok: Int) {
                    d("onOtaResult uid=$uid, status=$ok " + "otaListener = " + otaListener)
                    otaListener?.onUpgradeResult(uid, ok)
                }

                // AMR data requests and stops pass straight to amrPlayerListener.
                override fun onAmrDataReq(uid: Int, start: Int, end: Int) {
                    d("onAmrDataReq uid=$uid, start=$start, end=$end")
                    amrPlayerListener?.onAmrDataReq(uid, start, end)
                }

                override fun onAmrStop(uid: Int) {
                    d("onAmrStop uid=$uid")
                    amrPlayerListener?.onAmrStop(uid)
                }

                override fun onFreeSize(total: Long, free: Long, second: Long, needTrans: Boolean) {
                    d("getSize() total = $total free = $free second = $second")
                    // Each of the three values is stored with its own edit and apply, so they are
                    // written one after another and asynchronously.
                    App.getApp()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("FREE_SPACE", free).apply()
                    App.getApp()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("TOTAL_SPACE", total).apply()
                    App.getApp()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("SECOND_SPACE", second).apply()

                    // Full means free is at most 300 × second. For example, second 20 gives a
                    // limit of 6000, so free 5000 posts true and free 7000 posts false.
                    isSpaceFull.postValue(free <= 60 * second * 5)
                }

                // Reads fixed offsets: bytes 2–5 for date, then seven 2-byte fields from 6 to 19.
                // An array shorter than 20 bytes makes copyOfRange throw. The values are sent as
                // strings in one analytics ping.
                override fun onGetStat(statArray: ByteArray) {
                    val date = ByteUtil.toInt(statArray.copyOfRange(2, 6))
                    val on_num = ByteUtil.toInt(statArray.copyOfRange(6, 8))
                    val manu_off_num = ByteUtil.toInt(statArray.copyOfRange(8, 10))
                    val low_battery_off_num = ByteUtil.toInt(statArray.copyOfRange(10, 12))
                    val button_light_on = ByteUtil.toInt(statArray.copyOfRange(12, 14))
                    val offline_record_num = ByteUtil.toInt(statArray.copyOfRange(14, 16))
                    val Udisk_on_num = ByteUtil.toInt(statArray.copyOfRange(16, 18))
                    val headphone_plug_num = ByteUtil.toInt(statArray.copyOfRange(18, 20))
                    val hashMap = hashMapOf<String, String>(
                        "date" to date.toString(),
                        "on_num" to on_num.toString(),
                        "manu_off_num" to manu_off_num.toString(),
                        "low_battery_off_num" to low_battery_off_num.toString(),
                        "button_light_on" to button_light_on.toString(),
                        "offline_record_num" to offline_record_num.toString(),
                        "Udisk_on_num" to Udisk_on_num.toString(),
                        "headphone_plug_num" to headphone_plug_num.toString()
                    )
                    APIManager.getInstance().sendPing(Page.tr_pen_device.name, Tag.tr_pen_device_data.name, Op.auto.name, hashMap)
                    d("onGetStat ${date} - ${on_num} - ${manu_off_num} - ${low_battery_off_num} - ${button_light_on} - ${offline_record_num} - ${Udisk_on_num} - ${headphone_plug_num}")
                }
            }

            regEvent(defaultEvent!!)
        }
    }

    /**
     * Ignores an event that is already registered.
     */
    fun regEvent(event: StickEvent) {
        eventLock.withLock {
            if (!events.contains(event)) {
                events.add(event)
                w("event.size:${events.size} new add event:$event")
            }
        }
    }

    /**
     * Removes every event, the default one as well.
     */
    fun cleanEvent() {
        eventLock.withLock {
            events.clear()
        }
    }

    /**
     * The size in the final log is read after the lock is released.
     */
    fun removeEvent(event: StickEvent) {
        e("removeEvent")
        eventLock.withLock {
            events.remove(event)
        }
        w("event.size:${events.size} del event:$event")
    }

    /**
     * Maps the hardware StickState to this class's StickState by enum name. A name with no match
     * is ignored.
     */
    fun notifyState(state: com.evrovan.teemo.translatepen.hardware.bluetooth.StickState) {
        StickState.values().firstOrNull { it.name == state.name }?.let { notifyState(it) }
    }

    /**
     * Stores the state and tells the record listeners in place, then maps the state by name to the
     * hardware enum and tells the state listeners over a copy. Record listeners must not
     * unregister from inside onStateChange, because that list is iterated directly.
     */
    fun notifyState(state: StickState) {
        d("notifyState $state")

        stateLiveState = state
        for (listener in recordStateChangeListeners) {
            listener.onStateChange(state)
        }
        val hwState = com.evrovan.teemo.translatepen.hardware.bluetooth.StickState.values().firstOrNull { it.name == state.name }
        if (hwState != null) ArrayList(stateListeners).forEach { it.onStickStateChange(hwState) }
    }

    /**
     * With isSpaceManager the pen is asked with 0 instead of this device's remote id.
     * StickManagerGetSessionsEvent passes the id-to-duration map to t, and error gets the task's
     * cancel code.
     */
    fun getSessions(t: (LinkedHashMap<Int, Int>) -> Unit, error: (Int) -> Unit, isSpaceManager: Boolean = false) {
        d("getSessions")
        val event = StickManagerGetSessionsEvent(this, t)
        val remote = UserManager.getInstance().getDeviceRemoteId()
        val compiledData = actions.getSessions(if (isSpaceManager) 0 else remote)
        val task = StickTask("getSessions", compiledData, event, this)
        task.setCancel(error)
        d(taskBQ.size.toString())
        addTask(task)
    }


    /**
     * Sent with no reply event and no wait.
     */
    fun startKSX() {
        d("startKSX")
        var data = actions.startKSX()
        addTask(StickTask("startKSX", data, null, this, false))
    }

    /**
     * The key is the 2-byte CRC16 of the user id's UTF-8 bytes, with the id's character count as
     * the length. For an ASCII id such as "ab" both are 2. With no user id the key is null.
     * disconnectDevice and sendAppConfigInfo build the same key.
     */
    fun restoreSettings() {
        d("restoreSettings")
        var userId = App.getApp()?.getUserId_2()

        var key: ByteArray? = null;
        if (!userId.isNullOrEmpty()) {
            var UserBytes = userId.toByteArray(Charsets.UTF_8)
            key = ByteUtil.toByteArray(CRC16Util.calcCRC(UserBytes, userId.length), 2);
        }

        var data = actions.restoreSettings(key)
        addTask(StickTask("restoreSettings", data, null, this))
    }

    /**
     * StickManagerGetFilesEvent hands the file map to callback; error gets the cancel code.
     */
    fun getFiles(sessionId: Int, callback: (LinkedHashMap<Int, Int>) -> Unit, error: (Int) -> Unit) {
        d("getFiles sessionId=$sessionId")
        val event = StickManagerGetFilesEvent(this, sessionId, callback)
        val compiledData = actions.getFiles(sessionId)
        val task = StickTask("getFiles[$sessionId]", compiledData, event, this)
        task.setCancel(error)


        addTask(task)
    }


    fun finishFile(sessionId: Int, fileId: Int) {
        d("finishFile " + sessionId + "_" + fileId)
        val compiledData = actions.finishFile(sessionId, fileId)
        // Put at the head of the queue, so it runs before tasks queued earlier.
        addTask(StickTask("finishFile_" + sessionId + "_" + fileId, compiledData, null, this, false), true)


    }

    /**
     * The worker becomes currentWorker only if the pen's header reports no error. Either way the
     * header handler releases the runner with taskNotify and unregisters itself. On an error
     * header the listener is not told here.
     */
    fun downloadFile(sessionId: Int, fileId: Int, start: Int, end: Int, listener: WorkerListener) {
        val worker = StickWorker(sessionId, fileId, listener)
        worker.name = "downloadFile[$sessionId-$fileId]"
        val sessionEvent = object : StickEvent {
            override fun onHeader(isError: Boolean) {
                w("syncFile .onHeader $sessionId, $fileId, $isError")
                if (!isError) {


                    setDownloadWorker(worker)
                } else {
                    w("listener:$listener")
                }

                taskNotify()
                removeEvent(this)
            }


        }

        // When the worker stops, currentWorker is cleared only if this worker is still the current
        // one, and the header handler is unregistered.
        worker.onStop = {
            w("downloadFile onStop")
            clearDownloadWorker(worker)
            removeEvent(sessionEvent)
        }

        val compiledData = actions.download(sessionId, fileId, start, end)
        // A waiting task: the runner stays blocked until the header arrives or the task is
        // cancelled, and DownloadFileCallback turns a cancel into a call on listener.
        val task = StickTask("downloadFile[$sessionId-$fileId]", compiledData, sessionEvent, this, true)
        task.setCancel(DownloadFileCallback(listener))
        addTask(task)
    }

    /** downloadFile for a TransferCallback (the offset download of FileDownloadTask). */
    fun downloadFileRange(sessionId: Int, fileId: Int, start: Int, end: Int, callback: com.evrovan.teemo.translatepen.hardware.bluetooth.TransferCallback) =
        downloadFile(sessionId, fileId, start, end, object : WorkerListener {
            // Each WorkerListener callback is passed on to the TransferCallback, and onError
            // always reports code 0.
            override fun onStart(startIndex: Int) = callback.onOpenFile(startIndex)
            override fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int) = callback.onData(dataIndex, buffer, length)
            override fun onEnd(syncStatus: com.evrovan.teemo.translatepen.room.SyncStatus, lastIndex: Int) = callback.onStatusChanged(syncStatus, lastIndex)
            override fun onError() = callback.onError(0)
        })

    /**
     * Only asks the pen to start streaming from start. No worker is installed, so the bytes go to
     * whatever currentWorker already is, such as a realtime or simultaneous worker.
     */
    fun sendDownloadAction(sessionId: Int, fileId: Int, start: Int) {
        val sessionEvent = object : StickEvent {
            override fun onHeader(isError: Boolean) {
                w("sendDownloadAction onHeader $sessionId, $fileId, $isError")
                // Ends the task whether or not the header reports an error.
                endTask(this)
            }
        }

        val compiledData = actions.download(sessionId, fileId, start)
        val task = StickTask("realDownloadFile[$sessionId-$fileId]", compiledData, sessionEvent, this, true)
        task.setCancel(sendDownloadAction1)
        addTask(task)
    }

    /**
     * Only clears the task queue; currentWorker is left as it is.
     */
    private fun clearTaskAndStopWorker() {
        clearTask()
    }


    /**
     * The queue is cleared first. The worker starts with session and file 0, and ackStart fills in
     * the real ids.
     */
    fun startRealtime(listener: WorkerListener, ackInfo: (sessionId: Int, fileId: Int, maxTime: Int) -> Unit): StickWorker {
        clearTaskAndStopWorker()
        val worker = StickWorker(0, 0, listener)
        val sessionEvent = object : StickEvent {
            // currentTime comes from fileId. For a non-tr2 pen with no pause, fileId 3 gives 30.
            // After a 12-second pause, fileId 5 gives 50 − 12 = 38. On tr2 with no pause, fileId 7
            // gives 6. A session other than pauseId first resets the pause bookkeeping.
            override fun ackStart(sessionId: Int, fileId: Int) {
                w("sessionId:$sessionId" + " fileId:$fileId")
                currentRealtimeSessionId = sessionId
                startTime = System.currentTimeMillis()
                if (pauseId != sessionId){
                    pauseTime = 0L
                    pauseTotalTime = 0
                }
                if (UserManager.getInstance().getPenModel() == "tr2"){
                    if (pauseTime != 0L) {
                        pauseTotalTime += ((startTime - pauseTime) / 1000).toInt()
                        currentTime = fileId - pauseTotalTime
                        pauseTime = 0
                    } else currentTime = fileId - 1
                } else {
                    if (pauseTime != 0L) {
                        pauseTotalTime += ((startTime - pauseTime) / 1000).toInt()
                        currentTime = (fileId * 10) - pauseTotalTime
                        pauseTime = 0
                    } else currentTime = fileId * 10
                }
                notifyState(StickState.RECORDING)
                // At this point the runner's currentTask is this startRealtime task, so clearTask
                // cancels it with ERROR_CANCEL together with anything queued; endTask below then
                // releases the runner.
                clearTaskAndStopWorker()

                // Only the c1 model needs an explicit download request, which starts at fileId.
                if (UserManager.getInstance().getPenModel() == "c1") {
                    sendDownloadAction(sessionId, fileId, fileId)
                }

                worker.mySessionId = sessionId
                worker.myFileId = fileId
                worker.name = "startRealtime[$sessionId-$fileId]"


                // ackInfo runs before the worker is installed, so the callback sees the ids before
                // any chunk arrives.
                ackInfo(sessionId, fileId, currentTime)
                setDownloadWorker(worker)
                endTask(this)
            }
        }

        // On stop the ack handler is removed, the session id is set back to 0 and the runner is
        // signalled. currentWorker is not cleared here.
        worker.onStop = {
            w("realTime onStop")
            removeEvent(sessionEvent)
            currentRealtimeSessionId = 0
            taskNotify()
        }

        // A second clear; a NullPointerException from it is only printed.
        try {
            clearTask()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Waits until the pen's ackStart runs the handler above.
        addTask(StickTask("startRealtime", actions.startRealtime(), sessionEvent, this, true))
        return worker
    }


    /** startRealtime for a record type (mode is not sent to the pen); onAck also gets the type. */
    fun startRealtime(recordType: RecordType, mode: Int, listener: WorkerListener, onAck: (Int, Int, Int, RecordType) -> Unit): StickWorker {
        // The record type is stored before the frame is queued. mode is not used.
        requestRecordType(recordType)
        return startRealtime(listener) { s, f, t -> onAck(s, f, t, recordType) }
    }

    /** Goes on with a paused recording: the pen acknowledges the start with the paused session's ids. */
    fun continueRealtime(pausedId: Int, fileId: Int, sessionId: Int, recordType: RecordType, listener: WorkerListener,
                         onAck: (Int, Int, Int, RecordType) -> Unit) = startRealtime(recordType, 0, listener, onAck)

    /** Asks the pen to go on recording the paused session; the current worker keeps receiving. */
    fun resumeRealtime(recordType: RecordType, sessionId: Int) {
        // Sends the same start frame with no reply handler and no wait. No new ackStart handler is
        // registered, so the current worker keeps receiving.
        requestRecordType(recordType)
        addTask(StickTask("resumeRealtime[$sessionId]", actions.startRealtime(), null, this, false))
    }

    /**
     * Another name for stopRealTime.
     */
    fun stopRealtime() = stopRealTime()

    /**
     * PAUSED records pauseId and pauseTime for the next ackStart but is not passed to notifyState.
     * TIMEOUT is passed on. Any status ends the task.
     */
    fun pauseRealtime() {
        val t1 = System.currentTimeMillis()
        val sessionEvent = object : StickEvent {
            override fun statusChanged(sessionId: Int, fileId: Int, stickState: StickState) {
                if (stickState == StickState.PAUSED) {
                    pauseId = sessionId
                    pauseTime = System.currentTimeMillis()
                    d("pauseRealtime use_time = ${System.currentTimeMillis() - t1}ms")
                } else if (stickState == StickState.TIMEOUT) {
                    notifyState(stickState)
                }
                endTask(this)
            }
        }
        addTask(StickTask("pauseRealtime", actions.pauseRecord(), sessionEvent, this, true))
    }

    /**
     * STOP resets the pause bookkeeping, so the next start counts from zero.
     */
    fun stopRealTime() {
        val sessionEvent = object : StickEvent {
            override fun statusChanged(sessionId: Int, fileId: Int, stickState: StickState) {
                if (stickState == StickState.STOP) {
                    pauseId = 0
                    pauseTime = 0L
                    pauseTotalTime = 0
                }
                endTask(this)
            }
        }
        val task = StickTask("stopRealTime", actions.stopRecord(), sessionEvent, this, true)
        // A write error puts the same task back at the head, and this repeats for as long as
        // writes fail. Other errors, ERROR_CANCEL among them, end the request.
        task.setCancel { error ->
            if (error == StickTask.ERROR_WRITE) {
                addTask(task, true)
            }
        }
        addTask(task)
    }


    /**
     * Runs on the thread that delivers the pen's A/B start event. It sleeps 100 ms there, pauses
     * TeemoService's runner and clears the task queue. Then it installs a worker for the listener
     * abNotify returns, at once and without waiting for a header.
     */
    private fun startAB(sessionId: Int, fileId: Int, isA: Boolean) {
        d("startAB $sessionId , $fileId , $isA")
        if (abNotify != null) {
            Thread.sleep(100)

            TeemoService.getInstance().pauseRunner()
            clearTaskAndStopWorker()

            val listener = abNotify!!.onNewStart(isA, sessionId, fileId)
            val worker = StickWorker(sessionId, fileId, listener)
            worker.name = "startAB[$sessionId-$fileId]"
            setDownloadWorker(worker)
            val sessionEvent = StickManagerStartABLetLambda1(worker, this, isA, sessionId, fileId)
            worker.onStop = StickManagerStartABLetLambda2(sessionEvent, this, isA, sessionId, fileId)
            // The session event and the stop action come from helper classes; the event is
            // registered here and is not tied to any queued task.
            regEvent(sessionEvent)
        }
    }


    /**
     * The worker is a placeholder until the pen reports a session through onStartSimultaneous.
     */
    fun startSimultaneous(listener: WorkerListener, callback: (sessionId: Int, fileId: Int) -> Unit): StickWorker {

        val worker = StickWorker(0, 0, listener)
        val sessionEvent = object : StickEvent {
            override fun onStartSimultaneous(sessionId: Int) {
                // Session 0 installs no worker, but callback still gets (0, 1) and the task ends.
                // The file id is always 1.
                if (sessionId != 0) {
                    Thread.sleep(100)
                    clearTaskAndStopWorker()

                    // On c1 the download is requested from file 1 at offset 0.
                    if (UserManager.getInstance().getPenModel() == "c1") {
                        sendDownloadAction(sessionId, 1, 0)
                    }

                    worker.mySessionId = sessionId
                    worker.myFileId = 1
                    worker.name = "startSimultaneous[$sessionId-1]"
                    setDownloadWorker(worker)

                }
                callback(sessionId, 1)
                endTask(this)
            }
        }
        worker.onStop = {
            w("simultaneous stop")
            removeEvent(sessionEvent)
        }

        // Clears the queue just before the start frame.
        clearTask()
        addTask(StickTask("startSimultaneous", actions.startSimultaneous(), sessionEvent, this, true))
        return worker

    }

    /**
     * Calls t first, then stops whatever worker is current, not only a simultaneous one. A write
     * error puts the task back at the head.
     */
    fun stopSimultaneous(t: () -> Unit) {
        val sessionEvent = object : StickEvent {
            override fun onStopSimultaneous() {
                t()
                currentWorker?.stop()

                endTask(this)
            }
        }
        val task = StickTask("stopSimultaneous", actions.stopSimultaneous(), sessionEvent, this, true)
        task.setCancel { error ->
            if (error == StickTask.ERROR_WRITE) {
                addTask(task, true)
            }
        }
        addTask(task)
    }

    /**
     * BlueManager is cleared first. The disconnect frame, with the same user key as
     * restoreSettings, goes to the head of the queue, and the runner has one second to send it
     * before the stream handler drops the link and posts a null battery. If the link is already
     * down, the frame is dropped, but the delayed disconnect still runs.
     */
    fun disconnectDevice() {
        d("disconnectDevice")
        blueManager.clear()

        var userId = App.getApp()?.getUserId_2()

        var key: ByteArray? = null;
        if (!userId.isNullOrEmpty()) {
            var UserBytes = userId.toByteArray(Charsets.UTF_8)
            key = ByteUtil.toByteArray(CRC16Util.calcCRC(UserBytes, userId.length), 2);
        }


        addTask(StickTask("disconnectDevice", actions.disconnectDevice(key), null, this, false), true)

        handler?.postDelayed({
            blueManager.disconnect()
            batteryData.postValue(null)
        }, 1000)
    }

    /**
     * No frame is sent. The disconnect runs on the stream thread, and isNotPass is posted true.
     */
    fun disconnectBLE() {
        d("disconnectDevice")
        blueManager.clear()
        handler?.post {
            blueManager.disconnect()
            batteryData.postValue(null)
            isNotPass.postValue(true)
        }

    }


    fun setABNotify(notify: ABNotify) {
        abNotify = notify
    }

    /**
     * Called from startAB to get the WorkerListener that will receive one A/B recording.
     */
    interface ABNotify {
        fun onNewStart(isA: Boolean, sessionId: Int, fileId: Int): WorkerListener
    }

    /**
     * The task has no payload; the protocol builds the version request from GET_TYPE_VERSION.
     * Every error except ERROR_CANCEL puts the task back at the head, so it is retried until it
     * succeeds or is cleared.
     */
    fun getVersion(t: (String) -> Unit) {
        val sessionEvent = object : StickEvent {
            override fun onConfigVersion(data: String) {
                t(data)
                endTask(this)
            }
        }
        val task = StickTask("getVersion", null, sessionEvent, this, true, StickProtocol.GET_TYPE_VERSION)
        task.setCancel { error ->
            if (error != StickTask.ERROR_CANCEL) {
                addTask(task, true)
            }
        }

        addTask(task)
    }

    fun getSN(t: (String) -> Unit) {
        val sessionEvent = object : StickEvent {
            // A null reply skips t, but the task still ends.
            override fun onConfigSN(data: ByteArray?) {
                if (data != null) {
                    t(String(data))
                }
                endTask(this)
            }
        }
        val task = StickTask("getSN", null, sessionEvent, this, true, StickProtocol.GET_TYPE_SN)
        task.setCancel { error ->
            if (error != StickTask.ERROR_CANCEL) {
                // Each retry also sends a false-connection analytics ping.
                APIManager.getInstance().sendPing(Page.tr_init.name, Tag.pen_false_connection.name, Op.auto.name)
                addTask(task, true)
            }
        }

        addTask(task)
    }

    fun getSSN(t: (String) -> Unit) {
        // Unlike getSN, the request uses the frame built by actions.getSSN;
        // StickManagerGetSsnEvent gives the result to t.
        val sessionEvent = StickManagerGetSsnEvent(this, t)
        val task = StickTask("getSSN", actions.getSSN(), sessionEvent, this)
        // Retried on every error other than ERROR_CANCEL.
        task.setCancel { error ->
            if (error != StickTask.ERROR_CANCEL) {
                addTask(task, true)
            }
        }

        addTask(task)
    }


    fun getStatus() {
        val sessionEvent = object : StickEvent {
            // The state bytes are discarded; the reply only ends the task.
            override fun onConfigState(data: ByteArray?) {
                endTask(this)
            }
        }
        val task = StickTask("getStatus", null, sessionEvent, this, true, StickProtocol.GET_TYPE_STATUS)
        task.setCancel { error ->
            if (error != StickTask.ERROR_CANCEL) {
                addTask(task, true)
            }
        }

        addTask(task)
    }

    /**
     * Both start at 8; changeVolume overwrites them, while getVolume leaves them untouched.
     */
    var volume_tip: Byte = 8
    var volume_amr: Byte = 8

    /**
     * Queued at the head. The reply's first two bytes are the tip and AMR volumes, so a reply
     * shorter than two bytes throws.
     */
    fun getVolume(t: (Byte, Byte) -> Unit) {
        val sessionEvent = object : StickEvent {
            override fun onConfigVolume(data: ByteArray?) {
                if (data != null) {
                    d("getVolume ${printByteArray(data)}, ${data[0].toInt()}, ${data[1].toInt()}")
                    t(data[0], data[1])
                }
                endTask(this)
            }
        }
        val task = StickTask("getVolume", null, sessionEvent, this, true, StickProtocol.GET_TYPE_VOLUME)
        task.setCancel { error ->
            if (error != StickTask.ERROR_CANCEL) {
                addTask(task, true)
            }
        }
        addTask(task, true)
    }

    /**
     * Queued at the head and retried like getSN, with the same ping.
     */
    fun getPhoneBleVersion(t: (Int) -> Unit) {
        val sessionEvent = object : StickEvent {
            override fun onPhoneBleVersion(data: ByteArray?) {
                // This local shadows the bleVersion field, so the field is not updated here.
                var bleVersion: Int
                if (data != null) {
                    bleVersion = ByteUtil.toInt(data)
                    t(bleVersion)
                }

                endTask(this)
            }
        }
        val task = StickTask("getPhoneBleVersion", null, sessionEvent, this, true, StickProtocol.GET_BLEVERSION)
        task.setCancel { error ->
            if (error != StickTask.ERROR_CANCEL) {
                APIManager.getInstance().sendPing(Page.tr_init.name, Tag.pen_false_connection.name, Op.auto.name)
                addTask(task, true)
            }
        }
        addTask(task, true)
    }


    /**
     * No reply event and no wait; the level arrives through the default event's onBatteryChanged.
     */
    fun getBattery() {
        addTask(StickTask("getBattery", null, null, this, false, StickProtocol.GET_BATTERY))
    }


    /**
     * Sends no frame; the task's default-run step calls onConfigComplete. Queued at the tail, it
     * runs after every task queued before it, such as connectC2's battery read.
     */
    fun getConfigComplete() {

        val task = StickTask("getConfigComplete", null, null, this, false)
        task.setDefaultRun {
            d("getConfigComplete")
            onConfigComplete()
        }
        task.setCancel { error ->
            if (error != StickTask.ERROR_CANCEL) {
                addTask(task, true)
            }
        }

        addTask(task)
    }

    /**
     * Posted by battery notifications and set to null on disconnectDevice and disconnectBLE.
     */
    val batteryData = MutableLiveData<Int>()//电池状态
    val isNotPass = MutableLiveData<Boolean>()
    /**
     * Posted by both the default onFreeSize and getSpaceSize with the same 300 × second rule.
     */
    val isSpaceFull = MutableLiveData<Boolean>()

    fun setTime() {

        // Seconds since the epoch, cut to Int and sent as 4 bytes.
        val time: Int = (System.currentTimeMillis() / 1000).toInt()
        addTask(StickTask("setTime", ByteUtil.toByteArray(time, 4), null, this, false, StickProtocol.SET_TIME))
    }

    fun changeVolume(tip: Byte, amr: Byte) {

        volume_tip = tip
        volume_amr = amr
        // A 4-byte payload: tip, AMR volume, then two zero bytes.
        val data = ByteArray(4)
        data[0] = tip
        data[1] = amr

        d("changeVolume " + printByteArray(data))
        addTask(StickTask("changeVolume", data, null, this, false, StickProtocol.SET_VOLUMN))
    }

    fun requestMTU() {
        // Queued only when canRequestMTU allows it; otherwise nothing happens.
        if (canRequestMTU()) {
            addTask(StickTask("requestMTU", null, null, this, false, StickProtocol.GET_TYPE_REQUEST_MTU))
        }
    }


    /**
     * The whole queue is cleared before the request goes out. Any cancel, ERROR_CANCEL included,
     * calls otaListener.onFailed.
     */
    fun sendRequestUploadOTA(data: OtaPushData) {
        clearTask()
        val sumByte = actions.sendRequestUploadOTA(data)
        val task = StickTask("RequestOTA", sumByte, null, this, false)
        task.setCancel {
            e("sendRequestUploadOTA failed")
            otaListener?.onFailed()
        }
        addTask(task)
    }

    fun setOtaListener(listener: OTAListener?) {
        otaListener = listener

    }

    data class OTAPackage(val index: Int, val offset: Int, val length: Int, val data: ByteArray)

    /**
     * Each package becomes a SEND_OTA task on otaSender rather than the main queue. When otaSender
     * is null the packages are dropped. The CRC16 covers length bytes of the data.
     */
    fun uploadOTA(data: List<OTAPackage>) {
        for (i in data) {
            val offset = i.offset
            val crc16 = CRC16Util.calcCRC(i.data, i.length)
            d("portType = $portType , uploadOTA offset=$offset , crc16=$crc16")
            val otaData = actions.uploadOTA(offset, crc16, i.length, i.data)
            val task = StickTask("UploadOTA_$offset", otaData, null, this, false, StickProtocol.SEND_OTA)

            task.setFinish {
                // task names are "UploadOTA_<offset>"
                val array = it.split('_')
                // This is the package's byte offset, not its list index: "UploadOTA_4096" reports
                // progress 4096.
                val index = array[1].toInt()

                otaListener?.onProgress(index)
            }
            val cancel = StickManagerUploadOta2(task, this)
            task.setCancel(cancel)
            otaSender?.addTask(task)
        }

    }

    /**
     * Reports 0 when there is no OTA sender.
     */
    fun getOtaSenderQueueSize() = otaSender?.getQueueSize() ?: 0

    fun increaseSleepTime() {
        otaSender?.increaseSleepTime()
    }

    /**
     * ret defaults to 0x00. A failure of any kind calls onFailed.
     */
    fun uploadFinish(uid: Int, ret: Int = 0x00) {
        val sumByte = actions.uploadOTAFinish(uid, ret)


        val task = StickTask("UploadOTA_Finish", sumByte, null, this, false)
        task.setCancel {
            e("uploadFinish failed")
            otaListener?.onFailed()
        }
        addTask(task)
    }

    /**
     * The key is built as in restoreSettings. With wait set, the pen's config request is handled
     * here, and the task times out through setRunnableTimeOut(3) and is retried at the head.
     * Without wait, only the ack frame is sent.
     */
    fun sendAppConfigInfo(wait: Boolean) {

        var userId = App.getApp()?.getUserId_2()

        var key: ByteArray? = null;
        if (!userId.isNullOrEmpty()) {
            var UserBytes = userId.toByteArray(Charsets.UTF_8)
            key = ByteUtil.toByteArray(CRC16Util.calcCRC(UserBytes, userId.length), 2);
        }
        if (wait) {
            val sessionEvent = object : StickEvent {
                override fun onAppConfReq(pt: Int, ac: Int, uc: Int) {
                    portType = pt
                    appChange = ac
                    // A user-change value of 1 drops the link. Any other value marks handshake
                    // step two done and posts connected as false.
                    if (uc == 1) {
                        disconnectBLE()
                    } else {
                        BluetoothController.getInstance().handshakeState2.postValue(true)
                        connected.postValue(false)
                    }
                    endTask(this)
                }
            }

            val task = StickTask("sendAppConfigInfo", actions.ackInfo(key), sessionEvent, this, true)
            task.setRunnableTimeOut(3)
            task.setCancel {
                if (it != StickTask.ERROR_CANCEL) addTask(task, true)
            }

            addTask(task)
        } else {

            addTask(StickTask("sendAppConfigInfo", actions.ackInfo(key), null, this, false))

        }
    }

    fun setBatteryNotify() {
        addTask(StickTask("setBatteryNotify", null, null, this, false, StickProtocol.SET_BATTERY_NOTIFY))
    }

    fun setCmdNotify() {
        addTask(StickTask("setCmdNotify", null, null, this, false, StickProtocol.SET_CMD_NOTIFY))
    }

    fun setFileNotify() {
        addTask(StickTask("setFileNotify", null, null, this, false, StickProtocol.SET_FILE_NOTIFY))
    }

    fun finishSession(sessionId: Int, error: (Int) -> Unit) {
        val task = StickTask("finishSession", actions.finishSession(sessionId), null, this, false)
        task.setCancel(error)
        addTask(task)
    }

    /**
     * The current worker is interrupted with 2 before the stop frame is queued. sessionId is only
     * logged.
     */
    fun stopDownloadFile(sessionId: Int? = null, error: (Int) -> Unit) {
        d("stopDownloadFile sessionId=$sessionId")
        currentWorker?.interrupt(2)
        val task = StickTask("stopDownloadFile", actions.stopDownload(), null, this, false)
        task.setCancel(error)
        addTask(task)
    }


    fun testSpeed(pageSize: Int, listener: TestSpeedListener) {
        setTestWorker(listener)
        addTask(StickTask("TestSpeed", actions.testSpeed(pageSize), null, this, false))
    }

    /**
     * The size reply reaches the default event's onFreeSize, which stores it and updates
     * isSpaceFull.
     */
    fun getFreeSize_2() {
        val bytes = actions.getFreeSize()
        val task = StickTask("getFreeSize", bytes, null, this, false)

        d(taskBQ.size.toString())
        addTask(task)

    }

    /**
     * Besides the default event's storing, the reply posts isSpaceFull and calls t with total,
     * free and second.
     */
    fun getSpaceSize(t: (Long, Long, Long) -> Unit, error: (Int) -> Unit) {
        val event = object : StickEvent {
            override fun onFreeSize(total: Long, free: Long, second: Long, needTrans: Boolean) {
                isSpaceFull.postValue(free <= 60 * second * 5)
                t(total, free, second)
                endTask(this)
            }
        }

        val bytes = actions.getFreeSize()
        // The C2 is asked in its own frame (DeviceCommandFactory's getFreeSize).
        val task = if (gattResultHandler === C2Protocol.gattOperations) C2Protocol.settingsProvider.buildNetworkSetting(event, true) else StickTask("getFreeSize", bytes, event, this)
        task.setCancel(error)
        d(taskBQ.size.toString())
        addTask(task)
    }

    /** Sends the account's pen settings that the pen takes (the screen light) after they were fetched. */
    fun syncSettings() = setIfLight(UserManager.getInstance().getIfLight()) {}

    /** Sends the record type chosen in the pen settings (SettingSyncManager.recordTypeSync) to the connected pen. */
    fun setRecordType(type: Int) {
        // Only 521 and 502 serials get their own protocol; every other serial, the S1E1 and 524
        // models included, uses C1P here, unlike gattResultHandler.
        val sn = blueManager.connectSN
        val protocol = when {
            PenModelHelper.isModel521(sn) -> CompatibleProtocol.ProtocolType.C2P
            PenModelHelper.isModel502(sn) -> CompatibleProtocol.ProtocolType.TR2P
            else -> CompatibleProtocol.ProtocolType.C1P
        }
        addTask(CompatibleProtocol.protocolFor(protocol).settingsProvider.buildOffsetSetting(type, null, false))
    }

    /**
     * Sent without waiting; error gets the cancel code.
     */
    fun setIfLight(iflight: Int, error: (Int) -> Unit) {
        val task = StickTask("setIfLight", actions.setIfLight(iflight), null, this, false)
        task.setCancel(error)
        addTask(task)

    }

    // The S1/E1 remote (RemoteController): S1E1ActionCreator's frames; each answer comes back through S1E1Parser's event,
    // and a command with a reply waits for it.
    private fun sendS1E1(name: String, data: ByteArray, fail: (Int) -> Unit, reply: StickEvent? = null) =
        addTask(StickTask(name, data, reply, this, reply != null).apply { setCancel(fail) })

    /**
     * Answers at once from the current connection state; fail is never called.
     */
    fun checkConnection(ok: (Boolean) -> Unit, fail: (Int) -> Unit) =
        ok(blueManager.connectionState == com.evrovan.teemo.translatepen.hardware.bluetooth.State.STATE_CONNECTED)

    /** Asks the remote for its mode, noise and format. */
    fun startHandshake(ok: (S1E1Protocol.Mode, S1E1Protocol.Noise, S1E1Protocol.Format) -> Unit, fail: (Int) -> Unit) =
        sendS1E1("s1Settings", S1E1ActionCreator.buildSettings(true, 0, 0, 0), fail, s1SettingsReply(ok, fail))

    /**
     * Sends the chosen values. startHandshake sends the query flag with zeros, and both share the
     * reply handler.
     */
    fun applyModeSettings(mode: S1E1Protocol.Mode, noise: S1E1Protocol.Noise, format: S1E1Protocol.Format,
                          ok: (S1E1Protocol.Mode, S1E1Protocol.Noise, S1E1Protocol.Format) -> Unit, fail: (Int) -> Unit) =
        sendS1E1("s1Settings", S1E1ActionCreator.buildSettings(false, mode.value, noise.value, format.value), fail, s1SettingsReply(ok, fail))

    /**
     * The reply arrives through onSpeedUpdate, whose fields carry mode, noise, format and status.
     * ok runs only for status 0 with all three values known. Status 0 with an unknown mode value
     * still calls fail(0). The task ends before either callback.
     */
    private fun s1SettingsReply(ok: (S1E1Protocol.Mode, S1E1Protocol.Noise, S1E1Protocol.Format) -> Unit, fail: (Int) -> Unit) = object : StickEvent {
        override fun onSpeedUpdate(start: Int, level: Int, stickNo: Int, speedLevel: Int) {
            endTask(this)
            val m = S1E1Protocol.Mode.values().find { it.value == start }
            val n = S1E1Protocol.Noise.values().find { it.value == level }
            val f = S1E1Protocol.Format.values().find { it.value == stickNo }
            if (speedLevel == 0 && m != null && n != null && f != null) ok(m, n, f) else fail(speedLevel)
        }
    }

    /**
     * Backs handshakeState; onDisconnected sets it to null.
     */
    private val handshakeStateData = MutableLiveData<S1E1HandshakeDialogStateData>()
    /** The S1/E1 remote's answer to the handshake, shown by PickActivity until onDisconnected. */
    override val handshakeState: LiveData<S1E1HandshakeDialogStateData>
        get() = handshakeStateData

    /**
     * Sets the value directly, which LiveData allows only on the main thread.
     */
    override fun onDisconnected() { handshakeStateData.value = null }

    /** The S1/E1 remote's connect (StickStateListener): notifications on, then the handshake with this phone's name and the account's binding token. */
    fun connectS1E1() {
        // The provider's three preset tasks are queued in order before the named handshake. The
        // model name is empty when the serial is not recognized.
        val provider = S1E1Protocol.settingsProvider
        listOf(provider.setting, provider.backupSetting, provider.currentSetting).forEach { addTask(it) }
        val model = PenModelHelper.toDeviceModelName(blueManager.connectSN) ?: ""
        addTask(provider.buildNamedSetting(false, 1, 1, 0, blueManager.bindingToken.toByteArray(), android.os.Build.MODEL, object : StickEvent {
            // HANDSHAKE_CNF status: 0 paired, 1 waiting for the pen's user, 2 bound to another phone, 3 refused.
            override fun onMarkDetail(status: Int, protVersion: Int, timezone: Int) {
                val state = when (status) {
                    0 -> S1E1HandshakeDialogState.Success
                    1 -> S1E1HandshakeDialogState.WaitConfirm
                    2 -> S1E1HandshakeDialogState.ErrorBindOther
                    3 -> S1E1HandshakeDialogState.ErrorRefused
                    else -> S1E1HandshakeDialogState.ErrorOther
                }
                // Status 1 keeps the task waiting and the event registered, so the pen's later
                // answer reaches this handler. Every status, 1 included, is posted.
                if (status != 1) endTask(this)
                handshakeStateData.postValue(S1E1HandshakeDialogStateData(model, state))
            }
        }, true))
    }

    /** The C1Max's handshake (StickStateListener): the token, the account's key (as sendAppConfigInfo builds it) and this phone's name.
     *  The pen's HANDSHAKE_CNF status (0 bound, anything else: the token expired) goes to batteryLevel, which the QR screen watches. */
    fun connectC1Max(token: String, bound: () -> Unit) {
        val userId = App.getApp()?.getUserId_2()
        // The key is the same CRC16 as in sendAppConfigInfo, but an empty array when there is no
        // user. The key and name sizes are passed next to them.
        val key = if (userId.isNullOrEmpty()) ByteArray(0) else ByteUtil.toByteArray(CRC16Util.calcCRC(userId.toByteArray(Charsets.UTF_8), userId.length), 2)
        val name = android.os.Build.MODEL.toByteArray()
        addTask(C1MaxCommands.settingsProvider.buildNamedTokenSetting(false, 1, 1, 0, token.toByteArray(), key.size, key, name.size, name, object : StickEvent {
            override fun onRecordUpdate(status: Int, protVersion: Int, timezone: Int) {
                endTask(this)
                batteryLevel.postValue(status)
                if (status == 0) bound()
            }
        }, true))
    }

    /** The C2's connect (StickStateListener): notifications on, its battery read, then its handshake with the account's binding token; HANDSHAKE_CNF status 0 (bound) ends the setup with [bound]. */
    fun connectC2(bound: () -> Unit) {
        // Three preset tasks, then the battery read, then the token handshake, all in queue order.
        val provider = C2Protocol.settingsProvider
        listOf(provider.setting, provider.backupSetting, provider.currentSetting).forEach { addTask(it) }
        getBattery()   // known when the setup completes: Home's pen bar reads it then
        addTask(provider.buildTokenSetting(false, 1, 1, 0, blueManager.bindingToken.toByteArray(), object : StickEvent {
            override fun onRecordUpdate(status: Int, protVersion: Int, timezone: Int) {
                endTask(this)
                // A non-zero status only ends the task; bound is not called.
                if (status == 0) bound()
            }
        }, true))
    }

    /**
     * onResult gets the state's start field; the other fields are dropped.
     */
    fun requestRecord(onResult: (Int) -> Unit, onError: (Int) -> Unit) =
        sendS1E1("s1GetState", S1E1ActionCreator.buildGetState(), onError, object : StickEvent {
            override fun onDeviceStateUpdate(start: Int, powerMode: Int, volume: Int, volumeMax: Int) { endTask(this); onResult(start) }
        })

    /**
     * Index 0 starts a new recording, and any other index resumes it. No reply is awaited, ok is
     * not called, and fail gets the cancel code.
     */
    fun startRecord(index: Int, type: RecordType, ok: () -> Unit, fail: (Int) -> Unit) =
        sendS1E1("s1RecordStart", if (index == 0) S1E1ActionCreator.buildRecordStart(type) else S1E1ActionCreator.buildRecordResume(index, type), fail)

    /**
     * Like startRecord, no reply is awaited and ok is not called.
     */
    fun pauseRecording(index: Int, ok: () -> Unit, fail: (Int) -> Unit) = sendS1E1("s1RecordPause", S1E1ActionCreator.buildRecordPause(index), fail)

    fun stop(ok: () -> Unit, fail: (Int) -> Unit) = sendS1E1("s1RecordStop", S1E1ActionCreator.buildRecordStop(), fail)

    /** Ends the remote's recording: kept open, it goes on on the pen; else it is stopped (the pen keeps what it stops, so a
     *  saved one needs no frame of its own). */
    fun finish(save: Boolean, keepOpen: Boolean, result: () -> Unit) = if (keepOpen) result() else sendS1E1("s1RecordStop", S1E1ActionCreator.buildRecordStop(), { result() }, object : StickEvent {
        // result runs when the stop reply arrives, and also on any cancel, because the fail
        // callback calls it as well.
        override fun onLanguageChanged(sessionId: Int) { endTask(this); result() }
    })

    /** Lets the remote go: its depair (S1E1CommandFactory's disconnectDevice), after which the pen drops the link. */
    fun depair() = addTask(S1E1Protocol.settingsProvider.buildFlaggedDataSetting(null, false, null, false))

    /**
     * Sent without a reply; ok is not called.
     */
    fun markRecord(index: Int, ok: () -> Unit, fail: (Int) -> Unit) = sendS1E1("s1MarkAdd", S1E1ActionCreator.buildMarkAdd(), fail)

    fun setAmrPlayerListener(listener: AmrPlayerListener?) {
        amrPlayerListener = listener
    }

    /**
     * Any error other than ERROR_CANCEL logs and puts the request back at the head; stop uses the
     * same retry.
     */
    fun amrPlayRequest(uid: Int, fileSize: Int, frameSize: Int) {
        val task = StickTask("amrPlayRequest_" + uid, actions.amrPlayRequest(uid, fileSize, frameSize), null, this, false)
        task.setCancel { error -> e("============== ${task.name} failed!!")
            if (error != StickTask.ERROR_CANCEL){
                addTask(task, true)
            } }
        addTask(task)
    }

    fun amrPlayStop(uid: Int) {
        val task = StickTask("amrPlayStop_" + uid, actions.amrStopInd(uid), null, this, false)
        task.setCancel { error -> e("========== ${task.name} failed!!")
            if (error != StickTask.ERROR_CANCEL){
                addTask(task, true)
            } }
        addTask(task)
    }


    /**
     * Each package goes to amrSender as a SEND_AMR task named "UploadAmr_" plus its offset; the
     * Long offset is cut to Int.
     */
    fun uploadAmrData(amrPackages: ArrayList<AmrPackage>) {

        for (p in amrPackages) {
            val offset = p.offset.toInt()
            val amrData = actions.uploadAmr(offset, p.length, p.data)
            val task = StickTask(AMR_PRE + offset, amrData, null, this, false, StickProtocol.SEND_AMR)
            val cancel = StickManagerUploadAmrData1(task, this)
            task.setCancel(cancel)

            amrSender?.addTask(task)
        }
    }

    /**
     * Drops the link directly: no frame is sent, and neither BlueManager nor the queue is cleared.
     */
    fun fireDisconnect() {
        e("fireDisconnect")
        blueManager.disconnect()
    }

    /**
     * The runner's queue, guarded by taskBQLock. The head runs next, and addTask with insert
     * places a task there.
     */
    private val taskBQ = ArrayDeque<StickTask>()
    /**
     * The runner waits on taskBQLock for work; addTask and taskQNotify wake it.
     */
    private var taskBQLock = java.lang.Object()
    /**
     * The runner waits on taskBLock for a waiting task's reply. taskBSignalled records a signal
     * that came before the wait, so it is not lost.
     */
    private var taskBLock = java.lang.Object()
    /**
     * releaseTask sets this to false; the loop checks it only between tasks.
     */
    private var taskBRunning = true
    private var taskBSignalled = false

    private fun startTask() {

        w("")
        // The runner thread; it runs until releaseTask.
        val thread = Thread {

            while (taskBRunning) {

                var isReady = false
                synchronized(taskBQLock) {
                    currentTask = taskBQ.peek()

                    val isBTConnected = blueManager.connectionState == com.evrovan.teemo.translatepen.hardware.bluetooth.State.STATE_CONNECTED

                    // An empty queue, a dropped link or a busy device makes the runner wait. After
                    // waking, the loop starts over and checks again.
                    if (currentTask == null || !isBTConnected || deviceManager.isBusy) {
                        w("currentTaskB is null or btConnected:$isBTConnected deviceBusy:${deviceManager.isBusy} thread wait")
                        taskBQLock.wait()
                        w("thread notify")
                        return@synchronized
                    }
                    // Removes the task that peek returned, since no other thread can change the
                    // queue while the lock is held.
                    currentTask = taskBQ.poll()
                    isReady = true
                }
                if (!isReady) {
                    continue
                }

                d("currentTask = ${currentTask?.name}")

                synchronized(taskBLock) {
                    // Cleared before the run, so a signal left over from an earlier task cannot
                    // release this one.
                    taskBSignalled = false
                }
                // Runs outside both locks, so reply handlers on other threads can call endTask
                // meanwhile.
                currentTask?.run()

                var wait = false
                synchronized(taskBLock) {

                    wait = currentTask?.getWait() ?: false
                    w("taskBLock2 wait =$wait")
                    if (wait) {
                        // Skips the wait if endTask or taskNotify already signalled during run,
                        // for example on a fast reply.
                        if (!taskBSignalled) taskBLock.wait()
                        currentTask?.stopDetecter()
                        w("taskBLock2 notify")
                    }
                }
                // Cleared so clearTask and removeTask see no running task.
                currentTask = null

            }
        }
        thread.name = "StickManager-Thread"
        thread.start()
    }


    /**
     * The runner stops after the task it is on; both monitors are notified so a waiting runner
     * rechecks the flag.
     */
    fun releaseTask() {
        taskBRunning = false
        synchronized(taskBQLock) {
            taskBQLock.notifyAll()
        }
        synchronized(taskBLock) {
            taskBLock.notifyAll()
        }
    }

    /**
     * Also wakes the AMR and OTA senders, not only the main runner.
     */
    fun taskQNotify() {
        w("taskQNotify")
        synchronized(taskBQLock) {
            taskBQLock.notifyAll()
        }
        amrSender?.taskNotify()
        otaSender?.taskNotify()
    }

    /**
     * Like endTask but removes no event, as the download header and realtime stop handlers need.
     */
    fun taskNotify() {
        w("taskNotify")
        synchronized(taskBLock) {
            taskBSignalled = true
            taskBLock.notifyAll()
        }
    }

    /**
     * While the link is down the task is only logged and dropped, and its cancel callback is not
     * called. Queued tasks equal to the new one are cleared and removed first, so a retry that
     * adds the same object again replaces it and does not duplicate it.
     */
    private fun addTask(task: StickTask, insert: Boolean = false) {

        val isBTConnected = blueManager.connectionState == com.evrovan.teemo.translatepen.hardware.bluetooth.State.STATE_CONNECTED
        if (!isBTConnected) {
            e("addTask stickState = $stateLiveState, btConnected=$isBTConnected task.name:${task.name}")
            return
        }

        synchronized(taskBQLock) {

            d("addTask start taskBQ.size=${taskBQ.size} ,task.name:${task.name}, currentTask = ${currentTask?.name},btConnected=$isBTConnected")

            val filter = taskBQ.filter {
                it == task
            }
            for (c in filter) {
                c.clear()
                taskBQ.remove(c)
            }

            if (insert) {
                taskBQ.addFirst(task)
            } else {
                taskBQ.add(task)
            }
            d("addTask end taskBQ.size=${taskBQ.size} ")
            taskBQLock.notifyAll()
        }

    }

    /**
     * Unregisters the reply event, then releases the runner from its wait.
     */
    fun endTask(event: StickEvent) {
        w("endTask 2")
        removeEvent(event)
        synchronized(taskBLock) {
            taskBSignalled = true
            taskBLock.notifyAll()
        }
    }

    /**
     * Cancels the current task, or the last queued one, and then every remaining task from the
     * tail, each with ERROR_CANCEL. The retry callbacks above skip that code, so nothing is queued
     * again. The runner is then woken and released.
     */
    fun clearTask() {
        d("clearTaskB")
        synchronized(taskBQLock) {
            if (currentTask == null) {
                currentTask = taskBQ.pollLast()
            }
            while (currentTask != null) {
                d("removeTaskB ${currentTask?.name}")
                currentTask?.clear()
                currentTask?.cancelTask(StickTask.ERROR_CANCEL)
                currentTask = taskBQ.pollLast()
            }

        }

        d("taskBQ.size=${taskBQ.size}")
        taskQNotify()
        taskNotify()
    }

    fun clearAmrData() {
        amrSender?.clear()
    }

    fun clearOtaData() {
        otaSender?.clear()
    }

    /**
     * Matches by name prefix, so "downloadFile" removes "downloadFile[3-1]". The current task is
     * cancelled if it matches, and currentTask then shows the queue's head without removing it.
     */
    fun removeTask(name: String) {
        d("removeTaskB $name")
        synchronized(taskBQLock) {
            if (currentTask != null && currentTask!!.name.startsWith(name)) {
                currentTask?.clear()
                currentTask?.cancelTask(StickTask.ERROR_CANCEL)
                currentTask = null
            }
            val iterator = taskBQ.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.name.startsWith(name)) {
                    d("removeTaskB ${next.name}")
                    iterator.remove()
                    next.clear()
                    next.cancelTask(StickTask.ERROR_CANCEL)
                }
            }
            if (currentTask == null) {
                currentTask = taskBQ.peek()
            }

        }

        d("taskBQ.size=${taskBQ.size}")

        taskQNotify()
        taskNotify()

    }


    /**
     * Sets the flag on both the protocol and the device manager. Setting it to false does not wake
     * the runner; a later addTask or taskQNotify does.
     */
    fun setDeviceBusy(busy: Boolean) {
        protocol.deviceBusy = busy
        deviceManager.setBusy(busy)
    }

    interface BatteryListener {
        fun onBatteryChanged(battery: Byte)
    }

    /**
     * offset is a Long that uploadAmrData cuts to Int.
     */
    data class AmrPackage(val offset: Long, val length: Int, val data: ByteArray)


    interface RecordStateChangeListener {
        fun onStateChange(state: StickState)
    }
}
