/*
 * Drives a pen's Wi-Fi link through one shared manager. Callers queue StickWifiTask objects built
 * by a model-specific TaskFactory, and a single worker thread sends them one at a time while the
 * socket is not disconnected. Replies arrive through the lazily built WebSocketSender, whose
 * events go to every listener registered with startTask. A listener that completes its exchange
 * calls endTask, which wakes the worker for the next task. Downloads install a stream receiver as
 * downloadWorker, and data packets are routed to it. initialize must run before any task is
 * queued, because addTask reads the lateinit serverManager.
 */
package com.evrovan.teemo.wifi

import android.os.Handler
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.hardware.bluetooth.BluetoothStreamReceiver
import com.evrovan.teemo.translatepen.hardware.bluetooth.InterruptListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.StreamHandlerThread
import com.evrovan.teemo.translatepen.hardware.bluetooth.StreamListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.TransferCallback
import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketStateListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.SyncSessionTask
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.Md5Util
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.wifi.compatible.CompatibleProtocol2
import com.evrovan.teemo.wifi.compatible.CompatibleWifiProtocol
import com.evrovan.teemo.wifi.compatible.CompatibleWifiProtocol.ProtocolType
import com.evrovan.teemo.wifi.compatible.TaskFactory
import java.util.ArrayDeque
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.LazyThreadSafetyMode
import kotlin.math.min

class WifiStickManager : com.evrovan.teemo.translatepen.hardware.wifi.WifiStickManager() {
    companion object {
        /**
         * Created on first access under a lock; instance, sharedInstance and getInstance all
         * return this same object.
         */
        val INSTANCE: WifiStickManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WifiStickManager() }
        @get:JvmName("sharedInstance")
        val instance get() = INSTANCE
        fun getInstance() = INSTANCE
    }

    /**
     * Backing value for taskId; a download resets it to 0 when the pen answers its request.
     */
    private var sessionTime = 0L

    /**
     * Assigned in initialize; reading it earlier, as addTask does, throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var serverManager: ServerSocketManager

    /**
     * The task the worker thread is sending or awaiting a reply for. It is written under
     * taskQueueLock so clearTaskQueue can cancel it.
     */
    private var currentTask: StickWifiTask? = null


    private val maxChunkSize = 160
    private val minChunkSize = 48

    private var workHandler: Handler? = null
    private var downloadWorker: StreamListener? = null

    /**
     * Most recent download task; a new download or clearTaskQueue cancels it.
     */
    private var pendingTask: StickWifiTask? = null

    /**
     * Rewritten by every getCompatibleProtocol call and read when the socket drops and when a
     * download packet arrives. It therefore follows the model seen when the latest task was built.
     */
    private var protocolType = ProtocolType.C1proP

    /**
     * The manager's eventListener is handed to the sender here, so every pen event the sender
     * reports reaches the registered listeners through it.
     */
    val protocol: WebSocketSender by lazy { WebSocketSender(eventListener, this) }

    /**
     * Order matters here. The socket listener and stream thread exist before registerCallbacks
     * adds the permanent hello listener, and the task thread starts last, once serverManager is
     * set.
     */
    fun initialize() {
        logDebug(this, "WifiStickManager init()")
        val serverManager = ServerSocketManager.instance
        // Any previous connection is dropped before the protocol is attached.
        serverManager.disconnect()
        serverManager.setProtocol(protocol)
        this.serverManager = serverManager
        serverManager.addListener(object : SocketStateListener {
            override fun onStateChange(state: SocketState) {
                logDebug(this, "JOHNNIE state = $state")
                // On disconnect the queue is drained and cancelled, and session sync is stopped
                // only for the C1proP protocol. The active download worker is interrupted with
                // code 1 and stopped off the callback thread. A new connection restarts session
                // sync.
                if (state == SocketState.STATE_DISCONNECTED) {
                    clearTaskQueue()
                    if (protocolType == ProtocolType.C1proP) {
                        SyncSessionTask.getInstance().stop()
                    }
                    ThreadUtil.runInBackground {
                        downloadWorker?.onInterrupt(1)
                        downloadWorker?.onStop()
                    }
                } else if (state == SocketState.STATE_CONNECTED) {
                    SyncSessionTask.getInstance().startSync()
                }
            }
        })
        // Runs on its own looper thread; incoming buffers are ignored while no download worker is
        // installed.
        val thread = StreamHandlerThread {
            if (downloadWorker != null) {
                // The worker is read once, so the whole loop feeds one receiver even if
                // downloadWorker changes meanwhile.
                val worker = downloadWorker
                if (worker == null) {
                    logWarn(this, "worker is null")
                }
                // 按 80 字节分包转发
                var startIndex = 0;
                // Example: a 200-byte buffer yields slices 0..80, 80..160 and 160..200, the last
                // bounded by min to 40 bytes.
                while (startIndex < it.size) {
                    var bytes =
                        it.copyOfRange(startIndex, min(startIndex + 5 * 16, it.size))
                    worker?.onBuffer(bytes)
                    startIndex += 5 * 16
                }
            }
        }
        thread.start()
        // The handler posts onto the stream thread's looper and uses the thread itself as its
        // callback.
        workHandler = Handler(thread.looper, thread)

        registerCallbacks()
        startTaskThread()
    }

    /**
     * Each call re-selects the protocol from the current serial, which also updates protocolType.
     */
    fun getTaskFactory(): TaskFactory = getCompatibleProtocol().taskFactory

    // 根据最近连接的序列号选择协议，并记录协议类型
    private fun getCompatibleProtocol(): CompatibleProtocol2 {
        // Model 524 serials map to C1maxP. Model 521 serials, and any other or unrecognised
        // serial, get C1proP.
        val sn = BlueManager.getInstance().channelName
        val compatible: CompatibleProtocol2
        if (PenModelHelper.isModel524(sn)) {
            protocolType = ProtocolType.C1maxP
            compatible = CompatibleWifiProtocol.getCompatibleProtocol(ProtocolType.C1maxP)
        } else if (PenModelHelper.isModel521(sn)) {
            protocolType = ProtocolType.C1proP
            compatible = CompatibleWifiProtocol.getCompatibleProtocol(ProtocolType.C1proP)
        } else {
            protocolType = ProtocolType.C1proP
            compatible = CompatibleWifiProtocol.getCompatibleProtocol(ProtocolType.C1proP)
        }
        return compatible
    }


    /**
     * Registers a listener for protocol events under eventLock. A listener already in the list is
     * not added again, so repeated calls leave one entry.
     */
    override fun startTask(event: WifiEventListener) {
        eventLock.lock()
        try {
            if (!eventList.contains(event)) {
                eventList.add(event)
                logDebug(this, "wifi event changed regEvent $event").also {
                    logWarn(this, "event.size:${eventList.size} new add event:$event")
                }
            }
        } finally {
            eventLock.unlock()
        }
    }



    /**
     * Unregisters the listener; the size logged afterwards is read outside the lock.
     */
    override fun handleEvent(event: WifiEventListener) {
        logError(this, "removeEvent")
        eventLock.lock()
        try {
            eventList.remove(event)
        } finally {
            eventLock.unlock()
        }
        logWarn(this, "event.size:${eventList.size} del event:$event")
    }

    /**
     * The flag is set before notifying, so the worker skips its wait if this signal lands before
     * it starts waiting.
     */
    fun notifyResponseTask() {
        logWarn(this, "responseTaskNotify")
        synchronized(responseLock) {
            responseSignalled = true
            responseLock.notifyAll()
        }
    }

    /**
     * Wakes the worker if it is idle, waiting for a task or for the socket to leave the
     * disconnected state.
     */
    fun notifyQueueTask() {
        logWarn(this, "queueTaskNotify")
        synchronized(taskQueueLock) {
            taskQueueLock.notifyAll()
        }
    }

    /**
     * Cancels the in-flight task first, or, if there is none, the newest queued one. It then
     * drains the queue from the tail, reporting timeoutError to each task. Both locks are notified
     * afterwards so the worker is not left blocked on a reply that will not come.
     */
    override fun clearTaskQueue() {
        logDebug(this, "JOHNNIE clearTaskQueue")
        synchronized(taskQueueLock) {
            if (currentTask == null) {
                currentTask = taskQueue.pollLast()
            }
            while (currentTask != null) {
                logDebug(this, "JOHNNIE removeTaskQueue ${currentTask!!.taskName}")
                currentTask?.cancel()
                currentTask?.notifyProgress(StickWifiTask.timeoutError)
                currentTask = taskQueue.pollLast()
            }
        }
        // The last download task may already have left the queue, so it is cancelled separately.
        pendingTask?.cancel()
        logDebug(this, "JOHNNNIE taskQueue.size = ${taskQueue.size}")
        notifyQueueTask()
        notifyResponseTask()
    }

    /**
     * Tasks are dropped while the socket is disconnected unless forceExec is set; a forced task
     * waits in the queue until the state changes.
     */
    private fun addTask(task: StickWifiTask, first: Boolean = false, forceExec: Boolean = false) {
        val notDisconnected = serverManager.state != SocketState.STATE_DISCONNECTED
        if (!notDisconnected && !forceExec) {
            logError(this, "addTask SocketState = $notDisconnected")
            return
        }
        synchronized(taskQueueLock) {
            // Queued tasks equal to the new one are cancelled and removed, so one copy waits.
            // first puts the task at the head, ahead of everything already queued.
            val removeList = taskQueue.filter { it == task }
            for (item in removeList) {
                item.cancel()
                taskQueue.remove(item)
            }
            if (first) {
                taskQueue.addFirst(task)
            } else {
                taskQueue.add(task)
            }
            taskQueueLock.notifyAll()
        }
    }

    /**
     * The listener treats onError as the handshake's completion. It removes itself, releases the
     * worker, marks the socket connected and broadcasts that state. force bypasses the
     * disconnected check in addTask.
     */
    override fun handshake(force: Boolean) {
        val listen = object : WifiEventListener {
            override fun onError(code: Int) {
                endTask(this)
                logDebug(this, "JOHNNIE handshake finish")

                serverManager.state = SocketState.STATE_CONNECTED
                serverManager.notifyStateChange(SocketState.STATE_CONNECTED)
                PingbackManager.getInstance(App.getApplication())
                    .pingPage(Page.tr_record_transfer, Tag.M_WFMSLJCG);
            }
        }
        addTask(getTaskFactory().createTask(listen, force), forceExec = force)
    }

    private fun registerCallbacks() {
        // Stays registered for the manager's lifetime and handles unsolicited pen messages rather
        // than one task's reply.
        val helloCb = object : WifiEventListener {
            override fun onToken(data: String) {
                logDebug(
                    this,
                    "JOHNNIE onSayHello : token = $data ,sn = ${BlueManager.getInstance().channelName} md5 = ${Md5Util.getStringMd5(
                        BlueManager.getInstance().channelName
                    )}"
                )
                // The pen is accepted only if its token equals the uppercased MD5 string of the
                // serial reported by BlueManager.
                if (
                    data == Md5Util.getStringMd5(BlueManager.getInstance().channelName)
                        .uppercase()
                ) {
                    handshake()
                } else {
                    // The state is disconnected before the forced handshake is queued: the worker
                    // thread runs it only once the state leaves disconnected again, never for this pen.
                    serverManager.state = SocketState.STATE_DISCONNECTED
                    handshake(force = true)
                    serverManager.notifyStateChange(SocketState.STATE_DISCONNECTED)
                    logDebug(this, "JOHNNIE onSayHello 校验失败")
                }
            }

            // Battery volume is posted with the first BatteryStatus field set to 0, and then a
            // default task is queued in reply.
            override fun onProgress(volume: Int, charging: Int) {
                logDebug(this, "JOHNNIE onPowner : volume = $volume , voltage = $charging")
                StickManager.getInstance().batteryStatus.postValue(BatteryStatus(0, volume))
                sendStopTask()
            }

            override fun onClose(reason: Int) {
                // Only reason 0 marks the link closed; keep-alive is then switched on for the
                // server manager.
                if (reason == 0x00) {
                    logDebug(this, "JOHNNIE onWifiClose")
                    serverManager.state = SocketState.STATE_DISCONNECTED
                    serverManager.notifyStateChange(SocketState.STATE_DISCONNECTED)
                    val params = HashMap<String, String>()
                    params["type"] = "1"
                    PingbackManager.getInstance(App.getApplication()).pingPageWithParams(Page.tr_WIFI, Tag.M_BDWFDK, params)


                    serverManager.setKeepAlive(true)
                }
            }

            override fun onCancel(reason: Int) {
                // Only reason 1 shows the toast.
                if (reason == 1) {
                    App.getApplication()
                        ?.toast(TimeUtils.getString(R.string.can_not_record_on_wifi))
                }
            }
        }
        // Registered once, from initialize.
        startTask(helloCb)
    }

    /**
     * The listener forwards the finish reason and releases the worker but stays registered, so
     * later onFinish events also reach callback.
     */
    fun downloadWithCallback(sessionId: Int, timeout: Int, callback: InterruptListener?) {
        val resultCb = object : WifiEventListener {
            override fun onFinish(reason: Int) {
                callback?.onInterrupt(reason)
                endTask(this, false)
            }
        }
        addTask(getTaskFactory().createTask(sessionId, timeout, resultCb))
    }

    /**
     * Queues a request built from the block size and timeout, with no listener attached.
     */
    fun queueRequest(blockSize: Int, timeout: Int) {
        addTask(getTaskFactory().createTask(blockSize, timeout))
    }

    /**
     * Queues the factory's default task with no listener.
     */
    private fun sendStopTask() {
        addTask(getTaskFactory().createDefaultTask())
    }

    /**
     * Queues the factory's empty task with no listener.
     */
    override fun stop() {
        addTask(getTaskFactory().createEmptyTask())
    }

    /** Drops the pen's Wi-Fi link: closing its socket makes the server report it disconnected. */
    override fun disconnect() {
        protocol.socket?.close()
    }

    /**
     * Sessions accumulate in arrival order until a record flagged finished arrives, and the first
     * metadata per index is kept. Example: records for 3, 5 and then 3 (finished) deliver {3, 5}
     * with the first entry for 3. The listener then unregisters and releases the worker.
     */
    fun getSessionList(
        onSuccess: (sessions: LinkedHashMap<Int, SessionMeta>) -> Unit,
        onError: (error: Int) -> Unit
    ) {
        val resultCb = object : WifiEventListener {
            private val sessions = LinkedHashMap<Int, SessionMeta>()

            override fun onRecord(
                sessionIndex: Int,
                duration: Int,
                type: RecordType,
                isFinished: Boolean,
                dataSize: Int
            ) {
                if (!sessions.containsKey(sessionIndex)) {
                    sessions[sessionIndex] = SessionMeta(sessionIndex, duration, type, dataSize)
                    logDebug(this, "JOHNNIE - getSessionList sessionId = $sessionIndex, duration = $duration, recordType=$type, length=$dataSize")
                }
                if (isFinished) {
                    onSuccess(sessions)
                    endTask(this)
                }
            }

        }
        val task = getTaskFactory().createTask(resultCb, 0L)
        // Task-level failures go to onError rather than through the listener.
        task.callback = { error -> onError(error) }
        addTask(task)
    }

    /**
     * Stored in sessionTime; a download's onData sets it back to 0.
     */
    override var taskId: Long
        get() = sessionTime
        set(taskId) {
            this.sessionTime = taskId;
        }

    /**
     * Pending tasks, guarded by taskQueueLock; the worker takes from the head.
     */
    private val taskQueue = ArrayDeque<StickWifiTask>()
    private var taskQueueLock = Object()
    private var responseLock = Object()
    /**
     * True once a reply for the current task has been signalled; the worker resets it just before
     * each send.
     */
    private var responseSignalled = false

    /**
     * Loop condition of the worker thread.
     */
    private var running = true
    /**
     * Guards installing and removing downloadWorker.
     */
    private val workerLock = Object()

    /**
     * Synchronized on the manager, so two downloadFile calls cannot interleave their setup of
     * pendingTask.
     */
    @Synchronized
    fun downloadFile(
        downloadId: Long,
        start: Int,
        end: Int,
        recordType: RecordType,
        callback: TransferCallback
    ) {
        DownloadTask(downloadId, start, end, recordType, callback).startDownload()
    }

    override fun recordTask(sid: Long, flag: RecordType) {
        // first = true puts the record task at the head of the queue.
        addTask(getTaskFactory().createTask(null, sid, flag), true)
        // In the background the download worker is interrupted with code 2. It is then fed one
        // 84-byte buffer (21 * 4) holding the concatenated chunks followed by zeros. This buffer
        // goes straight to the worker and skips the 80-byte split of the stream thread.
        ThreadUtil.runInBackground {
            downloadWorker?.onInterrupt(2)
            val buffer = ByteArray(21 * 4)
            val resource = ByteUtil.concatChunks(
                listOf(
                    ByteUtil.DataChunk(0, 3),
                    ByteUtil.DataChunk(0, 1),
                    ByteUtil.DataChunk(2, 4)
                )
            )
            System.arraycopy(resource, 0, buffer, 0, resource.size)
            downloadWorker?.onBuffer(buffer)
        }
    }

    /**
     * Registered protocol listeners; startTask and handleEvent change it under eventLock.
     */
    private var eventList = ArrayList<WifiEventListener>()
    private val eventLock = ReentrantLock()

    /**
     * Each callback passes eventList to copyListAsync and calls the same method on every listener.
     * A reply therefore reaches all registered listeners, not only the one belonging to the
     * running task, and each listener must filter for itself.
     */
    private val eventListener: WifiEventListener = object : WifiEventListener {
        override fun onError(code: Int) {
            eventList.copyListAsync { list -> for (listener in list) listener.onError(code) }
        }

        override fun onToken(token: String) {
            eventList.copyListAsync { list -> for (listener in list) listener.onToken(token) }
        }

        override fun onProgress(volume: Int, charging: Int) {
            eventList.copyListAsync { list -> for (listener in list) listener.onProgress(volume, charging) }
        }

        override fun onRecord(
            sessionId: Int,
            duration: Int,
            recordType: RecordType,
            isFinished: Boolean,
            dataSize: Int
        ) {
            eventList.copyListAsync { list ->
                for (listener in list) listener.onRecord(sessionId, duration, recordType, isFinished, dataSize)
            }
        }

        override fun onData(downloadId: Long, cancelOrFinish: Int) {
            eventList.copyListAsync { list -> for (listener in list) listener.onData(downloadId, cancelOrFinish) }
        }

        override fun onPacket(downloadId: Long, offset: Int, len: Int, buffer: ByteArray) {
            eventList.copyListAsync { list -> for (listener in list) listener.onPacket(downloadId, offset, len, buffer) }
        }

        override fun onReady() {
            eventList.copyListAsync { list -> for (listener in list) listener.onReady() }
        }

        override fun onClose(reason: Int) {
            eventList.copyListAsync { list -> for (listener in list) listener.onClose(reason) }
        }

        override fun onCancel(reason: Int) {
            eventList.copyListAsync { list -> for (listener in list) listener.onCancel(reason) }
        }

        override fun onFinish(reason: Int) {
            eventList.copyListAsync { list -> for (listener in list) listener.onFinish(reason) }
        }
    }

    /**
     * Single consumer of taskQueue. While the queue is empty or the socket is disconnected, it
     * waits on taskQueueLock and then rechecks; tasks stay queued meanwhile.
     */
    private fun startTaskThread() {
        Thread({
            while (running) {
                val ready = synchronized(taskQueueLock) {
                    currentTask = taskQueue.peek()

                    val notDisconnected = serverManager.state != SocketState.STATE_DISCONNECTED
                    if (currentTask != null && notDisconnected) {
                        taskQueue.poll()
                        true
                    } else {
                        taskQueueLock.wait()
                        logWarn(this, "thread notify")
                        false
                    }
                }
                if (!ready) {
                    continue
                }
                logDebug(this, "currentTask = ${currentTask?.taskName}")
                // Clearing the flag before send means a reply that arrives before the wait below
                // still counts, while a signal left over from an earlier task does not.
                synchronized(responseLock) { responseSignalled = false }
                currentTask?.send()

                // 当前任务收到回复才能继续 否则收发会不匹配
                synchronized(responseLock) {
                    // Tasks with waitForResponse false move on at once. Otherwise the thread
                    // blocks until endTask, notifyResponseTask or clearTaskQueue signals.
                    val wait = currentTask?.waitForResponse ?: false
                    logWarn(this,"taskBLock2 wait =$wait")
                    if (wait) {
                        if (!responseSignalled) responseLock.wait()
                        // 取消当前任务的超时处理
                        currentTask?.cancelTimeout()
                        logWarn(this, "taskBLock2 notify")
                    }
                }
                // Cleared under taskQueueLock so clearTaskQueue does not cancel a task that has
                // already finished.
                synchronized(taskQueueLock) {
                    currentTask = null
                }
            }
        }, "WifiStickManager-Thread").start()
    }

    /**
     * removeTask true also unregisters the listener; either way the worker waiting for a reply is
     * released.
     */
    override fun endTask(event: WifiEventListener, removeTask: Boolean) {
        logWarn(this, "endTask 2")
        if (removeTask) {
            handleEvent(event)
        }
        synchronized(responseLock) {
            responseSignalled = true
            responseLock.notifyAll()
        }
    }


    private fun setDownloadWorker(worker: StreamListener) {
        synchronized(workerLock) {
            logWarn(this, "").also { downloadWorker = worker }
        }
    }

    /**
     * Clears the worker only if it is still the given receiver, so an older receiver finishing
     * does not remove a newer download's worker.
     */
    private fun clearDownloadWorker(current: StreamListener) {
        synchronized(workerLock) {
            if (current == downloadWorker) {
                logWarn(this,"WifiStickManager clearDownloadWorker:$current").also { downloadWorker = null }
            }
        }
    }


    /**
     * The delete task completes on onReady, which unregisters the listener and releases the
     * worker.
     */
    fun deleteFile(downloadId: Long, recordType: Int) {
        val deleteListener = object : WifiEventListener {
            override fun onReady() {
                logDebug(this, "JOHNNIE deleteFile finish")
                endTask(this)
            }
        }
        addTask(getTaskFactory().createTask(deleteListener, downloadId, recordType))
    }

    /**
     * One download of the range start to end of a recording; its listener lives until the receiver
     * completes.
     */
    inner class DownloadTask(
        val downloadId: Long,
        val start: Int,
        val end: Int,
        private val recordType: RecordType,
        val listener: TransferCallback
    ) {

        fun startDownload() {
            logDebug(this, "DownloadFile $downloadId, $start, $end, $recordType")
            // One download runs at a time: the previous one is cancelled first.
            pendingTask?.cancel()
            var startTime = 0L
            val receiver = BluetoothStreamReceiver(downloadId.toInt(), 0, listener).apply {
                label = "downloadFileFromWifi[$downloadId]"
            }
            val resultListener = object : WifiEventListener {
                // A nonzero code reports failure and unregisters the listener. A success for this
                // download id makes the receiver the download worker and releases the worker
                // thread, while the listener stays registered for packets. startTime then times
                // the transfer.
                override fun onData(session: Long, cancelOrFinish: Int) {
                    taskId = 0L
                    if (cancelOrFinish != 0x00) {
                        listener.onError()
                        endTask(this)
                    }
                    logDebug(this,"JOHNNIE downloadSessionId = $downloadId ,sessionId = $session $this")
                    if (downloadId == session && cancelOrFinish == 0x00) {
                        setDownloadWorker(receiver)
                        endTask(this, false)
                        startTime = System.currentTimeMillis()
                    }
                }

                // The meaning of offset and end depends on protocolType: C1maxP compares end with
                // a byte offset, and C1proP treats it as an 80-byte chunk index.
                override fun onPacket(session: Long, offset: Int, len: Int, buffer: ByteArray) {
                    if (downloadWorker == null) {
                        logWarn(this, "worker is null")
                    }

                    if (protocolType == ProtocolType.C1maxP) {
                        duChunkOffset(session, offset, len, buffer)

                    } else if (protocolType == ProtocolType.C1proP) {
                        duChunkIndex(session, offset, len, buffer)
                    }
                }

                private fun duChunkIndex(session: Long, offset: Int, len: Int, buffer: ByteArray) {
                    // Chunk numbers start at 1: offset 160 gives index 3.
                    val index = offset / 80 + 1
                    logDebugIf(this, "johnnie", "JOHNNIE duBuffer session = $session, downloadId = ${downloadId}, index = $index , len = $len , start = $start, end= $end", false)
                    downloadWorker?.onStreamData(buffer, index)
                    // Example: offset 160 and len 80 give nextIndex 3, so with end = 3 the tail is
                    // sent.
                    val nextIndex = (offset + len) / 80
                    // 最后一块或者下一块超过文件结尾的下标
                    logDebugIf(this, "johnnie", "JOHNNIE $nextIndex - $end", false)
                    if (nextIndex >= end) {
                        logDebugIf(this, "johnnie", "JOHNNIE send tail", false)
                        // The tail is 80 zero bytes with index 0, passed after the last chunk.
                        downloadWorker?.onStreamData(ByteArray(80), 0)
                        if (downloadId == session) {
                            // Only a packet whose session matches this download reports the
                            // transfer statistics.
                            var params = HashMap<String, String>()
                            params["number"] = "1"
                            params["create_time"] = "$downloadId"
                            params["transfer_duration"] =
                                "${System.currentTimeMillis() - startTime}"
                            // Integer division: end 6050 gives 60500 / 1000 = 60.
                            params["file_duration"] =
                                "${(end * 10) / 1000}" // end * 10 对应时长
                            PingbackManager.getInstance(App.getApplication())
                                .pingPageWithParams(
                                    Page.tr_record_transfer,
                                    Tag.M_WIFIFILENUMBERS,
                                    params
                                );
                        }
                    }
                }

                private fun duChunkOffset(session: Long, offset: Int, len: Int, buffer: ByteArray) {
                    // Chunk numbering matches the C1proP path: offset 80 gives index 2.
                    var index = offset / 80 + 1
                    logDebugIf(this, "johnnie", "JOHNNIE duBuffer session = $session, downloadId = ${downloadId}, offset = $offset , len = $len , start = $start, end= $end", false)
                    downloadWorker?.onStreamData(buffer, index)
                    // 最后一块或者下一块超过文件结尾的下标
                    logDebugIf(this, "johnnie", "JOHNNIE $offset - $end", false)
                    // Here end is compared with the byte position after the packet. Offset 4000
                    // with len 80 reaches end 4080 and triggers the tail.
                    if (offset + len >= end) {
                        logDebugIf(this, "johnnie", "JOHNNIE send tail", false)
                        downloadWorker?.onStreamData(ByteArray(80), 0)
                        if (downloadId == session) {
                            var params = HashMap<String, String>()
                            params["number"] = "1"
                            params["create_time"] = "$downloadId"
                            params["transfer_duration"] =
                                "${System.currentTimeMillis() - startTime}"
                            params["file_duration"] =
                                "${(end * 10) / 1000}" // end * 10 对应时长
                            PingbackManager.getInstance(App.getApplication())
                                .pingPageWithParams(
                                    Page.tr_record_transfer,
                                    Tag.M_WIFIFILENUMBERS,
                                    params
                                );
                        }
                    }
                }
            }
            // When the receiver completes, it is removed as worker only if still current, and the
            // download listener is unregistered.
            receiver.completion = {
                clearDownloadWorker(receiver)
                handleEvent(resultListener)
            }
            val task = (getTaskFactory().createTask(resultListener, downloadId, start, end, recordType)
                .apply {
                    // A failing task reports WAIT with 0 to the transfer callback; the error code
                    // itself is not passed on.
                    callback = { error ->
                        this@DownloadTask.listener.onStatusChanged(
                            SyncStatus.WAIT,
                            0
                        )
                    }
                })
            // Stored before queueing, so the next download or clearTaskQueue can cancel it.
            pendingTask = task
            addTask(task)
        }

    }


}
