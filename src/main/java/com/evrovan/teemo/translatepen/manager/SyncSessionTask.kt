/*
 * Keeps the app's local session table in step with the recordings held on a connected pen. A
 * singleton owns a HandlerThread whose handler polls until a pen is reachable and the cloud list
 * has loaded. It then asks TeemoService for the pen's file list and, in that callback, reconciles
 * the list with local and cloud rows: it deletes on the pen what was deleted locally, inserts rows
 * for recordings not seen before, and queues unfinished ones, newest first, for
 * checkSessionComplete. Pen-state, Bluetooth and cloud-load listeners feed the handler with
 * delayed messages; they are registered in start and dropped in stop or clear. Each round clears
 * the handler once the list arrives, so start must run again before the next round.
 */
package com.evrovan.teemo.translatepen.manager

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.SparseArray
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.bluetooth.StateListener
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.CommonUtil
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.wifi.ServerSocketManager

class SyncSessionTask {
    /**
     * Message codes for the sync handler: SYNC_SESSION polls for readiness, CHECK_RECOGNIZED waits
     * for recognition to end, and SYNC_TIMEOUT tears the handler down.
     */
    private val CHECK_RECOGNIZED = 1
    private var SYNC_SESSION = 0
    private val SYNC_TIMEOUT = 2

    private var handlerThread: HandlerThread? = null

    private var handler : Handler? = null

    /**
     * Resolved on first use, so App.application must already be set by then or the !! throws.
     */
    private val sessionDao by lazy {
        MyDatabase.getInstance(App.application!!).sessionDao()
    }

    private val cloudDao by lazy {
        MyDatabase.getInstance(App.application!!).cloudDao()
    }

    var isConnectBle = false
    /** Sessions queued by the current sync round (the sync tip's total); TeemoService adds finalized ones. */
    var sessionCount = 0
    /**
     * Set to true only by loadFromNetListener in the shown code, so once a cloud load has finished
     * it stays true for later rounds of this instance.
     */
    var isLoadFromNetFinish = false

    fun start() {
        d("SyncSessionTask start")

        initHandler()
        register()
        // The list of the cloud is loaded for this sync: its end (merged, empty or failed) reaches loadFromNetListener
        CloudService.getInstance().getCloudSessionList()
    }

    /** Starts the task for a pen that joined (over BLE or Wi-Fi) and asks for its session list 2 s later. */
    fun startSync() {
        start()
        handler?.sendEmptyMessageDelayed(SYNC_SESSION, 2000)
    }

    /**
     * Unlike clear, also cancels the stick manager's "getSessions" task, so a file-list request
     * still pending is dropped.
     */
    fun stop() {
        d("SyncSessionTask stop")

        unregister()
        handler?.removeMessages(CHECK_RECOGNIZED)
        handler?.removeMessages(SYNC_SESSION)
        StickManager.getInstance().removeTask("getSessions")

        handlerThread?.quitSafely()
        handlerThread = null
        handler = null
    }

    /**
     * Removes every pending message, SYNC_TIMEOUT included, but leaves any "getSessions" task
     * running.
     */
    private fun clear() {
        d("SyncSessionTask clear")

        unregister()
        handler?.removeCallbacksAndMessages(null)

        handlerThread?.quitSafely()
        handlerThread = null
        handler = null
    }

    private fun initHandler() {
        // start and stop come on different threads (a pen's link on the main one, the Wi-Fi server's on its own)
        clear()
        val thread = HandlerThread("SyncThread").also { handlerThread = it }
        thread.start()
        val looper = thread.looper
        handler = object : Handler(looper) {
            override fun handleMessage(msg: Message?) {
                if (msg != null) {
                    if (msg.what == SYNC_SESSION) {
                        d("$isConnectBle -- $isLoadFromNetFinish --${UserManager.getInstance().connected}")
                        // Sync only once a pen is reachable (over BLE or Wi-Fi) and the cloud list has been loaded
                        if ((isConnectBle || UserManager.getInstance().connected || ServerSocketManager.instance.state == SocketState.STATE_CONNECTED) && isLoadFromNetFinish) {
                            syncSessions()
                        } else {
                            // Each failed poll also posts another SYNC_TIMEOUT. An unreachable pen
                            // or an unloaded cloud list therefore ends the task about 10 s after
                            // the first failed poll, which leaves room for roughly four retries.
                            handler?.sendEmptyMessageDelayed(SYNC_SESSION, 2000)
                            handler?.sendEmptyMessageDelayed(SYNC_TIMEOUT, 1000 * 10)
                        }
                    } else if (msg.what == CHECK_RECOGNIZED) {
                        // Polls every 3 s while recognition is running and syncs once it stops.
                        if (TeemoService.getInstance().isRecognized) {
                            d("isRecognized wait...")
                            handler?.sendEmptyMessageDelayed(CHECK_RECOGNIZED, 3000)
                        } else {
                            syncSessions()
                        }
                    } else if (msg.what == SYNC_TIMEOUT) {
                        clear()
                    }
                }
            }
        }
    }

    private fun register() {
        TeemoService.getInstance().addPenStateListener(stateListener)
        CloudService.getInstance().addLoadFromNetListener(loadFromNetListener)
        TeemoService.getInstance().stickManager.blueManager.registerBluetoothState(listener)
    }

    private fun unregister() {
        TeemoService.getInstance().removePenStateListener(stateListener)
        CloudService.getInstance().removeLoadFromNetListener(loadFromNetListener)
        TeemoService.getInstance().stickManager.blueManager.unregisterBluetoothState(listener)
    }

    private var isPause = false
    private fun syncSessions() {
        // Passed on as the maybe flag of fetchFileList.
        val isTr2 = UserManager.getInstance().penModel == "tr2"
        TeemoService.getInstance().fetchFileList(end = { sessionList: ArrayList<com.evrovan.teemo.translatepen.hardware.otg.SessionMeta> ->
            clear()

            val sessionSyncList = ArrayList<Int>()
            val syncingSessions = ArrayList<Int>()

            w("getSessions.done")
            val allSession = sessionDao.getAllSession(App.app?.userId)
            val allCloud = cloudDao.getAllCloud(App.app?.userId)
            val durationMap = SparseArray<Int>()
            val sessionIdList = sessionList.flatMap {
                // Records each listed id's duration for the rows inserted below; if an id is
                // listed twice, the later duration wins.
                durationMap.put(it.sessionId, it.duration)
                listOf(it.sessionId)
            }
            val newSessions = ArrayList(sessionIdList)
            val awaitSessions = ArrayList<Int>()

            isPause = false
            allSession.forEach { session ->
                if (session.deviceId == StickManager.getDeviceID()) {
                    // A locally deleted session is removed from the pen only if the pen still
                    // lists it, but its local row is removed either way.
                    if (session.syncStatus == SyncStatus.Delete) {
                        if (newSessions.remove(session.remoteId)) {
                            TeemoService.getInstance().deleteRemoteSession(session.remoteId)
                        }
                        sessionDao.removeById(App.app?.userId, session.remoteId)
                    }

                    if (session.syncStatus == SyncStatus.Remove && UserManager.getInstance().penModel == "c1") {
                        newSessions.remove(session.remoteId)
                    }

                    // The remove runs first, before the && checks, so every id that already has a
                    // local row for this device leaves newSessions whatever its status. On tr2, a
                    // Finish row also has its pen copy deleted.
                    if (newSessions.remove(session.remoteId) && session.syncStatus == SyncStatus.Finish && UserManager.getInstance().penModel == "tr2") {
                        TeemoService.getInstance().deleteRemoteSession(session.remoteId)
                    }

                    // Statuses such as Created, Pause, Syncing or WAIT are queued for another
                    // sync.
                    if (session.syncStatus != SyncStatus.Finish && session.syncStatus != SyncStatus.Synchronized && session.syncStatus != SyncStatus.Remove && session.syncStatus != SyncStatus.Delete) {
                        sessionSyncList.add(session.remoteId)
                    }
                    if (session.syncStatus == SyncStatus.Synchronized && session.frontStatus != FrontStatus.Processed) {
                        awaitSessions.add(session.remoteId)
                    }

                    // A paused row together with no row in progress stops the round after the new
                    // rows are inserted.
                    if (session.syncStatus == SyncStatus.Pause) {
                        isPause = true
                    }

                    if (session.syncStatus == SyncStatus.Syncing || session.syncStatus == SyncStatus.WAIT || session.syncStatus == SyncStatus.Recording) {
                        syncingSessions.add(session.remoteId)
                    }
                }
            }

            allCloud.forEach { cloud ->
                newSessions.remove(cloud.remoteId)
            }
            newSessions.forEach { sessionId ->
                w("newSessions " + sessionId)

                // Default title built from the session id.
                val estName = CommonUtil.formaTitle(sessionId) + "的录音"

                val time = CommonUtil.constructSeesionCreateTime(sessionId);
                d("change session($sessionId) status = SyncStatus.Created")
                // The new row starts in Created for sync, front and recognition status, is flagged
                // new and offline, and takes its duration from the pen's list.
                val session = Session(StickManager.getDeviceID(), sessionId, StickManager.getSn(), SessionType.Shorthand, estName, "", time, SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1, null, durationMap.get(sessionId), 0, isNew = 1, userId = App.app?.userId, markPoints = null, translateSessionId = 0, updatedAt = time, wordcount = 0, offline = 1)
                sessionDao.addNew(session)
            }

            w("newSessions:" + newSessions.size + " syncSessions:" + sessionSyncList.size)

            if (syncingSessions.size == 0 && isPause) {
                // New rows are already saved at this point; only the queue and the
                // checkSessionComplete calls are skipped.
                return@fetchFileList
            }

            val sessionIds = ArrayList<Int>()
            sessionIds.addAll(newSessions)
            sessionIds.addAll(sessionSyncList)
            sessionIds.sortByDescending { it }
            sessionCount = sessionIds.size

            // Only the newest syncing session keeps syncing, the others wait
            syncingSessions.sortByDescending { it }
            syncingSessions.forEachIndexed { index, s ->
                if(index != 0){
                    // Index 0 is the highest id, e.g. syncing [5, 9, 7] sorts to [9, 7, 5]: 9
                    // keeps syncing while 7 and 5 become WAIT.
                    sessionDao.updateSyncState(App.app?.userId, s, SyncStatus.WAIT)

                }
            }

            if (sessionIds.size > 0) {
                // After the descending sort this is the highest queued id, e.g. [12, 9, 7] gives
                // 12.
                val last = sessionIds.first()
                UserManager.getInstance().deviceRemoteId = last
            }

            // The session that was already syncing goes to the front of the queue
            if (syncingSessions.size > 0) {
                // E.g. queue [12, 9, 7] with syncing [9] becomes [9, 12, 7]; if the id is not in
                // the queue, the order stays as it is.
                if (sessionIds.remove(syncingSessions[0])) {
                    sessionIds.add(0, syncingSessions[0])
                }
            }

            val sb = StringBuilder()
            sb.append("[")
            FrontProcessManager.INSTANCE.stopTaskManager()

            sessionIds.forEach {
                // Tells checkSessionComplete whether the row was just inserted in this round.
                val isNewSession = newSessions.contains(it)
                w("SyncSessionTask syncSessions " + it + ", isNewSession = " + isNewSession)
                // The second argument is true only for the tr2 pen model.
                TeemoService.getInstance().checkSessionComplete(it, UserManager.getInstance().penModel == "tr2", isNewSession, false)
                sb.append(it).append(",")

            }
            sb.append("]")

            d("sessionSyncList.size = ${sessionIds.size}  ${sb}")


        }, cancel = {
            e("onError type:$it,${TeemoService.getInstance().getErrorMessage(it)}")
            clear()

        }, type = 0, maybe = isTr2)

    }

    /**
     * An idle pen schedules a sync 2 s later, or waits out recognition first; any other state
     * cancels pending checks and the file-list task.
     */
    private val stateListener = object : PenStateListener {
        override fun onPenStateChanged(state: Int) {
            d("onPenStateChange state=${state}")
            if (state == TeemoService.STATE_IDLE) {
                if (TeemoService.getInstance().isRecognized) {
                    d("isRecognized wait...")
                    handler?.sendEmptyMessageDelayed(CHECK_RECOGNIZED, 3000)
                } else {
                    handler?.removeMessages(CHECK_RECOGNIZED)
                    handler?.removeMessages(SYNC_SESSION)
                    handler?.sendEmptyMessageDelayed(SYNC_SESSION, 2000)
                }
            } else {
                handler?.removeMessages(CHECK_RECOGNIZED)
                handler?.removeMessages(SYNC_SESSION)
                StickManager.getInstance().removeTask("getSessions")
            }
        }
    }

    /**
     * A BLE connection reschedules the sync 2 s later; a disconnect only clears the flag the poll
     * reads.
     */
    private val listener = object : StateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            when (state) {
                State.STATE_CONNECTED -> {
                    isConnectBle = true
                    handler?.removeMessages(SYNC_SESSION)
                    handler?.sendEmptyMessageDelayed(SYNC_SESSION, 2000)
                }
                State.STATE_DISCONNECTED -> isConnectBle = false
                else -> {
                }
            }
        }
    }

    /**
     * The round's poll proceeds once this flag and a reachable pen are both true.
     */
    private val loadFromNetListener = object : LoadFromNetListener {
        override fun onLoadFinish() {
            isLoadFromNetFinish = true
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: SyncSessionTask? = null

        /**
         * Creates the shared instance on the first call and returns it afterwards.
         */
        fun getInstance(): SyncSessionTask {
            return INSTANCE ?: SyncSessionTask().also {
                INSTANCE = it
            }
        }
    }
}
