package com.evrovan.teemo.translatepen.manager

import android.content.Context
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.compatible.c1max.C1MaxCommands
import com.evrovan.teemo.bluetooth.compatible.stick.C2Protocol
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.RealtimeTimingUnitStrategy
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.NotificationService
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.otg.OtgManager
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.wifi.ServerSocketManager
import com.evrovan.teemo.wifi.WifiStickManager

class TeemoService {
    lateinit var context: Context
    lateinit var realtimeCore: RealtimeCore
    private var realtimeRunning: Boolean = false
    private val stateListeners = ArrayList<StateListener>()
    var coreManager: StickManager = StickManager.getInstance()
    var wifiManager: WifiStickManager = WifiStickManager.getInstance()
    private val connectionStateLiveData = android.arch.lifecycle.k<Int>()
    private val durationLiveData = android.arch.lifecycle.k<Long>()
    private var savedValue: Int = 0

    fun setRecognizeLanguage(language: String) {
        realtimeCore.changeLanguage(language)
    }

    fun startRecording(type: RecordType) {
        when {
            // Any model other than C2 and C1Max always records through startRealtime. For those
            // two, a pause id of 0 means nothing is paused, so a fresh realtime recording starts.
            PenConfigFactory.createConfig().getCommands() != C2Protocol
                    && PenConfigFactory.createConfig().getCommands() != C1MaxCommands ->
                startRealtime(type)
            // c2 与 c1max：有暂停中的会话时交给 realtimeCore 录制
            realtimeCore.getPauseSessionId() == 0 -> startRealtime(type)
            else -> startCoreRecording(type)
        }
    }

    private fun startCoreRecording(type: RecordType) {
        realtimeCore.start(type)
    }

    fun startRealtime(
        type: RecordType,
        isFirstGroupCall: Boolean = false,
        neighbor: Int = 0
    ) {
        logWarn(this, """startRealtime""")
        // The runner is paused for the whole recording. onPausedChanged resumes it only after
        // setDeviceMode(0), so queued tasks do not reach the pen while it is recording.
        pauseRunner()
        realtimeRunning = true
        realtimeCore.startRealtime(
            type,
            object : RecordingCallback {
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
                    // sessionId is the value set by the last onRecordingUpdate. If that session is
                    // the paused one, it is only marked Pause and its recognize status is kept.
                    // Otherwise it is finalized using fileComplete from the last onPausedChanged.
                    if (realtimeCore.getPauseSessionId() == sessionId) {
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

                override fun onRecordingUpdate(
                    i: Int,
                    i2: Int,
                    audioDuration: Int,
                    session: Session
                ) {
                    logWarn(this, """onStart sessionId=${session.remoteId}, fileId=$i2""")
                    mStarted = true
                    sessionId = i
                    fileId = i2

                    for (listener in otgListeners) {
                        listener.onProgressRange(i, i2)
                    }
                    NotificationService.start(i)

                    // Under WS_SECOND the pen reports seconds and showNotification gets
                    // milliseconds, e.g. 12 becomes 12000. Other strategies pass the value through
                    // unchanged.
                    if (PenConfigFactory.createConfig().getTimingUnitStrategy() == RealtimeTimingUnitStrategy.WS_SECOND) {
                        showNotification(i, audioDuration * 1000)
                    } else {
                        showNotification(i, audioDuration)
                    }
                    state = STATUS_RECORDING
                    APIManager.getInstance().sendPingback(
                        Page.tr_shorthand.name,
                        Tag.start_online_shorthand.name,
                        Op.auto.name
                    )
                    // The start-of-sync pingback fires only for file id 1, so a session that goes
                    // on across several files reports it once.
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
                    sessionDao.updateSyncAndRecognizeStatus(
                        App.getInstance()?.userId,
                        i,
                        SyncStatus.Recording,
                        RecognizeStatus.Created
                    )
                }

                override fun onStateChanged(state: Int) {
                    for (listener in otgListeners) {
                        listener.onProgress(state)
                    }
                }

                override fun onPausedChanged(finish: Boolean) {
                    logDebug(
                        this,
                        """onEnd.finish = ${finish} duration=${duration}, pauseId=${realtimeCore.getPauseSessionId()}"""
                    )
                    state = STATUS_STOPPED
                    fileComplete = finish
                    logDebug(this, """isFileComplete = $fileComplete""")

                    mStarted = false
                    // Download starts only after the pen reports the file finished and the check,
                    // run with the tolerant pushSessionDb mode, accepts what is on disk.
                    if (fileComplete && checkSessionComplete(
                            sessionId,
                            StickManager.getInstance().deviceInfo.sn,
                            true
                        )
                    ) {
                        startDownload(sessionId)
                    }
                    stopTimer()
                    // The duration pingback is skipped while a session is paused, so it is sent
                    // only when the recording really ends.
                    if (realtimeCore.getPauseSessionId() == 0) {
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

                override fun onProgress(size: Int) {
                    logInfo(this, """onError""")
                    mStarted = false
                    for (listener in otgListeners) {
                        listener.onFinish(size)
                    }
                }
            }
            , isFirstGroupCall, neighbor
        )
    }

    fun setVadEnabled(enable: Boolean) {
        realtimeCore.setLameEnabled(enable)
    }

    fun fetchFileList(
        end: (ArrayList<SessionMeta>) -> Unit,
        cancel: (Int) -> Unit,
        type: Int,
        maybe: Boolean
    ) {
        // Sources are tried in a fixed order: OTG, then Wi-Fi, then BLE. Only BLE uses type and
        // maybe, and the OTG path never calls cancel.
        if (OtgManager.getInstance().getState() == OtgManagerState.CONNECT_SUCCESS) {
            logDebug(this, """from OTG""")
            val sessions = ArrayList<SessionMeta>()
            OtgManager.getInstance().querySessions(
                StickManager.getInstance().deviceInfo.id,
                StickManager.getInstance().deviceInfo.sn,
                { result ->
                    sessions.addAll(result)
                    end(sessions)
                }
            )
        } else if (ServerSocketManager.getInstance().getState() == SocketState.STATE_CONNECTED) {
            logDebug(this, "ROBIN from wifi")
            WifiStickManager.getInstance().querySessions({ result -> end(result) }, cancel)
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
        // A null or empty sn falls back to the local check. Only the c1_max model uses the offset
        // check.
        return if (sn == null || sn.isEmpty()) {
            isLocalSessionComplete(sessionId, pushSessionDb)
        } else {
            if (PenConfigFactory.createConfig(sn).getModelName() == "c1_max") {
                isOffsetSessionComplete(sessionId, pushSessionDb)
            } else {
                isLocalSessionComplete(sessionId, pushSessionDb)
            }
        }

    }

    /**
     * Here fileId is a byte offset into the session and length is a byte count, so a lone task
     * must start at offset 0.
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
            // The audio file is looked up first without a file id, then under file id 0.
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
                // In strict mode the size must match exactly. With isEnoughDb the recorded length
                // may exceed the file by at most 16000 bytes, e.g. 100000 recorded against 90000
                // on disk passes. A larger file also passes, because d is then negative.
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
                // Tasks are compared in the order the DAO returns them. A task ending at 5000
                // followed by one at 5000 passes, and one at 5200 leaves a 200-byte gap and fails.
                // Overlaps give d <= 0 and pass.
                if (i < fileTaskList.size - 1) {
                    val nextFileId = fileTaskList[i + 1].fileId
                    val offsetCurrentLength = fileTaskList[i].fileId + fileTaskList[i].length
                    val d = nextFileId - offsetCurrentLength
                    if (d > 0) {

                        return false
                    }
                }
            }
            // With several files every size must match exactly, and isEnoughDb gives no tolerance
            // here.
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
     * In this check fileId starts at 1 for a lone task, and sizes are compared in the units
     * returned by divideByChannelCount.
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
                // The file size is scaled by PenModelHelper.toDeviceModelName() so it can be
                // compared with item.duration after divideByChannelCount.
                val processFileLength =
                    (file.length() / PenModelHelper.toDeviceModelName()).toInt()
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
                    // The next task's fileId must not go past this task's fileId plus its scaled
                    // duration. Only gaps fail, and overlaps are allowed.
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
            // Here the file is looked up without a record type, and every file must match exactly
            // whatever isEnoughDb is.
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
                if ((file.length() / PenModelHelper.toDeviceModelName()).toInt()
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
     * Returns true when allDuration is greater than the sum of task durations. An empty list sums
     * to 0, so any positive allDuration gives true.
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
     * Same rule as needRebuildByDuration, but it sums the length fields instead of durations.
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
     * The id stored through setVolume is copied as the pause id. A non-zero id stops the current
     * recording, and the default 0 clears the pause.
     */
    fun switchSession(sessionId: Int = 0) {
        logWarn(
            this,
            """sessionId:${sessionId}, currentRealtimeSessionId:${coreManager.getVolume()}"""
        )
        coreManager.setVolume(sessionId)
        realtimeCore.setPauseSessionId(coreManager.getVolume())
        if (realtimeCore.getPauseSessionId() != 0) {
            realtimeCore.stopRecord()
        }
    }

    fun stopRecord() {
        logWarn(this, """stopRecord""")
        realtimeCore.pauseRecord()
        stopTimer()
        // Finalizing runs only when the pause id still equals the id held by coreManager. It
        // happens on a background thread because it reads and writes sessionDao.
        if (realtimeCore.getPauseSessionId() == coreManager.getVolume()) {
            ThreadUtil.runInBackground {
                val session =
                    sessionDao.getSessionByType(App.getInstance()?.userId, coreManager.getVolume())
                if (session != null) {
                    session.syncStatus = SyncStatus.Recording
                    sessionDao.updateSyncStatus(
                        App.getInstance()?.userId,
                        session.remoteId,
                        session.syncStatus
                    )
                    finalizeSession(session, true)
                }
                // The pause id is cleared even when no session row was found, so later recordings
                // do not treat this id as paused.
                realtimeCore.setPauseSessionId(0)
                for (listener in otgListeners) {
                    // File id 0 is passed here because no single file range ends at this point.
                    listener.onFinishRange(coreManager.getVolume(), 0)
                }
            }
        }
    }

    fun getRecordStatus(): android.arch.lifecycle.k<Int> {
        return connectionStateLiveData
    }

    fun getRecordDuration(): android.arch.lifecycle.k<Long> {
        return durationLiveData
    }

    fun setSavedValue(value: Int) {
        savedValue = value
    }

    fun getSavedValue(): Int {
        return savedValue
    }

    /**
     * 自定义任务
     */
    class CommandRunner(
        nameId: String,
        private var doAction: (BaseTask) -> Unit, background: Boolean,
        taskType: TaskType, priority: Int
    ) : IdentifiedTask(
        nameId,
        background,
        nameId, taskType, priority
    ) {
        /**
         * The task passes itself to doAction, so the action can read its id and type.
         */
        override fun run() {
            logWarn(this, """========= CommandRunner--> start id:${getId()}""")
            doAction.invoke(this)
        }
    }

    /**
     * 带有标识的任务
     */
    abstract class IdentifiedTask(
        private val id: String,
        private val background: Boolean,
        taskName: String,
        taskType: TaskType,
        priority: Int
    ) : BaseTask(taskType, priority, taskName) {
        fun getId(): String {
            return id
        }

        fun isBackground(): Boolean {
            return background
        }

        /**
         * The id is appended so that log lines can tell apart tasks with the same base
         * description.
         */
        override fun toString(): String {
            return super.toString() + " == " + id
        }
    }

    interface ResultCallback {
        fun onResult(result: Outcome)
    }

    interface StateListener {
        fun onStateChanged(started: Boolean)
    }

}
