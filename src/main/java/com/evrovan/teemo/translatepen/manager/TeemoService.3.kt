package com.evrovan.teemo.translatepen.manager

import android.content.Context
import android.content.pm.PackageManager
import com.evrovan.speech.longasr.util.CommonSharedPreference
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.RealtimeFinishDeleteStrategy
import com.evrovan.teemo.bluetooth.penconfig.SessionDeleteStrategy
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.wifi.ConnectionManager
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Timer

class TeemoService {

    companion object{
        private val PEN_STATE_READY = 0
        private var STATE_ONE = 0
    }

    lateinit var context: Context

    private var penState = 0

    private var timer: Timer? = null

    fun setDeviceMode(mode: Int): Boolean {
        // Setting the current mode again changes nothing and returns false. Any other mode is
        // stored before the switch, so even an unhandled mode updates progress and returns false.
        if(StickManager.instance.progress == mode) {
            return false
        }
        StickManager.instance.progress = mode
        return when (mode) {
            4099 -> {
                // Mode 4099 starts only from the ready pen state. Recording starts in the
                // background, so true comes back before recording begins.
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

    private val listeners = ArrayList<TeemoService.StateListener>()

    interface TaskCallback {
        fun onResult(result: TaskResult)
    }

    interface StateListener {
        fun onStateChanged(state: Boolean)
    }

    private val downloadRunners = ArrayList<StickCallback>()

    fun addPenListener(listener: StickCallback) {
        if (!downloadRunners.contains(listener)) {
            downloadRunners.add(listener)
        }
    }

    fun removePenListener(listener: StickCallback) {
        downloadRunners.remove(listener)
    }

    private val deviceListeners = ArrayList<RecordingListener>()

    fun addSyncListener(listener: RecordingListener) {
        if(!deviceListeners.contains(listener)) {
            deviceListeners.add(listener)
        }
    }

    fun removeSyncListener(listener: RecordingListener) {
        deviceListeners.remove(listener)
    }

    private val callbacks = ArrayList<ProgressListener>()
    fun addPenStateListener(listener: ProgressListener) {
        if(!callbacks.contains(listener)) {
            // A listener is added once and gets the current pen state right away, without waiting
            // for the next change.
            callbacks.add(listener)
            listener.onProgress(penState)
        }
    }

    private fun notifyPenState() {
        logDebug("notifyPenState $penState")
        callbacks.forEach {
            it.onProgress(penState)
        }
    }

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
            }, {msg ->
                logDebug("fetchToken msg:${msg}")
                // Each failure reruns the whole fetch, including the metadata read, while
                // retryCount stays below 3.
                retryCount += 1
                if (retryCount < 3) {
                    fetchRmtToken()
                }
            })
        }
    }

    private var autoStart = false
    private var connectionState: StickManager? = null

    fun mergeSessionFiles(session: Session){
        val file = TranslatePenFiles.sessionFile(session.userId, session.remoteId, session.sn, session.recordType)
        // The merged file is recreated so parts are never appended to an earlier merge.
        if(file.exists()){
            file.delete()
        }
        file.createNewFile()
        val outputChannel = FileOutputStream(file).channel
        val sessionTasks = taskDao.getFileTasks(session.userId, session.remoteId)
        // Parts are joined in the order getFileTasks returns them. A task whose part file is
        // missing adds nothing.
        for(task in sessionTasks){
            val part = TranslatePenFiles.taskFile(App.instance?.userId, task.sessionId, task.fileId, task.sn, session.recordType)
            if(part.exists()){
                val inputChannel = FileInputStream(part).channel
                inputChannel.transferTo(0, inputChannel.size(), outputChannel)
                inputChannel.close()
            }
        }
        outputChannel.close()
    }

    abstract class BaseTask(val taskType: TaskType, private val priority: Int, val name: String, var finished: Boolean = false) : Runnable

    abstract class IdentifiedTask(val id: String, val isBackground: Boolean, taskName: String, taskType: TaskType, priority: Int) : BaseTask(taskType, priority, taskName) {
        override fun toString(): String {
            return super.toString() + " == " + id
        }
    }

    class CommandRunner(nameId: String, private var doAction: (BaseTask) -> Unit, isBackground: Boolean, taskType: TaskType, priority: Int) : IdentifiedTask(nameId, isBackground, nameId, taskType, priority){
        override fun run() {
            logWarn("========= CommandRunner--> start id:$id")
            doAction(this)
        }
    }

    fun startDownload(displayId: Int, manual: Boolean){
        ThreadUtil.runInBackground{
            logDebug("startDownload:$displayId")
            val wifiConnected = ConnectionManager.getInstance().connectState == SocketState.STATE_CONNECTED
            val manualSessionList = arrayListOf<SessionMeta>()
            val sessionSyncList = arrayListOf<SessionMeta>()
            //如果指定打开了会话
            val focusSession = sessionDao.getSessionByType(App.instance?.userId, displayId)
            if(focusSession != null){
                // An already synchronized focused session keeps its status but is still queued.
                if(focusSession.syncStatus != SyncStatus.Synchronized){
                    sessionDao.updateSyncStatus(App.instance?.userId, displayId, SyncStatus.Syncing)
                }
                manualSessionList.add(SessionMeta(focusSession.remoteId, focusSession.duration ?: 0, focusSession.recordType))
            }
            val waitSession = sessionDao.findSessionByOrder(App.instance?.userId, StickManager.instance.deviceInfo.deviceId)
            logDebug("startDownload waitSession:$waitSession")
            if(waitSession != null) {
                manualSessionList.add(SessionMeta(waitSession.remoteId, waitSession.duration ?: 0, waitSession.recordType))
            }
            // An automatic call with no focused or waiting session has nothing to start.
            if(manualSessionList.isEmpty() && !manual){
                return@runInBackground
            }
            // The full session list is read only for a manual call or when a waiting session
            // exists.
            val focusSessions = if (manual || waitSession != null) sessionDao.getSessionsByOrder(App.instance?.userId, BlueManager.instance.deviceName) else null
            if (focusSessions != null) {
                for (session in focusSessions) {
                    // Only sessions from the connected stick count, or from the Wi-Fi device while
                    // its socket is connected.
                    if (session.deviceId == StickManager.instance.deviceInfo.deviceId || (wifiConnected && session.deviceId == BlueManager.instance.wifiDeviceId)) {
                        if (session.syncStatus == SyncStatus.Delete) {
                            sessionDao.deleteSessionsByType(App.instance?.userId, session.remoteId)
                        }
                        // Sessions already in the manual list are skipped here, so they are not
                        // started twice.
                        val manualSession = manualSessionList.firstOrNull {
                            session.remoteId == it.sessionId
                        }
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
                        if (session.syncStatus == SyncStatus.Recording) {
                            sessionSyncList.add(item)
                            // In the automatic round (displayId 0), a session still recording on
                            // the device ends the whole pass before anything is started, including
                            // the focused and waiting sessions.
                            if (displayId == 0) {
                                return@runInBackground
                            }
                        }
                        if (session.syncStatus == SyncStatus.Pause) {
                            sessionSyncList.add(item)
                        }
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
            // Pause is reset to Created only after the first pass has collected it, so a paused
            // session is still queued this round.
            if (focusSessions != null) {
                for (session in focusSessions) {
                    if (session.deviceId == StickManager.instance.deviceInfo.deviceId || (wifiConnected && session.deviceId == BlueManager.instance.wifiDeviceId)) {
                        if (session.syncStatus == SyncStatus.Pause) {
                            sessionDao.updateSyncStatus(session.userId, session.remoteId, SyncStatus.Created)
                        }
                    }
                }
            }
            if(sessionSyncList.size > 1){
                // Sorts by sessionId from high to low, so ids 5, 9, 7 are started as 9, 7, 5.
                sessionSyncList.sortWith(Comparator { first, second -> second.sessionId - first.sessionId })
            }
            // The focused and waiting sessions go in front of the sorted list, so they are always
            // started first.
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

    fun checkSyncingSession() {
        ThreadUtil.runInBackground{
            val userId = App.instance?.userId!!
            val syncing = sessionDao.getAutoGenerateSessions(userId).find { session ->
                session.syncStatus == SyncStatus.Syncing
            }
            if(syncing != null) {
                removeAllRunners()
                coreManager.syncSession(syncing.remoteId) { }
                UserManager.getInstance().updateFirmwareSessionId = syncing.remoteId
            }
        }
    }


    private fun finalizeSession(session: Session, isFileComplete: Boolean = false) {
        logDebug("isFileComplete = $isFileComplete")
        logWarn("session:$session")
        // Only a session still in Recording is finalized. Both branches change its status, so a
        // repeated call with the same object returns early.
        if(!UserManager.getInstance().isConnected){
            return
        }
        if(session.syncStatus != SyncStatus.Recording){
            return
        }
        // tr2 pens and Music recordings always take the incomplete path. Other sessions depend on
        // checkSessionComplete.
        val isPartType = if(PenConfigFactory.createConfig(session.sn).model != "tr2"){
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
            // Finished files are cleared when the pen config deletes after realtime transfer, or
            // when autoDel is 1.
            if ((strategy == RealtimeFinishDeleteStrategy.RFDS_DELETE) || UserManager.getInstance().autoDel == 1) {
                clearFinishedSession(session.remoteId)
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
            downloadRunners.copyListAsync {
                it.onRemoteId(session.remoteId)
            }
        } else {
            // This device's session returned by findSessionByDevice is paused before this one
            // moves to WAIT. Passing this remoteId to startDownload then queues it first.
            val order = sessionDao.findSessionByDevice(App.instance?.userId, session.deviceId)
            if(order != null){
                sessionDao.updateSyncStatus(App.instance?.userId, order.remoteId, SyncStatus.Pause)
            }
            session.duration = sumFileDurations(session.remoteId)
            session.recognizeStatus = RecognizeStatus.Created
            session.frontStatus = FrontStatus.Processed
            session.syncStatus = SyncStatus.WAIT
            session.checkComplete = 1
            sessionDao.updateSessionCountValue(App.instance?.userId, session.remoteId, 1)
            sessionDao.updateSessionFlag(App.instance?.userId, session.remoteId, 1)
            sessionDao.updateSyncAndRecognizeStatus(App.instance?.userId, session.remoteId, session.syncStatus, session.recognizeStatus)
            startDownload(session.remoteId, false)
            // The sync count grows only while a count is already running. Zero stays zero.
            if(SyncSessionTask.getInstance().sessionCount > 0){
                SyncSessionTask.getInstance().sessionCount += 1
                logDebug("SyncTip -> syncTotal = ${SyncSessionTask.getInstance().sessionCount}")
            }
        }
        APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.sync_realtime_record.name, Op.auto.name, HashMap<String, String>().apply {
            // Duration in milliseconds becomes whole seconds, e.g. 65432 gives "65".
            put("duration", (session.duration ?: 0).div(1000).toString())
            put("create_time", session.remoteId.toString())
        })
    }

}
