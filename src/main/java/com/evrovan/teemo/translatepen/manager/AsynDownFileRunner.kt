/*
 * Downloads one recorded file of a session from the pen, decodes each received buffer into PCM for
 * the audio and waveform pipeline, reports progress, and then records the sync result. run calls
 * download, which marks the task and session as syncing, sums the session's file durations into
 * pre and total, picks a start index (resuming from a partial file when one exists) and passes the
 * anonymous helper to stickManager.downloadFile. The helper's onStart, onBuffer and onEnd
 * callbacks drive FrontManager or SyncAgcManager depending on isTR2, feed waveSave and notify the
 * download listeners. onEnd either parks the session on Pause or WAIT, or calls finish; finish may
 * merge every per-file avc into the complete session file.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenTransform.getDecodeType
import com.evrovan.teemo.bluetooth.PenTransform.getPackageSize
import com.evrovan.teemo.bluetooth.PenTransform.isTR2
import com.evrovan.teemo.bluetooth.PenTransform.transformDurationIndex
import com.evrovan.teemo.bluetooth.PenTransform.transformIndexDuration
import com.evrovan.teemo.bluetooth.PenTransform.transformIndexFile
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.doList
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.FileCenter.getAvc
import com.evrovan.teemo.translatepen.manager.FileCenter.getCompleteAvc
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.lame.FrontManager
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.manager.lame.SyncAgcManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.LinkedList

/**
 * The runner key is "download" plus the task token. endTask receives false only from the helper's
 * onError, and true after a pause, a wait or finish.
 */
class AsynDownFileRunner(val service: TeemoService, val task: FileTask, val single: Boolean = false, val endTask: (Boolean) -> Unit) : TeemoService.TaskRunner("download${task.token}", true) {
    /**
     * pre sums the durations of the session's already Synchronized file tasks and total sums all
     * of them; download fills both before starting, and onBuffer reads them for progress.
     */
    var pre = 0
    var total = 0
    private val waveSave = WaveSave()

    private val userId: String?
        get() = App.getApp()?.getUserId_2()

    val retransmissionDao: RetransmissionDao by lazy {
        MyDatabase.getInstance(App.getApp()!!.applicationContext).retransmissionDao()
    }
    /**
     * Read once at construction; onEnd, finish and merge dereference it with !!, so they expect
     * the session row to exist.
     */
    val session: Session? = service.sessionDao.getSessionByRId(userId, task.sessionId)

    /**
     * In single mode the download writes straight into the complete session file, which is why
     * merge skips concatenation in that mode.
     */
    val file: File = if (single) {
        getCompleteAvc(userId, task.sessionId)
    } else {
        FileCenter.getAvc(userId, task.sessionId, task.fileId)
    }

    private val helper: FileWorkerHelper = object : FileWorkerHelper(file) {
        // Throughput state for the remaining-time estimate; it is reset in onStart, onError and
        // onEnd.
        private var bufferSize = 0L
        private var lastTime: Long = 0
        private var retainTime = 0

        override fun onStart(startIndex: Int) {
            super.onStart(startIndex)
            d("AsynDownFileRunner helper start $startIndex")
            if (isTR2(task.sn)) {
                FrontManager.instance.start(task.sessionId, task.fileId, task.sn, LameManager.INSTANCE, null, waveSave)
            } else {
                SyncAgcManager.INSTANCE.start(task.sessionId, task.fileId, waveSave)
            }
            // The start index is converted with transformDurationIndex and divided by 1000 before
            // it is handed to waveSave.
            waveSave.startDuration(transformDurationIndex(startIndex, task.sn!!) / 1000, task.sn!!)
            lastTime = System.currentTimeMillis()
            bufferSize = 0
            retainTime = 0
            service.downloadListeners.forEach {
                it.onStart(task.sessionId, task.fileId)
            }
        }

        override fun onError() {
            super.onError()
            lastTime = 0
            bufferSize = 0
            retainTime = 0
            // On failure the task row is deleted rather than left as Syncing.
            service.fileTaskDao.remove(task)
            endTask(false)
        }

        override fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int) {
            super.onBuffer(dataIndex, buffer, length)
            if (isTR2(task.sn)) {
                val decodePcms = AvcJniWapper.getWrapper(getDecodeType(task.sn))?.avcDecodeToPcm(buffer)
                if (decodePcms != null) {
                    FrontManager.instance.onBuffer(dataIndex, ByteArrayUtil.toShortArray2(decodePcms))
                }

                val curTime = System.currentTimeMillis()
                bufferSize += length
                // Bytes received since onStart times 1000 over elapsed milliseconds, with the
                // elapsed time clamped to at least 1 so a buffer arriving in the same millisecond
                // cannot divide by zero; 32000 bytes over 2000 ms gives 16000.
                val bufferPerS = (bufferSize * 1000 / (curTime - lastTime).coerceAtLeast(1)).toInt()
                // These locals shadow the runner's pre and total, converted from durations into
                // package indices, which are the same units as dataIndex.
                val total = transformIndexDuration(total, task.sn)
                val pre = transformIndexDuration(pre, task.sn)
                if (bufferPerS > 0) {
                    // Remaining packages times package size over bytes per second; for total 1000,
                    // pre 200, dataIndex 300, package size 160 and 16000 per second this gives 500
                    // * 160 / 16000 = 5, with progress 500 * 100 / 1000 = 50.
                    retainTime = (total - (pre + dataIndex)) * getPackageSize(task.sn) / bufferPerS
                }
                service.downloadListeners.forEach {
                    it.onProgress(((pre + dataIndex) * 100) / total, retainTime, task.sessionId, task.fileId)
                }
            } else {
                var insertPos = 0
                val startTime = System.currentTimeMillis()
                val decodePcms = AvcJniWapper.getWrapper(getDecodeType(task.sn))?.avcDecodeToPcm(buffer)
                if (decodePcms != null) {
                    val shorts = ByteArrayUtil.toShortArray2(decodePcms)
                    // Only the first 320 decoded samples go to SyncAgcManager; arraycopy throws if
                    // the decoded frame is shorter than 320.
                    val shortFrameBuffer = ShortArray(320)
                    System.arraycopy(shorts, 0, shortFrameBuffer, 0, shortFrameBuffer.size)

                    SyncAgcManager.INSTANCE.onBuffer(shortFrameBuffer)
                }
                val curTime = System.currentTimeMillis()
                bufferSize += length
                val bufferPerS = (bufferSize * 1000 / (curTime - lastTime).coerceAtLeast(1)).toInt()
                val total = transformIndexDuration(total, task.sn)
                val pre = transformIndexDuration(pre, task.sn)
                // Non-TR2 indices start at fileId (see download), so fileId is subtracted to make
                // dataIndex relative to this file; a fileId of 1 subtracts nothing. With fileId 5
                // and dataIndex 7 the offset used is 2.
                insertPos = if (task.fileId == 1) 0 else task.fileId
                if (bufferPerS > 0) {
                    retainTime = (total - (pre + dataIndex - insertPos)) * getPackageSize(task.sn) / bufferPerS
                }
                service.downloadListeners.forEach {
                    it.onProgress(((pre + dataIndex - insertPos) * 100) / total, retainTime, task.sessionId, task.fileId)
                }
            }
        }

        override fun onEnd(sync: SyncStatus, lastIndex: Int) {
            lastTime = 0
            bufferSize = 0
            retainTime = 0
            super.onEnd(sync, lastIndex)
            d("AsynDownFileRunner helper onEnd $lastIndex")
            if (isTR2(task.sn)) {
                FrontManager.instance.stop()
                waveSave.stopDuration(task.sessionId)
            } else {
                SyncAgcManager.INSTANCE.stop()
                waveSave.stopDuration(task.sessionId)
            }
            service.downloadListeners.forEach {
                it.onEnd(task.sessionId, task.fileId)
            }
            // Each amplitude is narrowed to a byte before it is stored as this file task's wave.
            val array = ByteArray(waveSave.ampList.size)
            for (i in array.indices) {
                array[i] = waveSave.ampList[i].toByte()
            }
            service.fileTaskDao.updateWave(userId, session!!.remoteId, array)
            // On Pause or WAIT the task keeps its Syncing status, every runner is removed and
            // finish is not reached.
            if ((sync == SyncStatus.Pause || sync == SyncStatus.WAIT)) {
                session.syncStatus = sync
                service.sessionDao.updateSyncState(userId, task.sessionId, sync)
                service.removeAllRunners()
                endTask(true)
            } else {
                finish()
            }
        }
    }

    fun removeWaveListener(waveListener: WaveListener) {
        waveSave.removeWaveListener(waveListener)
    }

    fun addWaveListener(waveListener: WaveListener) {
        waveSave.addWaveListener(waveListener)
    }

    override fun run() {
        download()
    }

    private fun download() {
        // The task row is updated before the session list is read, so this task counts toward
        // total but never toward pre.
        task.syncStatus = SyncStatus.Syncing
        service.fileTaskDao.updateSyncStatus(userId, task.sessionId, task.fileId, task.syncStatus)
        if (session != null) {
            val oldSession = service.sessionDao.getSessionByRId(userId, task.sessionId)
            // The session row is rewritten only when the stored status is not already Syncing.
            if (oldSession?.syncStatus != SyncStatus.Syncing) {
                session.syncStatus = SyncStatus.Syncing
                service.sessionDao.updateSyncState(userId, session.remoteId, session.syncStatus)
            }
        }
        val list = service.fileTaskDao.getBySessionId(userId, task.sessionId)
        list.forEach {
            if (it.syncStatus == SyncStatus.Synchronized) {
                pre += it.duration
            }
            total += it.duration
        }
        d("file = ${file.name} file.exists=${file.exists()} pre=${pre} total=${total}")
        if (!isTR2(task.sn)) {
            var start = task.fileId
            // Resuming: the partial file is first cut to whole frames, and the start index skips
            // the packages already on disk.
            if (file.exists() && file.length() > 0) {
                otgModify()
                start = task.fileId + transformIndexFile(file.length(), task.sn)
                d("AsynDownFileRunner download ${task.sessionId} fileId:${task.fileId}, start:$start")
            }
            // end is inclusive: fileId plus the file's package count, minus one.
            val end = (task.fileId + transformIndexDuration(task.duration, task.sn)) - 1
            d("AsynDownFileRunner download ${task.sessionId} fileId:${task.fileId}, start $start, end $end")
            service.stickManager.downloadFile(task.sessionId, task.fileId, start, end, helper)
        } else {
            // TR2 indices start at 1 whatever the fileId, and 0 is passed as the end index.
            var fileIndex = if (!file.exists()) 1 else 1 + transformIndexFile(file.length(), task.sn)
            d("AsynDownFileRunner download start $fileIndex")
            service.stickManager.downloadFile(task.sessionId, task.fileId, fileIndex, 0, helper)
        }
    }

    // Cuts the partially downloaded file back to whole 160-byte frames
    private fun otgModify() {
        // An aligned file is left untouched, so no temp copy is made.
        if (file.length() % 160 == 0L) {
            return
        }
        // The temporary copy uses this session's avc path with fileId 0.
        val temp = FileCenter.getAvc(userId, task.sessionId, 0)
        temp.createNewFile()
        FileOutputStream(temp).channel.use { destChannel ->
            FileInputStream(file).channel.use { sourceChannel ->
                // The length and the bytes both come from file. For example, 1000
                // bytes keeps 1000 - 40 = 960.
                sourceChannel.transferTo(0, file.length() - file.length() % 160, destChannel)
            }
        }
        // The trimmed copy replaces file.
        temp.renameTo(file)
    }

    /**
     * Marks the task Synchronized; session-level completion runs only when the next runner does
     * not belong to the same session.
     */
    private fun finish() {
        d("finish sessionId=${task.sessionId}, task=$task")
        task.syncStatus = SyncStatus.Synchronized
        service.fileTaskDao.updateSyncStatusAndFrontStatus(userId, task.sessionId, task.fileId, task.syncStatus, task.frontStatus)
        d("after update ${service.fileTaskDao.getFileTask(userId, task.sessionId, task.fileId)}")
        val next = service.getCurrentRunner()
        // A next runner that is not an AsynDownFileRunner yields 0, which differs from any nonzero
        // session id.
        val sessionId = if (next is AsynDownFileRunner) next.task.sessionId else 0

        if (next == null || sessionId != task.sessionId) {
            // A complete session is merged, marked offline and Synchronized and reported; TR2
            // sessions also get FrontStatus.Processed and are always deleted remotely, others only
            // when autoDelFile is 1.
            if (service.checkSessionComplete(session!!.remoteId, task.sn)) {
                merge()
                service.sessionDao.updateOffline(userId, task.sessionId, 1)

                if (isTR2(task.sn)) {
                    session.syncStatus = SyncStatus.Synchronized
                    session.frontStatus = FrontStatus.Processed

                    service.sessionDao.updateStateAndFrontStatus(userId, task.sessionId, session.syncStatus, session.frontStatus)

                    service.deleteRemoteSession(session.remoteId)
                } else {
                    session.syncStatus = SyncStatus.Synchronized
                    service.sessionDao.updateSyncState(userId, task.sessionId, session.syncStatus)
                    if (UserManager.getInstance().autoDelFile == 1) {
                        service.deleteRemoteSession(session.remoteId)
                    }
                }
                val params = hashMapOf<String, String>()
                // Session duration is divided by 1000, with a null duration sent as 0.
                params["duration"] = ((session.duration ?: 0) / 1000).toString()
                params["create_time"] = "${session.remoteId}"
                params["BLE"] = "1"
                APIManager.getInstance().sendPing(Page.tr_record_shorthand.name, Tag.complete_sync_offline_record.name, Op.auto.name, params)
                service.onSessionComplete(task.sessionId)
            } else {
                // An incomplete session is parked as WAIT before checkSessionComplete is called
                // again with extra flags.
                session.syncStatus = SyncStatus.WAIT
                service.sessionDao.updateSyncState(userId, task.sessionId, session.syncStatus)
                service.checkSessionComplete(task.sessionId, isTR2(task.sn), false, true)
            }
        }
        // endTask runs before the file-complete listeners are told.
        endTask(true)
        service.syncListeners.doList { listeners ->
            for (listener in listeners) {
                listener.onFileComplete(task.sessionId, task.fileId)
            }
        }
    }

    @Suppress("LocalVariableName")
    private fun merge() {
        // In single mode the audio is already in the complete file, so only file task 1's wave is
        // copied to the session, and only when the session has none.
        if (single) {
            session!!.apply {
                if (wave?.isNotEmpty() != true) {
                    service.fileTaskDao.getFileTask(userId, session.remoteId, 1)?.wave?.apply {
                        if (isNotEmpty()) {
                            service.sessionDao.updateWave(userId, session.remoteId, this)
                        }
                    }
                }
            }
            return
        }

        // The complete session file is recreated empty before the per-file audio is appended.
        val dstTempFile = session!!.run {
            getCompleteAvc(userId, remoteId).apply {
                if (exists()) {
                    delete()
                }
                createNewFile()
            }
        }

        val dstWriterChannel = FileOutputStream(dstTempFile).channel
        // ampList keeps growing across tasks, and the session wave is rewritten after each task
        // with the running concatenation, so the last write holds every task's wave in list order;
        // this happens only while the in-memory session, read at construction, has no wave.
        var ampList = LinkedList<Int>()
        service.fileTaskDao.getBySessionId(userId, session.remoteId).forEach { fileTask ->
            val wt = fileTask.wave
            val src = getAvc(userId, fileTask.sessionId, fileTask.fileId)
            if (session.wave?.isNotEmpty() != true) {
                if (wt?.isNotEmpty() == true) {
                    wt?.indices?.forEach {
                        ampList.add(wt[it].toInt())
                    }
                }
                if (ampList.isNotEmpty()) {
                    val array = ByteArray(ampList.size)
                    for (i in 0 until ampList.size) {
                        array[i] = ampList[i].toByte()
                    }
                    service.sessionDao.updateWave(userId, fileTask.sessionId, array)
                }
            }
            // Missing per-file avc files are skipped; the present ones are appended whole in the
            // order getBySessionId returns them.
            if (src.exists()) {
                val srcReadChannel = FileInputStream(src).channel
                srcReadChannel.transferTo(0, srcReadChannel.size(), dstWriterChannel)
                srcReadChannel.close()
            }
        }
        // The destination channel is closed only after every source has been appended.
        dstWriterChannel.close()
    }
}
