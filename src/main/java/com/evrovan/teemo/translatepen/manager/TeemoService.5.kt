package com.evrovan.teemo.translatepen.manager

import android.content.Context
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.teemo.bluetooth.penconfig.CheckCompleteStrategy
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.otg.OtgManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.SegmentListener
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.manager.audio.AudioFileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.wifi.ServerSocketManager
import com.evrovan.teemo.wifi.WifiStickManager
import java.io.File
import java.util.Timer
import java.util.TimerTask

class TeemoService {
    lateinit var context: Context

    lateinit var realtimeCore: RealtimeCore

    lateinit var simultaneousCore: SessionManager

    private var connectionState: StickConnection

    private var wifiManager: WifiStickManager

    val recordStatus: android.arch.lifecycle.k<Int>

    val recordDuration: android.arch.lifecycle.k<Long>

    abstract class IdentifiedTask(
        val id: String,
        val isBackground: Boolean,
        taskName: String,
        taskType: TaskType,
        priority: Int
    ) : BaseTask(taskType, priority, taskName) {
        // id is appended so tasks can be told apart in logs.
        override fun toString(): String {
            return super.toString() + " == " + id
        }
    }

    abstract class BaseTask(val taskType: TaskType, private val priority: Int, val name: String, var completed: Boolean = false) : Runnable

    private var timer: Timer? = null
    var pageIndex = 0
    private var duration = 0 //记录录音时长

    private fun startTimer(sid: Int, d: Int) {
        // Cancel any earlier timer first, or two tasks would post interleaved durations.
        timer?.cancel()
        timer = Timer()

        var j = 0
        val start = System.currentTimeMillis()
        // Seed both values from d so the display does not show 0 before the first tick.
        recordStatus.postValue(d / 1000)
        recordDuration.postValue(d.toLong())
        logDebug(this, "startTimer ${realtimeCore.getPauseSessionId()}, $sid")
        // pageIndex is reset to 600 only when sid is not the paused session. Resuming that same
        // session keeps the countdown where it was.
        if (realtimeCore.getPauseSessionId() != sid) {
            pageIndex = 600
        }
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Elapsed time adds the earlier duration to wall-clock time since start; for
                // example, d=3000 and 1200 ms later gives 4200 ms.
                val elapsed = d + System.currentTimeMillis() - start
                recordDuration.postValue(elapsed)

                // Ticks come every 50 ms, so 20 ticks are 1000 ms. recordStatus and pageIndex
                // change once a second, while recordDuration changes on every tick.
                if (j == 20) { //1000毫秒触发一次
                    j = 0
                    val seconds = (elapsed / 1000).toInt()
                    recordStatus.postValue(seconds)
                    // pageIndex stops at -1. From 600 that takes 601 seconds. Values already below
                    // zero are left as they are.
                    if (pageIndex >= 0) {
                        pageIndex -= 1
                    }
                }
                j++
            }
        }, 0, 50)
    }

    fun stopTimer() {
        timer?.cancel()
        // duration is captured only while it is still 0, so later stops never overwrite it. It
        // holds seconds taken from recordStatus, not milliseconds.
        if (duration == 0) {
            duration = recordStatus.value?.toInt() ?: 0
        }
        logError(this, "stopTimer duration=$duration")
        recordDuration.postValue(0)
        recordStatus.postValue(0)
    }

    fun startSimultaneous(
        songId: Int,
        entry: Boolean,
        partialResult: android.arch.lifecycle.k<String>,
        result: android.arch.lifecycle.k<String>,
        foreignTextPartialResult: android.arch.lifecycle.k<String>,
        foreignTextResult: android.arch.lifecycle.k<String>
    ) {
        // The runner is paused for the whole simultaneous session. It resumes only in
        // onSessionChanged.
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

                override fun onSessionChanged(session: Session) {
                    resumeRunner()
                    // The statuses are set in memory, then persisted, before the download starts
                    // and listeners are told the session is synced.
                    session.recognizeStatus = RecognizeStatus.Recognized
                    session.frontStatus = FrontStatus.Processed
                    session.syncStatus = SyncStatus.Finish
                    logDebug(this, "update session (${session.remoteId}) syncstate = SyncStatus.Finish")
                    getSessionDao16().updateAllStatuses(App.getInstance()?.getUserId(), session.remoteId, session.syncStatus, session.frontStatus, session.recognizeStatus)

                    startDownload(session.remoteId)
                    copyListAsync(penStateListeners) { list ->
                        for (listener in list) {
                            listener.onSessionSynced(session)
                        }
                    }
                }

                override fun onRecordingUpdate(b1: Int, a1: Int, d1: Int, session: Session) {
                    logWarn(this, "")
                    progress = b1
                    setState(STATUS_B)
                    for (l in deviceListeners) {
                        l.onSession(session)
                    }
                }

                override fun onPausedChanged(finish: Boolean) {
                    logDebug(this, "onEnd.finish = $finish")
                    setState(STATUS_D)
                    for (l in deviceListeners) {
                        l.onStart()
                    }
                }

                override fun onProgress(p: Int) {
                    logDebug(this, "onError")
                    setState(STATUS_D)
                    for (l in deviceListeners) {
                        l.onStop()
                    }
                }

                override fun onStateChanged(state: Int) {
                }
            })
    }

    private var conferId: String? = null

    fun stopSimultaneous(stop: Boolean = true) {
        logDebug(this, "stopSimultaneous: $stop")
        simultaneousCore.startRecording(stop)
        // A conference id queued with setConferId is joined only after recording is stopped.
        if (conferId?.isNotBlank() == true) {
            joinConfer(conferId!!)
        }
    }

    fun setConferId(conferId: String) {
        this.conferId = conferId
    }

    fun joinConfer(conferId: String) {
        // Clearing the id first means a queued conference is joined at most once.
        this.conferId = null
        simultaneousCore.startMeetSimultaneous(conferId)
    }

    fun leaveConfer(conferId: String) {
        simultaneousCore.switchMeet(conferId)
    }

    fun deleteSessionData(remoteId: Int) {
        // The record is read before it is deleted, because its collectionId is needed to remove
        // the images.
        val record = getTaskDao().getRecord(App.getInstance()?.getUserId(), remoteId)
        if (record != null && !record.collectionId.isNullOrEmpty()) {
            getResultDao().deleteImagesByCollectionId(record.collectionId!!)
        }
        val sessionDao = getSessionDao16()
        sessionDao.deleteSessionsByType(App.getInstance()?.getUserId(), remoteId)
        getUserDao().deleteFileTasksByDeviceIdAndRemoteId(App.getInstance()?.getUserId(), remoteId)
        getTaskDao().deleteRecordBySession(App.getInstance()?.getUserId(), remoteId)
        getConfigDao().deleteSentencesBySession(App.getInstance()?.getUserId(), remoteId)
        getSyncDao().deleteRetransmissions(App.getInstance()?.getUserId(), remoteId)
        val dir = FileUtils2.getUserDir(App.getInstance()?.getUserId())
        if (dir.exists()) {
            // Every entry whose name begins with the decimal remoteId is removed. Directories are
            // deleted recursively.
            dir.listFiles().forEach {
                if (it.name.startsWith(remoteId.toString())) {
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
     * The three flags act independently. With all of them false, nothing is deleted.
     */
    fun deleteSession(session: Session, local: Boolean = false, device: Boolean = false, cloud: Boolean = false) {
        if (local) {
            deleteSessionData(session.remoteId)
        }

        if (device) {
            // With OTG connected, the record goes to OtgManager. Otherwise deleteRecord picks
            // Wi-Fi or the stick.
            if (OtgManager.getInstance().getState() == OtgManagerState.CONNECT_SUCCESS) {
                OtgManager.getInstance().addRecord(session.remoteId, session.recordType)
            } else {
                this.deleteRecord(session.remoteId)
            }
        }

        if (cloud) {
            // Only simultaneous sessions with Member storage go through CloudSyncManager. All
            // others use RecordManager, and the outcome is only logged.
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

    fun deleteRecord(sid: Int, type: RecordType = RecordType.Common) {
        logDebug(this, "ROBIN delete $sid - ${ServerSocketManager.getInstance().getState()}")
        // A connected Wi-Fi socket takes priority. The stick path is used only when it is not
        // connected.
        if (ServerSocketManager.getInstance().getState() == SocketState.STATE_CONNECTED) {
            wifiManager.recordTask(sid.toLong(), RecordType.toProtocolType(type))
        } else {
            connectionState.deleteRecordFromStick(sid) { i: Int ->
                logError(this, "onError type:$i," + getErrorMessage(i))
                // Stick errors reach every pen-state listener, tagged with sid and a readable
                // message.
                copyListAsync(penStateListeners, { l ->
                    for (listener in l) {
                        listener.onErrorReceived(sid, i, getErrorMessage(i))
                    }
                })
            }
        }
    }

    fun startFileRecognition(from: File, sessionType: Int, language: String, startTimeConfirmed: Int, sn: String, startTime: Long, waveSave: WaveWriter, listener: IDictationProcessListener) {
        val task = AudioFileTask(from)
        task.configure(context, sessionType, startTimeConfirmed, sn, listener, waveSave, startTime, language)
        task.start()
    }

    val otgListeners: ArrayList<ProgressListener2>

    fun addOtgListener(listener: ProgressListener2) {
        // The contains check keeps a listener from being registered twice, so it is never notified
        // twice.
        if (!otgListeners.contains(listener))
            otgListeners.add(listener)
    }

    fun removeOtgListener(listener: ProgressListener2) {
        otgListeners.remove(listener)
    }


    val bluetoothListeners: ArrayList<SegmentListener>

    fun addBluetoothListener(listener: SegmentListener) {
        if (!bluetoothListeners.contains(listener))
            bluetoothListeners.add(listener)
    }

    fun removeBluetoothListener(listener: SegmentListener) {
        bluetoothListeners.remove(listener)
    }

    fun startRecording(startTimeConfirmed: Int, p: Boolean, sync: Boolean, recordType: RecordType) {
        val config = PenConfigFactory.createConfig()
        // recordType is used only by CKS_C1, and p only by the getFiles branches. Unknown
        // strategies fall back to the same path as CKS_TR2.
        when (config.getCheckCompleteStrategy()) {
            CheckCompleteStrategy.CKS_C1 -> {
                syncSessionFiles(startTimeConfirmed, sync, recordType)
            }
            CheckCompleteStrategy.CKS_C1RRO -> {
                checkC2SessionComplete(startTimeConfirmed, sync)
            }
            CheckCompleteStrategy.CKS_TR2 -> {
                getFiles(startTimeConfirmed, p, sync)
            }
            CheckCompleteStrategy.CKS_C1MAX -> {
                checkSplitSessionComplete(startTimeConfirmed, sync)
            }
            else -> {
                getFiles(startTimeConfirmed, p, sync)
            }
        }
    }

    interface StateListener {
        fun onStateChanged(state: Boolean)
    }

    interface ResultCallback {
        fun onResult(outcome: Outcome)
    }

    private val listeners = arrayListOf<StateListener>()

    class CommandRunner(
        nameId: String,
        doAction: (BaseTask) -> Unit,
        background: Boolean,
        taskType: TaskType,
        priority: Int
    ) : IdentifiedTask(nameId, background, nameId, taskType, priority) {
        // nameId serves as both the id and the name. The action receives this runner, so it can
        // act on the task itself, for example by setting completed.
        private var action = doAction

        override fun run() {
            logWarn(this, "========= CommandRunner--> start id:" + id)
            action(this)

        }
    }

}
