/*
 * Downloads one audio file of a pen session and keeps the database, the waveform listeners and
 * progress listeners in step with the transfer. run() calls startDownload, which totals the
 * session's file durations, works out the resume index from the bytes already on disk and hands
 * the anonymous FileRecordWriter to either the Wi‑Fi manager or the core manager. The transfer
 * then drives that writer through onOpenFile, repeated onData calls and finally onStatusChanged or
 * onError. Those callbacks update sync status, feed the wave writer and, when the front strategy
 * is enabled, the async front manager, report speed and progress, and finish through endTask. A
 * normal end runs completeDownload, which marks the file synchronized and finalizes the whole
 * session once it is complete.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.AsynDownFrontStrategy
import com.evrovan.teemo.bluetooth.penconfig.AsynDownIndexStrategy
import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.lame.AsyncFrontManager
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ShortByteConverter
import com.evrovan.teemo.wifi.ServerSocketManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * endTask is called with complete=false from onError and with complete=true after a pause, a wait
 * or a finished download.
 */
class FileDownloadTask2(val service: TeemoService, val task: FileTask, private val recordType: RecordType,
                        private val local: Boolean, val endTask: (complete: Boolean, runner: TeemoService.BaseTask) -> Unit, taskName: String)
    : TeemoService.IdentifiedTask("download" + task.token, true, taskName, TeemoService.TaskType.DownloadFile, task.sessionId) {
    /**
     * Started in onOpenFile and stopped in onError or onStatusChanged, so listeners added below
     * only get data while a transfer is open.
     */
    private val waveDispatcher = WaveWriter()
    private val retransmissionDao by lazy { App.application!!.applicationContext.let { MyDatabase.getDatabase(it).retransmissionDao() } }

    fun addWaveListener(waveListener: WaveListener) {
        waveDispatcher.addWaveListener(waveListener)
    }

    fun removeWaveListener(waveListener: WaveListener) {
        waveDispatcher.removeWaveListener(waveListener)
    }

    override fun run() {
        startDownload()
    }

    /**
     * Sum of the durations of this session's file tasks already Synchronized, filled once by
     * startDownload and read by onData to place this file's progress inside the whole session.
     */
    var preDuration = 0
        private set
    /**
     * Sum of the durations of every file task in the session, this one included, and the
     * denominator of the progress percentage.
     */
    var totalDuration = 0
        private set

    /**
     * Read once at construction; every later use guards for null or runs inside a null check.
     */
    val session: Session? = service.sessionDao16.getSessionByType(App.instance?.userId, task.sessionId)

    /**
     * A local download uses a path without the fileId; a remote one adds the fileId, so each
     * remote file of a session gets its own file.
     */
    private val file: File = if (local)
        TranslatePenFiles.sessionFile(App.instance?.userId, task.sessionId, task.sn)
    else
        TranslatePenFiles.sessionFile(App.instance?.userId, task.sessionId, task.fileId, task.sn)
    /**
     * Callback target handed to the transport; its private counters hold the speed measurement for
     * the current transfer.
     */
    private val downloadHelper = object : FileRecordWriter(file) {
        private var byteCount: Long = 0
        override fun onOpenFile(posIndex: Int) {
            super.onOpenFile(posIndex)
            logDebug(this, "AsynDownFileRunner helper start $posIndex")
            // The file task is marked Syncing on every open, but the session row is only written
            // when it is not already Syncing.
            task.syncStatus = SyncStatus.Syncing
            service.userDao.updateSyncStatus(App.instance?.userId, task.sessionId, task.fileId, task.syncStatus)
            if (session != null && session.syncStatus != SyncStatus.Syncing) {
                session.syncStatus = SyncStatus.Syncing
                service.sessionDao16.updateSyncStatus(App.instance?.userId, session.remoteId, session.syncStatus)
            }
            // The strategy comes from the default config, while the channel count comes from the
            // config for this pen's serial number.
            if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                val channelType = PenConfigFactory.createConfig(task.sn!!).channelType
                AsyncFrontManager.INSTANCE.start(task.sessionId, task.fileId, ChannelType.getChannelCount(channelType),
                        LameManager.INSTANCE, null, waveDispatcher)
            }
            //时间要乘以通道数
            val duration = PenModelHelper.multiplyByChannelCount(posIndex, task.sn!!) / 1000
            // recording must be set before the transfer starts, because it is passed on here;
            // startDownload assigns it just before calling the transport.
            waveDispatcher.start(task.sessionId, task.fileId, duration, task.sn!!, recording)
            // Both timestamps start from the open, so the average speed in onData covers only this
            // transfer.
            lastTime = System.currentTimeMillis()
            startTime = lastTime
            byteCount = 0
            remainingTime = 0
            service.downloadListeners.forEach {
                it.onStart(task.sessionId, task.fileId)
            }
        }

        // Resets the counters, stops the front and wave output, reports onEnd, then deletes the
        // file task row and ends the task as not complete.
        override fun onError(errorCode: Int) {
            super.onError(errorCode)
            startTime = 0
            lastTime = 0
            byteCount = 0
            remainingTime = 0

            if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                AsyncFrontManager.INSTANCE.stop()
            }
            waveDispatcher.stop()
            service.downloadListeners.forEach {
                it.onEnd(task.sessionId, task.fileId)
            }

            service.userDao.deleteFileTask(task)
            endTask(false, this@FileDownloadTask2)
        }

        private var startTime: Long = 0
        private var lastTime: Long = 0
        private var remainingTime = 0

        // Each block adds its byte count; the speed is an overall average, bytesSoFar * 1000 /
        // msSinceOpen, for example 32000 bytes after 2000 ms gives 16000.
        override fun onData(posIndex: Int, buffer: ByteArray?, count: Int) {
            super.onData(posIndex, buffer, count)
            if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                var data: ByteArray? = null
                // When the front strategy is on, the buffer is decoded by the JNI wrapper picked
                // for this pen model, converted to shorts and fed with its block index; a null
                // buffer or a null decode result feeds nothing.
                buffer?.let { data = AvcJniWapper.getWrapper(PenModelHelper.getJniWrapperType(task.sn)).decode(it) }
                val wav = data
                if (wav != null) {
                    val result = ShortByteConverter.shortsFromBytes(wav)
                    AsyncFrontManager.INSTANCE.feedAudio(posIndex, result)
                }

                val currentTime = System.currentTimeMillis()
                byteCount += count
                var timeUsed = currentTime - startTime
                // Clamped to 1 so a block arriving in the same millisecond as the open does not
                // divide by zero.
                if (timeUsed == 0L) timeUsed = 1
                val averageSpeed = (byteCount * 1000 / timeUsed).toInt()
                logInfo(this, "speed save: $averageSpeed",  "onBuffer")
                // The speed is saved under the BLE or the Wi‑Fi field depending on the current
                // sync type.
                if (SyncSettings.obtainInstance().isDefaultSyncType) {
                    SyncSettings.obtainInstance().bleSpeed = averageSpeed
                } else {
                    SyncSettings.obtainInstance().wifiSpeed = averageSpeed
                }

                // Durations are brought into block-index units so they can be added to posIndex;
                // e.g. total 200, pre 50, posIndex 30 gives 80 * 100 / 200 = 40 percent in integer
                // maths.
                val total = PenModelHelper.divideByChannelCount(totalDuration, task.sn)
                val pre = PenModelHelper.divideByChannelCount(preDuration, task.sn)

                // With a zero speed, remainingTime keeps its previous value.
                if (averageSpeed > 0) {
                    remainingTime = (total - (pre + posIndex)) * PenModelHelper.getBlockSize(task.sn) / averageSpeed
                }
                service.downloadListeners.forEach {
                    it.onProgress(((pre + posIndex) * 100 / total), remainingTime, task.sessionId, task.fileId)
                }
            } else {
                val currentTime = System.currentTimeMillis()
                var timeUsed = currentTime - startTime
                if (timeUsed == 0L) timeUsed = 1
                byteCount += count
                val averageSpeed = (byteCount * 1000 / timeUsed).toInt()
                logInfo(this, "speed save: $averageSpeed", "onBuffer")
                if (SyncSettings.obtainInstance().isDefaultSyncType) {
                    SyncSettings.obtainInstance().bleSpeed = averageSpeed
                } else {
                    SyncSettings.obtainInstance().wifiSpeed = averageSpeed
                }

                val total = PenModelHelper.divideByChannelCount(totalDuration, task.sn)
                val pre = PenModelHelper.divideByChannelCount(preDuration, task.sn)
                // In this branch posIndex counts from the file's own start, so the fileId is
                // subtracted; fileId 1 is treated as offset 0. Example: fileId 101, pre 0,
                // posIndex 150, total 200 gives (150 - 101) * 100 / 200 = 24 percent.
                val fileId = if (task.fileId != 1) task.fileId else 0
                if (averageSpeed > 0) {
                    remainingTime = (total - (pre + posIndex - fileId)) * PenModelHelper.getBlockSize(task.sn) / averageSpeed
                }
                lastTime = timeUsed + startTime
                logDebugIf(this, "slj", "download speed:$averageSpeed", false)
                service.downloadListeners.forEach {
                    it.onProgress((pre + posIndex - fileId) * 100 / total, remainingTime, task.sessionId, task.fileId)
                }
            }
        }

        // Pause and WAIT write the status to the session and end the task as complete without
        // finalizing it; any other status goes on to completeDownload.
        override fun onStatusChanged(status: SyncStatus, posIndex: Int) {
            startTime = 0
            lastTime = 0
            byteCount = 0
            remainingTime = 0
            super.onStatusChanged(status, posIndex)
            logDebug(this, "AsynDownFileRunner helper onEnd $posIndex")
            if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                AsyncFrontManager.INSTANCE.stop()
            }
            service.downloadListeners.forEach {
                it.onEnd(task.sessionId, task.fileId)
            }
            // advance is called before stop so the wave writer moves past this session before it
            // is shut down.
            waveDispatcher.advance(task.sessionId)
            waveDispatcher.stop()
            if (status == SyncStatus.Pause || status == SyncStatus.WAIT) {
                session?.syncStatus = status
                service.sessionDao16.updateSyncStatus(App.instance?.userId, task.sessionId, status)
                endTask(true, this@FileDownloadTask2)
                return
            }
            completeDownload()
        }
    }

    /**
     * 开始下载并接收音频文件
     */
    private fun startDownload() {
        // Both totals are accumulated onto the fields, so this runs once per task; it counts every
        // file task of the session, including this one.
        service.userDao.findFileTasksByDeviceIdAndRemoteId(App.instance?.userId, task.sessionId).forEach {
            if (it.syncStatus == SyncStatus.Synchronized) {
                preDuration += it.duration
            }
            totalDuration += it.duration
        }
        logDebug(this, "file = ${file.name} file.exists=${file.exists()} pre=$preDuration total=$totalDuration")
        // Here indices are absolute, counted from the fileId. An existing partial file is first
        // trimmed, then start skips the blocks already saved, e.g. fileId 1 with 3 blocks on disk
        // resumes at 4. end is inclusive: fileId + units - 1, so 100 units from fileId 1 end at
        // 100.
        if (PenConfigFactory.createConfig().asynDownIndexStrategy == AsynDownIndexStrategy.ADIS_WITH_END) {
            var start = task.fileId
            if (file.exists() && file.length() > 0) {
                // Trimming before measuring drops a partial trailing frame, so that data is
                // fetched again rather than counted as saved.
                trimToFrameBoundary(file)
                start = task.fileId + PenModelHelper.divideByBlockSize(file.length(), task.sn)
                logDebug(this, "AsynDownFileRunner download ${task.sessionId} fileId:${task.fileId}, start:${start}")
            }
            val end = task.fileId + PenModelHelper.divideByChannelCount(task.duration, task.sn) - 1
            logDebug(this, "AsynDownFileRunner download ${task.sessionId} fileId:${task.fileId}, start $start, end $end")
            downloadHelper.recording = local
            // A connected Wi‑Fi socket takes the transfer, with the session id as a Long and the
            // record type; otherwise the core manager gets the same range.
            if (ServerSocketManager.instance.state == SocketState.STATE_CONNECTED)
                service.wifiManager.downloadFile(task.sessionId.toLong(), start, end, recordType, downloadHelper)
            else
                service.coreManager.downloadFileRange(task.sessionId, task.fileId, start, end, downloadHelper)
        } else {
            // Here indices start at 1 for every file: a missing file starts at 1, an existing one
            // after its saved blocks, and end is passed as 0.
            var start: Int
            start = if (!file.exists()) {
                1
            } else {
                1 + PenModelHelper.divideByBlockSize(file.length(), task.sn)
            }
            logDebug(this, "AsynDownFileRunner download start $start")
            downloadHelper.recording = local
            service.coreManager.downloadFileRange(task.sessionId, task.fileId, start, 0, downloadHelper)
        }

    }

    // Cuts the file down to a whole number of 160-byte frames
    private fun trimToFrameBoundary(file: File) {
        // A file that already ends on a frame boundary is left untouched.
        if (file.length() % 160L == 0L) {
            return
        }
        val temp = TranslatePenFiles.sessionFile(App.instance?.userId, task.sessionId, 0, task.sn)
        temp.createNewFile()
        val fileOutputStream = FileOutputStream(temp)
        val foc = fileOutputStream.channel
        val fileInputStream = FileInputStream(file)
        val fic = fileInputStream.channel
        // Only the aligned prefix is copied, e.g. 1000 bytes keeps 1000 - 1000 % 160 = 960; the
        // copy then replaces the original by rename.
        fic.transferTo(0, file.length() - file.length() % 160L, foc)
        fic.close()
        foc.close()
        temp.renameTo(file)
    }

    /**
     * 完成下载
     */
    private fun completeDownload() {
        logDebug(this, "finish sessionId=${task.sessionId}, task=$task")

        // The front status is written together with the sync status, so both columns change in one
        // update.
        task.syncStatus = SyncStatus.Synchronized
        service.userDao.updateSyncAndFrontStatus(App.instance?.userId, task.sessionId, task.fileId, task.syncStatus, task.frontStatus)
        logDebug(this, "after update ${service.userDao.findFileTask(App.instance?.userId, task.sessionId, task.fileId)}")

        // Only another FileDownloadTask2 counts; any other runner type gives 0, which never equals
        // a real session id.
        val currentRunner = service.getCurrentRunner()
        val sessionId = if (currentRunner is FileDownloadTask2) currentRunner.task.sessionId else 0

        // The session is finalized only when no other download of this same session is next in the
        // queue (the running task is no longer in it).
        if ((currentRunner == null || sessionId != task.sessionId) && session != null) {
            // session comes from construction and is non-null here.
            if (service.checkSessionComplete(session!!.remoteId, session.sn)) {
                // Files are merged into the session before it is marked offline and synchronized.
                removeSession()
                service.sessionDao16.updateOffline(App.instance?.userId, task.sessionId, 1)
                // With the front strategy the session is marked Processed and the remote copy is
                // always deleted; otherwise it is deleted only when autoDel is 1.
                if (PenConfigFactory.createConfig().asynDownFrontStrategy == AsynDownFrontStrategy.ADFS_WITH_FRONT) {
                    session.syncStatus = SyncStatus.Synchronized
                    session.frontStatus = FrontStatus.Processed
                    service.sessionDao16.updateSyncAndFrontStatus(App.instance?.userId, task.sessionId, session.syncStatus, session.frontStatus)
                    service.deleteRemoteSession(session.remoteId)
                } else {
                    session.syncStatus = SyncStatus.Synchronized
                    service.sessionDao16.updateSyncStatus(App.instance?.userId, task.sessionId, session.syncStatus)
                    if (UserManager.getInstance().autoDel == 1) {
                        service.deleteRemoteSession(session.remoteId)
                    }
                }
                //log
                val map = HashMap<String, String>()
                // The session duration is sent in seconds, 0 when it is null; remoteId is sent as
                // the creation time.
                map.put("duration", "${(session.duration?:0)/1000}")
                map.put("create_time", "${session.remoteId}")
                map.put("BLE", "1")
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.complete_sync_offline_record.name, Op.auto.name, map)

                // The upload-and-decode task is queued unless wifiDecode is 1 and the network type
                // is above 1.
                if (UserManager.getInstance().wifiDecode != 1 || NetworkUtils.getNetworkType(App.application) <= 1)
                    RecordManager.instance.addUploadDecodeTask(task.sessionId)
                service.notifyRunners(task.sessionId)
            } else {
                // An incomplete session waits, and startRecording is called for it so the
                // remaining files can follow.
                session.syncStatus = SyncStatus.WAIT
                service.sessionDao16.updateSyncStatus(App.instance?.userId, task.sessionId, session.syncStatus)
                service.startRecording(task.sessionId, false, true, session.recordType)
            }
        }

        // The task ends first; the pen-state listeners are then notified on a copy of their list.
        endTask(true, this)
        copyListAsync(service.penStateListeners) {
            it.forEach { it.onDataReceived(task.sessionId, task.fileId) }
        }
    }

    /**
     * A local download has nothing to merge; a remote one merges the session's files into one.
     */
    private fun removeSession() {
        if (local) return
        service.mergeSessionFiles(session!!)
    }
}
