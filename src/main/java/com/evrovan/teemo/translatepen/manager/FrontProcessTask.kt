/*
 * Decodes the audio files of one recorded session into PCM and feeds them to the shared front-end
 * processor, with progress and estimated time left. transmission() marks the session as Processing
 * and loads its file tasks. It then runs handleFront() on either one complete audio file or each
 * unfinished file in turn. handleFront() resumes each file from its stored processIndex and polls
 * files that are still growing. It collects wave amplitudes through waveSave and, unless a break
 * occurred, marks the file and then the session Processed. Listeners are notified under a lock,
 * while isBreak, set internally or by setBreak() from outside, stops all remaining work.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.manager.lame.SyncFrontManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import java.io.File
import java.io.RandomAccessFile

class FrontProcessTask(sessionId: Int) {

    private var currentTask: FileTask? = null
    private val service: TeemoService = TeemoService.getInstance()
    /**
     * Set by setBreak(), a read error, a paused sync or a timed-out wait; once set, the remaining
     * files are skipped and neither the file nor the session is marked Processed.
     */
    var isBreak: Boolean = false
    /**
     * Milliseconds spent waiting for more data in the current file; it is reset per file but not
     * after a successful read, so waits add up.
     */
    private var sleepTime: Int = 0
    /**
     * totalCount and totalTotal are encoded-byte counts across the whole session; their ratio
     * drives the percentage and the time estimate.
     */
    private var totalCount = 0L
    private var totalTotal = 0L
    private val waveSave = WaveSave()
    private val MAX_SLEEP_TIME: Int = 10000

    val sessonId: Int? get() = session?.remoteId

    fun removeWaveListener(waveListener: WaveListener) {
        waveSave.removeWaveListener(waveListener)
    }

    fun removeAllWaveListener() {
        waveSave.removeAllWaveListener()
    }

    fun addWaveListener(waveListener: WaveListener) {
        waveSave.addWaveListener(waveListener)
    }

    /**
     * Guarded by its own monitor; callers iterate over a snapshot copy, so a listener may add or
     * remove listeners from inside a callback.
     */
    private val frontProcessListeners = ArrayList<FrontProcessListener>()

    fun addFrontProcessListener(listener: FrontProcessListener) {
        synchronized(frontProcessListeners) {
            if (!frontProcessListeners.contains(listener)) {
                frontProcessListeners.add(listener)
            }
        }
    }

    fun removeAllFrontProcessListener() {
        synchronized(frontProcessListeners) { frontProcessListeners.clear() }
    }

    fun removeFrontProcessListener(listener: FrontProcessListener) {
        synchronized(frontProcessListeners) { frontProcessListeners.remove(listener) }
    }

    fun setBreak() {
        isBreak = true
    }

    private val front = SyncFrontManager.INSTANCE
    private var session: Session? = null


    /**
     * The sessionId passed in is matched against the remote id of the current user's sessions; if
     * none matches, session stays null and transmission() does nothing.
     */
    init {
        session = service.sessionDao.getSessionByRId(App.app?.userId, sessionId)

    }

    /**
     * Declared after init on purpose: Kotlin runs initializers in order, so the session's serial
     * number is already loaded when the decoder type is chosen; an empty serial is used if there
     * is no session.
     */
    private val mLorvevelJni = AvcJniWapper.getWrapper(PenTransform.getDecodeType(session?.sn ?: ""))

    fun transmission() {
        if (session == null) return
        d("FrontProcessTask start sessionId:" + session!!.remoteId)
        // A session already Processed keeps that status, so rerunning it does not move it back to
        // Processing.
        if (session!!.frontStatus != FrontStatus.Processed) {
            session!!.frontStatus = FrontStatus.Processing
            service.sessionDao.updateFrontState(App.app?.userId, session!!.remoteId, session!!.frontStatus)
        }
        val fileTaskList = service.fileTaskDao.getBySessionId(App.app?.userId, session!!.remoteId)
        // a single file covering the whole session is processed from the complete audio
        if (fileTaskList.size == 1 && fileTaskList[0].duration == session!!.duration) {
            d("FrontProcessTask transmission duration:" + session!!.duration)
            val task = fileTaskList[0]
            // A file that is both Synchronized and Processed is skipped; in this branch it adds
            // nothing to totalCount.
            if (task.syncStatus != SyncStatus.Synchronized || task.frontStatus != FrontStatus.Processed) {
                val audio = FileCenter.getCompleteAvc(App.app!!.userId, task.sessionId)
                // Expected encoded size is 80 bytes per 10 duration units, e.g. duration 1000
                // gives 100 * 80 = 8000 bytes.
                totalTotal = (task.duration / 10).toLong() * 80
                handleFront(task, audio)
            }
        } else {
            d("FrontProcessTask transmission fileTaskList size:" + fileTaskList.size)
            val length = fileTaskList.size
            for (i in 0 until length) {
                val task = fileTaskList[i]
                totalTotal += (task.duration / 10 * 80).toLong()
            }
            for (task in fileTaskList) {
                if (isBreak) {
                    break
                }
                if (task.syncStatus != SyncStatus.Synchronized
                        || task.frontStatus != FrontStatus.Processed) {
                    val audio = FileCenter.getAvc(App.app!!.userId, task.sessionId, task.fileId)
                    handleFront(task, audio)
                } else {
                    // Finished files still count toward progress, so the percentage reflects the
                    // whole session rather than only the remaining files.
                    totalCount += (task.duration / 10 * 80).toLong()
                }
            }
        }
        // After a break, onEnd, the session status update and onSessionComplete are all skipped.
        if (!isBreak) {
            synchronized(frontProcessListeners) { frontProcessListeners.toList() }.forEach {
                it.onEnd(session!!.remoteId)
            }
            service.sessionDao.updateFrontState(App.app?.userId, session!!.remoteId, FrontStatus.Processed)
            service.onSessionComplete(session!!.remoteId)
        }
        // Runs even after a break: the session wave is the stored wave bytes of every file task,
        // joined in the order the DAO returns them.
        val list = java.util.LinkedList<Byte>()
        val waveTaskList = service.fileTaskDao.getBySessionId(App.app?.userId, session!!.remoteId)
        for (fileTask in waveTaskList) {
            fileTask.wave?.forEach {
                list.add(it)
            }
        }
        if (list.isNotEmpty())
            service.sessionDao.updateWave(App.app?.userId, session!!.remoteId, list.toByteArray())
    }

    private fun handleFront(fileTask: FileTask, file: File) {
        // An empty file lets the read loop below start polling while the download fills it in.
        if (!file.exists()) file.createNewFile()
        waveSave.startDuration(fileTask.fileId / 100, fileTask.sn ?: "")

        d("FrontProcessTask handleFront file len :" + file.length())
        currentTask = fileTask
        // Each file gets its own 10 s budget for waiting on the download.
        sleepTime = 0
        //计算skip
        val skip: Long = (fileTask.processIndex / PenTransform.getPcmSize(fileTask.sn) * 80).toLong()
        val total = (fileTask.duration / 10 * 80)
        d("FrontProcessTask handleFront sessionId:" + fileTask.sessionId + ", skip:" + skip + ", total:" + total);
        // Nothing is left to read, so the file is marked done and counted in full without being
        // opened.
        if (skip >= total) {
            fileTask.syncStatus = SyncStatus.Synchronized
            fileTask.frontStatus = FrontStatus.Processed
            service.fileTaskDao.updateSyncStatusAndFrontStatus(App.app?.userId, fileTask.sessionId, fileTask.fileId, fileTask.syncStatus, fileTask.frontStatus)
            totalCount += total
            return
        }

        val fs = RandomAccessFile(file, "r")
        fs.seek(skip)
        // Encoded data is read and decoded in 160-byte chunks; a short last read passes only len
        // bytes to the decoder.
        val bytes = ByteArray(160)
        totalCount += skip
        val start = System.currentTimeMillis()
        var len = 0
        var count: Long = skip
        var index = 0

        // Processing output goes to LameManager and wave amplitudes go to waveSave; front.stop()
        // after the loop ends this run.
        front.start(fileTask.sessionId, fileTask.fileId, fileTask.sn ?: "", LameManager.INSTANCE, null, waveSave)
        // Moved forward by each 100 ms sleep so that waiting time is left out of the speed logged
        // after the loop.
        var markStart = System.currentTimeMillis()
        while (true) {
            val lastTime = System.currentTimeMillis()
            if (isBreak) {
                break
            }
            try {
                // 小于0 读取文件结尾
                len = fs.read(bytes)
            } catch(e: Exception) {
                // A failed read is handled like an external break, so this file keeps its current
                // status.
                isBreak = true
                break
            }
            if (len > 0) {
                index += 1
                count += len
                totalCount += len

                val end = System.currentTimeMillis()
                // Remaining bytes times elapsed ms per byte read: with totalTotal 8000, totalCount
                // 2000 and 1000 ms elapsed, rest = 6000 * 1000 / 2000 = 3000 ms, reported as 3 s
                // and 25%.
                val rest = (totalTotal - totalCount) * (end - start) / totalCount

                for (l in synchronized(frontProcessListeners) { frontProcessListeners.toList() }) {
                    l?.onProgress((totalCount * 100.0f / totalTotal).toInt(), (rest / 1000).toInt(), fileTask.sessionId)
                }
            }
            d("FrontProcessTask sessionId:" + fileTask.sessionId + ", fileId:" + fileTask.fileId + ", index:" + index + ", len:" + len + ", count:" + count)
            // End of file with at least 320 bytes still expected means the download is still
            // running; reaching the end with less is treated as complete.
            if (len < 0 && total - count >= 320) {
                d("FrontProcessTask downloading need sleep!")
                val session = service.sessionDao.getSessionByRId(App.app?.userId, fileTask.sessionId)
                if (session != null && session.syncStatus == SyncStatus.Pause) {
                    isBreak = true
                    break
                } else {
                    // Each wait is 100 ms, so the 10000 ms limit allows about 100 polls per file
                    // before giving up.
                    markStart += 100
                    Thread.sleep(100)
                    sleepTime += 100
                    if (sleepTime > MAX_SLEEP_TIME) {
                        isBreak = true
                        break
                    }
                    continue
                }
            } else if (len < 0 && total - count < 320) {
                //front process finish
                fileTask.syncStatus = SyncStatus.Synchronized
                fileTask.frontStatus = FrontStatus.Processed
                d("FrontProcessTask front process complete!")
                break
            } else {
                // A zero-length read also reaches this branch; a null decoder result becomes an
                // empty PCM array.
                val pcmBytes = mLorvevelJni.avcDecodeToPcm(bytes, len) ?: ByteArray(0)
                val handled = front.syncHandleData(ByteArrayUtil.toShortArray2(pcmBytes))
                if (handled > 0) {
                    // The stored row is read again and incremented, so processIndex builds on the
                    // persisted value and the next run can resume from it.
                    val temp = service.fileTaskDao.getFileTask(App.app?.userId, fileTask.sessionId, fileTask.fileId)
                    if (temp != null) {
                        temp.processIndex += handled
                        fileTask.processIndex = temp.processIndex
                        TeemoService.getInstance().fileTaskDao.save(temp)
                        d("FrontProcessTask current handle size:" + temp.processIndex)
                    }
                }
            }
            d("FrontProcessTask front time " + (System.currentTimeMillis() - lastTime))
        }
        // Bytes times 1000 divided by elapsed ms, then by 1024, gives KB per second.
        val size = (count - skip) * 1000
        try {
            val end = System.currentTimeMillis()
            d("FrontProcessTask front avg speed rate:" + size / (end - markStart) / 1024 + " KB")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        fs.close()
        front.stop()
        waveSave.stopDuration(fileTask.sessionId)
        // Each amplitude is narrowed with toByte, keeping only its low 8 bits.
        val waves = ByteArray(waveSave.ampList.size)
        for (i in 0 until waves.size) {
            waves[i] = waveSave.ampList[i].toByte()
        }
        fileTask.wave = waves
        service.fileTaskDao.save(fileTask)
        // The wave is saved whatever happens, but the file's status is written only when the loop
        // was not broken.
        if (!isBreak) {
            service.fileTaskDao.updateSyncStatusAndFrontStatus(App.app?.userId, fileTask.sessionId, fileTask.fileId, fileTask.syncStatus, fileTask.frontStatus)
        }
        waveSave.clear()
    }
}
