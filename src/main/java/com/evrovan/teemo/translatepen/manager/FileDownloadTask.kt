/*
 * Downloads one pen recording, either one segment or the whole session file, into a local file,
 * resuming after any bytes already on disk. The download goes over the Wi-Fi socket when it is
 * connected, otherwise over BLE. The constructor resolves the session and the target file, and
 * run() starts the transfer. The transfer then calls back into offsetHelper: onOpenFile first,
 * onData for each package, and then either onError or onStatusChanged. Only a Synchronized status
 * reaches finish(), which updates the database and may complete the whole session. Progress and
 * speed come from the counters shared between startDownload and offsetHelper.
 */
package com.evrovan.teemo.translatepen.manager

import android.content.Context
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.AsynDownFrontStrategy
import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.*
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.manager.lame.AsyncFrontManager
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.wifi.ServerSocketManager
import java.io.File
import java.util.HashMap

/**
 * The task id is derived from the token, and the session id doubles as the priority. endCallback
 * is invoked on the paths shown with a success flag and this task; on a Pause or WAIT stop it
 * still reports true.
 */
class FileDownloadTask(val service: TeemoService, val task: FileTask, private val recordType: RecordType, private val bySn: Boolean, val endCallback: (suc: Boolean, current: TeemoService.BaseTask) -> Unit, taskName: String) : TeemoService.IdentifiedTask(
        id = "download${task.token}",
        isBackground = true,
        taskName = taskName, taskType = TeemoService.TaskType.DownloadFile, priority = task.sessionId) {

    /**
     * Bytes already counted as done for the whole session. This is the length of every
     * Synchronized file task plus the bytes already in the local file, so progress runs over the
     * session rather than over this file alone.
     */
    var syncedLength: Int = 0
        private set
    /**
     * Sum of the lengths of all file tasks in the session; it is the denominator for progress and
     * the ETA.
     */
    var totalLength: Int = 0
        private set
    /**
     * Started in onOpenFile and stopped on both the error path and the end path.
     */
    private val waves = WaveWriter()

    private val retransmissionDao: RetransmissionDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!.applicationContext).retransmissionDao()
    }

    /**
     * Assigned in init, before offsetHelper is built from it.
     */
    private val file: File

    /**
     * Null when no session with this remote id exists; finish() then skips the session-completion
     * step.
     */
    private val session : Session?

    fun getSession(): Session? {
        return session
    }

    init {
        session = service.sessionDao16.getSessionByType(App.getInstance()?.userId, remoteId = task.sessionId)
        // bySn writes into the single session file, otherwise into a per-fileId segment file; both
        // use the session's record type when it is known.
        file = if (bySn) {
            TranslatePenFiles.getSessionFile(App.getInstance()?.userId, task.sessionId, sn = task.sn, recordType = session?.recordType)
        } else {
            TranslatePenFiles.getSegmentFile(App.getInstance()?.userId, task.sessionId, task.fileId, sn = task.sn, recordType = session?.recordType)
        }
    }

    fun addWaveListener(waveListener: WaveListener) {
        waves.addWaveListener(waveListener)
    }

    override fun run() {
        startDownload()
    }

    private fun startDownload() {
        for (item in service.userDao.getBySessionId(App.getInstance()?.userId, task.sessionId)) {
            if (item.syncStatus == SyncStatus.Synchronized) {
                syncedLength += item.length
            }
            totalLength += item.length
        }

        logDebug(this, "file = ${file.name} file.exists=${file.exists()} pre=$syncedLength total=$totalLength")

        val fileLength = file.length()
        val fileId: Int
        // Resume: the start offset is moved past the bytes on disk. For example, fileId 1000 with
        // a local file of 300 bytes starts at 1300, and those 300 bytes count as synced.
        if (file.exists() && fileLength > 0) {
            fileId = task.fileId + fileLength.toInt()
            syncedLength += fileLength.toInt()
            logDebug(this, "AsynDownFileOffsetRunner download ${task.sessionId} fileId:${task.fileId}, start:${fileId}")
        } else {
            fileId = task.fileId
        }
        // The end stays fixed at fileId + length whether or not the download resumes.
        val end = task.fileId + task.length
        logDebug(this, "AsynDownFileOffsetRunner download ${task.sessionId} fileId:${task.fileId}, start $fileId, end $end")

        // Only logs which kind of file is being written.
        offsetHelper.setBySn(bySn)

        if(ServerSocketManager.instance.state == SocketState.STATE_CONNECTED){
            service.wifiManager.downloadFile(task.sessionId.toLong(), fileId, end, recordType, offsetHelper)
        } else {
            // The BLE path gets both the original fileId and the resume start, while the Wi-Fi
            // path gets only the start.
            service.coreManager.downloadFileRange(task.sessionId, task.fileId, fileId, end, offsetHelper)
        }
    }

    /**
     * Runs only after a Synchronized status. It persists the file task as Synchronized before
     * checking whether the whole session is complete.
     */
    private fun finish() {
        logDebug(this, "finish sessionId=${task.sessionId}, task=$task")
        task.syncStatus = SyncStatus.Synchronized

        service.userDao.updateSyncStatusAndFrontStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.syncStatus, task.frontStatus)
        logDebug(this, "after update ${service.userDao.getFileTask(App.getInstance()?.userId, task.sessionId, task.fileId)}")

        // 当前没有同一会话的任务在执行时，才检查会话是否完成
        val current: TeemoService.IdentifiedTask? = service.getCurrentRunner()
        // The next queued runner (as AsynDownFileRunner reads it); 0 when it is no download task,
        // so any other runner allows the completion check.
        val currentSessionId = if (current is FileDownloadTask) current.task.sessionId else 0
        if ((current == null || currentSessionId != task.sessionId) && session != null) {
            if (service.checkSessionComplete(session!!.remoteId, session!!.sn)) {
                // Segment files are merged before the session is marked offline and synchronized.
                dropSession()
                service.sessionDao16.updateOffline(App.getInstance()?.userId, task.sessionId, 1)
                // With front processing the remote session is always deleted; otherwise it is
                // deleted only when autoDelFile is 1.
                if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                    session!!.syncStatus = SyncStatus.Synchronized
                    session!!.frontStatus = FrontStatus.Processed
                    service.sessionDao16.updateSyncAndFrontStatus(App.getInstance()?.userId, task.sessionId, session!!.syncStatus, session!!.frontStatus)
                    service.deleteRemoteSession(session!!.remoteId)
                } else {
                    session!!.syncStatus = SyncStatus.Synchronized
                    service.sessionDao16.updateSyncStatus(App.getInstance()?.userId, task.sessionId, session!!.syncStatus)
                    if(UserManager.getInstance().autoDelFile == 1) {
                        service.deleteRemoteSession(session!!.remoteId)
                    }
                }

                val map = HashMap<String, String>()
                // Duration goes from milliseconds to whole seconds, and a null duration becomes 0:
                // 65400 gives "65".
                map["duration"] = ((session!!.duration ?: 0) / 1000).toString()
                map["create_time"] = "${session!!.remoteId}"
                map["BLE"] = "1"
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.complete_sync_offline_record.name, Op.auto.name, map)

                //是否在Wi-Fi环境下自动转写
                val autoTransmit = UserManager.getInstance().getWifiDecode() == 1
                if (!autoTransmit || NetworkUtils.getNetworkType(App.getApplication() as Context) <= 1) {//如果没有设置Wi-Fi环境下自动转写，则走转写流程
                    RecordManager.getInstance().addUploadDecodeTask(task.sessionId)//增加识别队列
                }
                service.notifyRunners(task.sessionId)
            } else {
                // The session still has outstanding data, so it goes back to WAIT and is handed to
                // service.startRecording.
                session!!.syncStatus = SyncStatus.WAIT
                service.sessionDao16.updateSyncStatus(App.getInstance()?.userId, task.sessionId, session!!.syncStatus)
                service.startRecording(task.sessionId, false, true, session!!.recordType)
            }
        }

        // The runner is told the task succeeded only after all database updates above; pen state
        // listeners hear of the new data afterwards.
        endCallback.invoke(true, this)

        copyListAsync(service.penStateListeners) { l -> l.forEach { it.onDataReceived(task.sessionId, task.fileId) } }
    }

    /**
     * Declared below init, so its initializer runs after file is assigned; moving it above init
     * would pass an unset file to the writer.
     */
    private val offsetHelper = object : FileRecordWriter(file) {

        /** Logs which file the transfer writes: the whole session's (bySn) or one segment's. */
        fun setBySn(bySn: Boolean) = logDebug(this, "AsynDownFileOffsetRunner writes ${if (bySn) "session" else "segment"} file ${file.name}")

        // startTime, bytesDone and etaSeconds describe the current transfer and are reset on open,
        // error and end.
        private var startTime: Long = 0
        private var bytesDone: Long = 0
        private var etaSeconds: Int = 0
        private var lastTime: Long = 0

        // These track a separate speed window that is measured and restarted every 5 seconds.
        private var lastSpeedTime: Long = 0
        private var bytesSinceSpeed: Long = 0

        // Marks the file task, and the session if it is not already Syncing, as Syncing. It also
        // records the channel in SyncSettings, which onData later uses to pick where speed is
        // stored. task.sn must be non-null here.
        override fun onOpenFile(index: Int) {
            super.onOpenFile(index)

            logDebug(this, "AsynDownFileOffsetRunner helper start $index")
            task.syncStatus = SyncStatus.Syncing
            service.userDao.updateSyncStatus(App.getInstance()?.userId, task.sessionId, task.fileId, task.syncStatus)
            if (session != null && session!!.syncStatus != SyncStatus.Syncing) {
                session!!.syncStatus = SyncStatus.Syncing
                service.sessionDao16.updateSyncStatus(App.getInstance()?.userId, session!!.remoteId, session!!.syncStatus)
            }

            val wifi = ServerSocketManager.instance.state == SocketState.STATE_CONNECTED

            logDebug(this, "AsynDownFileOffsetRunner sync type save: ${if (wifi) "wifi" else "ble"}")
            if (wifi) {
                SyncSettings.obtainInstance().syncType = SyncSettings.syncTypeAlt
            } else {
                SyncSettings.obtainInstance().syncType = SyncSettings.defaultSyncType
            }

            if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                // Despite the name, this holds the pen's channel type, which is turned into a
                // channel count for front processing.
                val baudRate = PenConfigFactory.createConfig(task.sn!!).channelType
                val lameMode = LameManager.INSTANCE
                AsyncFrontManager.INSTANCE.start(task.sessionId, task.fileId, ChannelType.getChannelCount(baudRate), lameMode, null, waves)
            }
            val intervalMs = PenModelHelper.multiplyByChannelCount(index, task.sn!!) / 1000
            waves.start(task.sessionId, task.fileId, intervalMs, task.sn!!, bySn)

            // The counters are reset here, so resuming does not mix in timings from an earlier
            // transfer.
            startTime = System.currentTimeMillis()
            bytesDone = 0
            etaSeconds = 0
            for(l in service.downloadListeners){
                l.onStart(task.sessionId, task.fileId)
            }
            lastTime = startTime
            lastSpeedTime = System.currentTimeMillis()
            bytesSinceSpeed = 0
        }

        // On failure the file task row is deleted and the task reports false. The bytes already
        // written stay on disk, so a later task for the same file resumes after them.
        override fun onError(errorCode: Int) {
            super.onError(errorCode)
            startTime = 0
            bytesDone = 0
            etaSeconds = 0
            lastTime = 0

            if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                AsyncFrontManager.INSTANCE.stop()
            }
            for(l in service.downloadListeners){
                l.onEnd(task.sessionId, task.fileId)
            }
            waves.stop()

            //如果中断或者错误，就删除任务
            service.userDao.deleteFileTask(task)
            endCallback(false, this@FileDownloadTask)
        }

        override fun onData(packageIdx: Int, buffer: ByteArray?, curPos: Int) {
            super.onData(packageIdx, buffer, curPos)
            // Clamped to at least 1 ms, so the speed division never divides by zero.
            val deltaTimeMs = run {
                var t = System.currentTimeMillis() - startTime
                if (t == 0L) t = 1
                t
            }

            // curPos is added as the byte count of this package.
            bytesDone += curPos
            bytesSinceSpeed += curPos
            val speed = (bytesDone * 1000 / deltaTimeMs).toInt()
            val current = System.currentTimeMillis()
            // Once more than 5 s have passed, the window's average speed is stored as the BLE or
            // Wi-Fi speed, following the sync type set in onOpenFile.
            if (current - lastSpeedTime > 5 * 1000) {
                val curSpeed : Float = bytesSinceSpeed * 1000f / (current - lastSpeedTime)
                if (SyncSettings.obtainInstance().isDefaultSyncType) {
                    SyncSettings.obtainInstance().bleSpeed = curSpeed.toInt()
                } else {
                    SyncSettings.obtainInstance().wifiSpeed = curSpeed.toInt()
                }
                lastSpeedTime = current
                bytesSinceSpeed = 0
            }
            if (speed > 0) {
                // ETA = remaining bytes / average speed. With total 100000, synced 20000 and 30000
                // bytes done in 10 s, the speed is 3000 B/s and the ETA is 16 s.
                etaSeconds = ((totalLength - syncedLength - bytesDone) / speed).toInt()
            }
            lastTime = startTime + deltaTimeMs
            // Same example: (30000 + 20000) / 100000 * 100 = 50 %.
            val progress = (bytesDone + syncedLength) * 1.0 / totalLength * 100

            for(l in service.downloadListeners){
                l.onProgress(progress.toInt(), etaSeconds, task.sessionId, task.fileId)
            }
        }

        // Any end of transfer stops front processing and the waves and notifies onEnd before the
        // status is examined.
        override fun onStatusChanged(sync: SyncStatus, index: Int) {
            startTime = 0
            lastTime = 0
            bytesDone = 0
            etaSeconds = 0

            super.onStatusChanged(sync, index)
            logDebug(this, "AsynDownFileOffsetRunner helper onEnd $index")
            if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                AsyncFrontManager.INSTANCE.stop()
            }

            for(l in service.downloadListeners){
                l.onEnd(task.sessionId, task.fileId)
            }

            waves.finishSession(task.sessionId)
            waves.stop()

            // Pause and WAIT are stored on the session and reported as success without finish(),
            // so the file task is not marked done.
            if (sync == SyncStatus.Pause || sync == SyncStatus.WAIT) {
                session?.syncStatus = sync
                service.sessionDao16.updateSyncStatus(App.getInstance()?.userId, task.sessionId, sync)
                endCallback(true, this@FileDownloadTask)
                return
            }

            if (sync == SyncStatus.Synchronized) {
                for(l in service.syncListeners){
                    l.onFileComplete(task.sessionId, task.fileId)
                }
            } else {
                // Any other status reports failure but, unlike onError, keeps the file task row.
                endCallback(false, this@FileDownloadTask)
                return
            }

            // Only Synchronized goes through finish() and marks the task done.
            finish()
        }
    }

    /**
     * A bySn download already writes the single session file, so there are no segment files to
     * merge. It is called only from finish() once session is known to be non-null.
     */
    private fun dropSession() {
        if (bySn) return
        service.mergeSessionFiles(session!!)
    }
}
