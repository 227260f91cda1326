/*
 * Runs one file task for a pen recording session: it recognizes audio already stored on the phone,
 * downloads the rest from the device, or does both in turn, and then reports the outcome through
 * the `end` callback. Recognition resumes from the byte offset that `task.recognizedIndex` maps to
 * (index / 320 * 80), so every 80-byte frame of the stored file stands for 320 index units. The
 * download path streams frames through a helper that reports progress, decodes each buffer to PCM
 * and hands it to a front-end manager and a long dictation engine. Both paths store sentences,
 * grow the session summary and advance `recognizedIndex`. When a file is done, `finish` marks the
 * task. If no other runner is working on the same session, it also closes the session, totals its
 * duration and merges the per-file audio into one complete file.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.RecordType

import android.text.TextUtils
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.doList
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.getDuration
import com.evrovan.teemo.k.util.log
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.DictationProcessListener
import com.evrovan.teemo.translatepen.manager.engine.EngineFactory
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.manager.lame.SyncFrontManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import org.json.JSONArray
import java.io.File
import java.util.LinkedList

/**
 * Runner for one `FileTask`; `isRecognized` selects recognition of the local file only, and `end`
 * receives the final success flag once the chosen path completes.
 */
class DownFileRunner(val service: TeemoService, val task: FileTask, val isRecognized: Boolean, val end: (success: Boolean) -> Unit) : TeemoService.TaskRunner("download${task.token}", true) {
    /**
     * Loaded once when the runner is built; `merge` depends on it being non-null, while
     * `recognize` and `download` each load their own fresh copy.
     */
    val session: Session? = service.sessionDao.getSessionByRId(App.app?.userId, task.sessionId)

    /**
     * Shared amplitude collector: the recognition engine and the download front end both write
     * into it, external wave listeners attach here, and `download` copies and clears it at session
     * end.
     */
    private val waveSave = WaveSave()

    fun removeWaveListener(waveListener: WaveListener) {
        waveSave.removeWaveListener(waveListener)
    }

    fun addWaveListener(waveListener: WaveListener) {
        waveSave.addWaveListener(waveListener)
    }

    /**
     * Used only by `finish` to keep the local file while retransmission records still refer to it.
     */
    val retransmissionDao: RetransmissionDao by lazy {
        MyDatabase.getInstance(App.app!!.applicationContext).retransmissionDao()
    }


    /**
     * Picks one of three paths: recognize only, recognize the leftover local audio and then
     * download, or download straight away.
     */
    override fun run() {
        if (isRecognized) {
            d("recognize only")
            recognize({ b -> end(b) }, false)
        } else {
            val file = FileCenter.getAvc(App.app!!.userId, task.sessionId, task.fileId)
            if (file.exists()) {
                // Converts the recognized index into bytes; for example recognizedIndex 3200 gives
                // 10 * 80 = 800, so a 1000-byte file leaves 200 unrecognized bytes, which is over
                // the 160-byte threshold and triggers recognition before download.
                val time = (task.recognizedIndex / 320) * 80
                if (file.length() - time > 160) {
                    d("recognize and download")
                    // isPartial = true keeps `recognize` from finishing the task, because the
                    // download still has to append to the same file.
                    recognize({ download { b -> end(b) } }, true)
                } else {
                    d("download file.exists=true")
                    download { b -> end(b) }
                }
            } else {
                d("download file.exists=false")
                download { b -> end(b) }
            }
        }
    }

    /**
     * Feeds the local file from the last recognized offset into the recognizer; with isPartial it
     * only calls `end`, otherwise it also finalizes the task via `finish`.
     */
    private fun recognize(end: (success: Boolean) -> Unit, isPartial: Boolean) {
        val file = FileCenter.getAvc(App.app!!.userId, task.sessionId, task.fileId)
        val session = service.sessionDao.getSessionByRId(App.app?.userId, task.sessionId)
        d("file = ${file.name} file.exists=${file.exists()}")
        if (file.exists()) {
            val length = file.length()
            val offset = (task.recognizedIndex / 320) * 80
            val sampleStart = task.recognizedIndex
            d("file recognize start: $offset file length: $length")
            // Nothing left past the stored offset, so the engine is not started and the task
            // completes directly.
            if (offset >= length) {
                if (isPartial) {
                    end(true)
                } else {
                    finish(file)
                    end(true)
                }
                return
            }
            // The Syncing status is persisted before the engine starts, so an interrupted run is
            // saved as still in progress.
            task.syncStatus = SyncStatus.Syncing
            service.fileTaskDao.save(task)
            // The engine starts reading at `offset` bytes, so its sampleBegin/sampleEnd are
            // relative to that point and are added to `sampleStart` below.
            service.recognizeFile(file, task.sessionId, session?.sn ?: "", offset, waveSave, object : DictationProcessListener("download-recognize") {
                override fun onResult(words: String?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean, candidate: JSONArray?) {
                    // A final result replaces any partial text, so the partial display is cleared
                    // first.
                    TeemoService.partialResultLiveData.postValue(TeemoService.PartialResultBean(task.sessionId, ""))
                    w("onResult sessionId=${task.sessionId}, $words, $sampleStart ${sampleStart + sampleBegin}, ${sampleStart + sampleEnd}")
                    // Empty results and negative begin positions are dropped and do not advance
                    // `recognizedIndex`.
                    if (!TextUtils.isEmpty(words) && sampleBegin >= 0) {
                        words?.let {
                            val sentence = Sentence(
                                    content = words,
                                    sessionRemoteId = task.sessionId,
                                    fileId = task.fileId,
                                    startAt = (sampleStart + sampleBegin) / 16000,
                                    endAt = (sampleStart + sampleEnd) / 16000,
                                    contentForeign = "",
                                    deviceId = StickManager.getDeviceID()
                            )
                            TeemoService.downloadRecognizeResult.postValue(TeemoService.ResultBean(task.sessionId, sentence))
                            service.sentenceDao.addNew(sentence)
                            session?.apply {
                                // The summary keeps growing while it is shorter than 20
                                // characters, so the last append can push it past 20.
                                if (summary.length < 20) {
                                    summary += words
                                    service.sessionDao.updateSummary(App.app?.userId, remoteId, summary)
                                }
                            }
                        }
                        // Saving the absolute end index after every sentence lets a later run
                        // resume just past the last stored sentence.
                        task.recognizedIndex = sampleStart + sampleEnd
                        service.fileTaskDao.save(task)
                    }
                    super.onResult(words, sampleBegin, sampleEnd, isSessionEnd, candidate)
                }

                override fun onPartialResult(partResult: String?, sampleBegin: Long, partNo: Int) {
                    w("onPartialResult session:${task.sessionId}, fileId:${task.fileId}, $partResult")
                    TeemoService.partialResultLiveData.postValue(TeemoService.PartialResultBean(task.sessionId, partResult
                            ?: ""))
                    if (session != null && partResult != null && partResult.isNotEmpty()) {
                        // The partial text is held only on the in-memory session here;
                        // `onSessionEnd` persists it or uses it as the summary.
                        session.partResult = partResult
                    }
                    super.onPartialResult(partResult, sampleBegin, partNo)
                }

                override fun onSessionEnd() {
                    w("onSessionEnd session:${task.sessionId}, fileId:${task.fileId}")
                    TeemoService.downloadRecognizeResult.postValue(null)
                    // Marks the whole file as recognized, rounded down to full frames; for example
                    // a 1000-byte file gives 1000 / 80 = 12 frames, so 12 * 320 = 3840.
                    task.recognizedIndex = (length / 80) * 320
                    service.fileTaskDao.save(task)
                    // keeps the listener as log receiver inside the session scope
                    val listener = this
                    var sessionEmpty = false
                    session?.apply {
                        listener.d("sessionEmpty onEnd part=$partResult, summary=$summary, duration=$duration")
                        // A session with no final sentences falls back to its last partial text as
                        // its summary.
                        if (summary.isEmpty()) {
                            summary = partResult
                            service.sessionDao.updateSummary(App.app?.userId, remoteId, summary)
                        }
                        val d: Int = duration ?: 0
                        // The session counts as empty when it has no summary, no partial text and
                        // a duration under 10 * 1000; partial runs are excluded because a download
                        // still follows. An empty session is deleted both remotely and locally.
                        if (summary.isEmpty() && partResult.isEmpty() && d < 10 * 1000 && !isPartial) {
                            listener.d("delete BAD SESSION ($remoteId), summary=$summary, partResult=$partResult, duration=$duration")
                            service.deleteRemoteSession(remoteId)
                            service.sessionDao.removeById(App.app?.userId, remoteId)
                            sessionEmpty = true
                        } else {
                            service.sessionDao.updatePartResult(App.app?.userId, remoteId, partResult)
                        }
                    }
                    if (isPartial) {
                        end(true)
                    } else {
                        // Passing `sessionEmpty` makes `finish` remove the task row instead of
                        // marking it finished.
                        finish(file, sessionEmpty)
                        end(true)
                    }
                    super.onSessionEnd()
                }
            })
        } else {
            // With no local file there is nothing to recognize, so the run completes as if it had
            // reached the end.
            if (isPartial) {
                end(true)
            } else {
                finish(file)
                end(true)
            }
        }
    }

    /**
     * Closes out one file: it marks the task finished (or removes it for a bad session), completes
     * the session when no other runner is working on it, notifies the sync listeners and deletes
     * the local file if nothing still needs it.
     */
    private fun finish(file: File, badSession: Boolean = false) {
        d("finish sessionId=${task.sessionId}, badSession=${badSession}, task=$task")
        if (!badSession) {
            task.recognizeStatus = RecognizeStatus.Recognized
            task.frontStatus = FrontStatus.Processed
            task.syncStatus = SyncStatus.Finish
            service.fileTaskDao.updateSyncStatusAndRecogined(App.app?.userId, task.sessionId, task.fileId, task.syncStatus, task.recognizeStatus)
            d("after update ${service.fileTaskDao.getFileTask(App.app?.userId, task.sessionId, task.fileId)}")
        } else {
            service.fileTaskDao.remove(task)
        }

        //还有同一Session的文件
        val runner = service.getCurrentRunner()
        // A current runner that is not a DownFileRunner compares as session 0, so only another
        // download runner on the same session postpones session completion.
        val sameSessionId = (if (runner is DownFileRunner) runner.task.sessionId else 0) == task.sessionId
        if (runner != null && sameSessionId) {
            w("the same session in the task")
        } else {//该session止传完成 并合并该session
            if (!badSession) {
                // The order matters: state is written first, then the duration is summed from the
                // task rows and the audio is merged, and only then is the service told the session
                // is complete.
                service.sessionDao.updateState(App.app?.userId, task.sessionId, SyncStatus.Finish, FrontStatus.Processed, RecognizeStatus.Recognized)
                updateDuration(task.sessionId)
                merge()
                service.onSessionComplete(task.sessionId)
            }
        }

        // File-complete listeners are notified even for a removed bad session.
        service.syncListeners.doList {
            it.forEach {
                it.onFileComplete(task.sessionId, task.fileId)
            }
        }
        if (file.exists()) {
            // The per-file audio is deleted only when no retransmission records refer to this
            // file; otherwise it is kept for them.
            val list = retransmissionDao.getRetransmissions(App.app?.userId, task.sessionId, task.fileId)
            if (list.isEmpty()) {
                file.delete()
            }
        }
    }

    /**
     * Sums the durations of all the session's file tasks and fills in any zero duration from the
     * encoded MP3 on disk, saving it back. For example, tasks of 0 (MP3 gives 1500) and 2000 give
     * a total of 3500.
     */
    fun updateDuration(sessionId: Int) {
        val bySessionId = service.fileTaskDao.getBySessionId(App.app?.userId, sessionId)
        var total = 0
        for (t in bySessionId) {
            if (t.duration == 0) {
                val encodedFile = FileCenter.getMp3(App.app?.userId, sessionId, t.fileId)
                if (encodedFile.exists()) {
                    t.duration = encodedFile.getDuration()
                    service.fileTaskDao.save(t)
                }
            }
            total += t.duration
        }
        d("updateDuration $sessionId, duration=$total")
        service.sessionDao.updateDuration(App.app?.userId, sessionId, total)
    }

    /**
     * Rebuilds the session's complete file from scratch by appending each task's local audio in
     * the order the DAO returns them; tasks with no local file are skipped.
     */
    private fun merge() {
        // Fails when the session was not found at construction time.
        val session = session!!
        val targetFile = FileCenter.getCompleteAvc(App.app?.userId, session.remoteId)
        if (targetFile.exists()) {
            targetFile.delete()
        }
        targetFile.createNewFile()
        val init = targetFile.outputStream().channel
        val list = LinkedList<Int>()
        service.fileTaskDao.getBySessionId(App.app?.userId, session.remoteId).forEach {
            val sourceFile = FileCenter.getAvc(App.app?.userId, it.sessionId, it.fileId)
            // The session wave is copied from the task waves only when the session has none yet;
            // the check uses the session loaded at construction, which this loop never changes.
            if ((session.wave == null || session.wave!!.isEmpty()) &&
                    (it.wave != null && it.wave!!.isNotEmpty())) {
                // `list` lives outside the loop, so each qualifying task appends to it and the
                // last `updateWave` holds the waves of all those tasks in sequence.
                it.wave?.forEach {
                    list.add(it.toInt())
                }
                if (list.isNotEmpty()) {
                    val array = ByteArray(list.size)
                    for (i in array.indices) {
                        array[i] = list[i].toByte()
                    }
                    service.sessionDao.updateWave(App.app?.userId, it.sessionId, array)
                }
            }
            if (sourceFile.exists()) {
                val input = sourceFile.inputStream().channel
                // `transferTo` appends at the output channel's current position, so the files
                // follow each other without gaps.
                input.transferTo(0, input.size(), init)
                input.close()
            }
        }
        init.close()

    }

    /**
     * Downloads the rest of the task's file from the device, starting after the frames already on
     * disk, while decoding and recognizing it live; it then finalizes, requeues or stops depending
     * on the sync status the transfer ends with.
     */
    private fun download(end: (success: Boolean) -> Unit) {
        task.syncStatus = SyncStatus.Syncing
        service.fileTaskDao.save(task)
        service.sessionDao.updateSyncState(App.app?.userId, task.sessionId, SyncStatus.Syncing)
        val session = service.sessionDao.getSessionByRId(App.app?.userId, task.sessionId)
        val file = FileCenter.getAvc(App.app!!.userId, task.sessionId, task.fileId)
        // Set by `workerListener.onEnd` and read in `magicListener.onSessionEnd`, which runs after
        // the engine stops.
        var syncStatus = SyncStatus.Syncing
        var pre = 0
        var total = 0
        val fileTasks = service.fileTaskDao.getBySessionId(App.app?.userId, task.sessionId)
        // `pre` adds up durations of earlier or already recognized files and `total` covers all
        // files, so progress is reported across the whole session rather than this file alone.
        for (t in fileTasks) {
            if (t.fileId < task.fileId || t.recognizeStatus == RecognizeStatus.Recognized) {
                pre += t.duration
            }
            total += t.duration
        }
        d("file = ${file.name} file.exists=${file.exists()} pre=$pre total=$total")

        val magicListener = object : DictationProcessListener("download-recognize") {
            // Absolute index of the first downloaded frame, set in `workerListener.onStart`; the
            // engine's positions are added to it.
            var sampleStart = 0
            override fun onResult(words: String?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean, candi: JSONArray?) {
                TeemoService.partialResultLiveData.postValue(TeemoService.PartialResultBean(task.sessionId, ""))
                w("onResult sessionId=${task.sessionId}, $words, $sampleStart ${sampleStart + sampleBegin}, ${sampleStart + sampleEnd}")
                if (!TextUtils.isEmpty(words) && sampleBegin >= 0) {
                    words?.let {
                        val sentence = Sentence(
                                content = words,
                                sessionRemoteId = task.sessionId,
                                fileId = task.fileId,
                                startAt = (sampleStart + sampleBegin) / 16000,
                                endAt = (sampleStart + sampleEnd) / 16000,
                                contentForeign = "",
                                deviceId = StickManager.getDeviceID()
                        )
                        TeemoService.downloadRecognizeResult.postValue(TeemoService.ResultBean(task.sessionId, sentence))
                        service.sentenceDao.addNew(sentence)
                        session?.apply {
                            if (summary.length < 20) {
                                summary += words
                                service.sessionDao.updateSummary(App.app?.userId, remoteId, summary)
                            }
                        }
                    }
                    task.recognizedIndex = sampleStart + sampleEnd
                    service.fileTaskDao.save(task)
                }
                super.onResult(words, sampleBegin, sampleEnd, isSessionEnd, candi)
            }

            override fun onPartialResult(partResult: String?, sampleBegin: Long, partNo: Int) {
                w("onPartialResult session:${task.sessionId}, fileId:${task.fileId}, $partResult")
                TeemoService.partialResultLiveData.postValue(TeemoService.PartialResultBean(task.sessionId, partResult
                        ?: ""))
                if (session != null && partResult != null && partResult.isNotEmpty()) {
                    session.partResult = partResult
                }
                super.onPartialResult(partResult, sampleBegin, partNo)
            }

            override fun onSessionEnd() {
                w("onSessionEnd session:${task.sessionId}, fileId:${task.fileId}")
                service.downloadListeners.forEach {
                    it.onEnd(task.sessionId, task.fileId)
                }

                TeemoService.downloadRecognizeResult.postValue(null)
                d("save fileTask sessionId=${task.sessionId}, fileId=${task.fileId}, duration=${task.duration}")

                // The amplitudes collected during this transfer are appended to any wave the task
                // already holds, so a resumed download extends it rather than replacing it.
                val bytes = ByteArray(waveSave.ampList.size)
                for (i in bytes.indices) {
                    bytes[i] = waveSave.ampList.get(i).toByte()
                }
                val oldBytes = task.wave
                if (oldBytes != null) {
                    val newBytes = ByteArray(bytes.size + oldBytes.size)
                    System.arraycopy(oldBytes, 0, newBytes, 0, oldBytes.size)
                    System.arraycopy(bytes, 0, newBytes, oldBytes.size, bytes.size)
                    task.wave = newBytes
                } else {
                    task.wave = bytes
                }
                if (syncStatus == SyncStatus.Finish) {
                    // On a complete transfer the recognized index jumps to the task's full frame
                    // count times 320, matching the frame-to-index ratio used elsewhere.
                    task.recognizedIndex = PenTransform.transformIndexDuration(task.duration, task.sn) * 320L
                    task.syncStatus = SyncStatus.Finish
                }
                service.fileTaskDao.save(task)
                // Cleared only after copying, so the next transfer starts with an empty amplitude
                // list.
                waveSave.clear()

                // keeps the listener as log receiver inside the session scope
                val listener = this
                var sessionEmpty = false
                // Session cleanup and `finish` run only when the transfer completed; WAIT requeues
                // the same task and any other status stops all runners.
                if (syncStatus == SyncStatus.Finish) {
                    session?.apply {
                        duration = duration ?: (task.duration + 0)
                        listener.d("sessionEmpty onEnd part=$partResult, summary=$summary, duration=$duration")
                        if (summary.isEmpty()) {
                            summary = partResult
                            service.sessionDao.updateSummary(App.app?.userId, remoteId, summary)
                        }
                        val d = duration ?: 0
                        if (summary.isEmpty() && partResult.isEmpty() && d < 10 * 1000) {
                            listener.d("delete BAD SESSION ($remoteId), summary=$summary, partResult=$partResult, duration=$duration")
                            sessionEmpty = true
                            service.deleteRemoteSession(remoteId)
                            service.sessionDao.removeById(App.app?.userId, remoteId)
                        } else {
                            service.sessionDao.updatePartResult(App.app?.userId, remoteId, partResult)
                        }
                    }
                    finish(file, sessionEmpty)
                } else {
                    d("onSessionEnd syncstatus = $syncStatus")
                    service.sessionDao.updateSyncState(App.app?.userId, task.sessionId, syncStatus)
                    if (syncStatus == SyncStatus.WAIT) {
                        service.addTask(task, session?.recordType ?: RecordType.Common, true)
                    } else {
                        service.removeAllRunners()
                    }
                }
                // Called with true whichever status branch ran; failures are reported only through
                // the helper's `onError`.
                end(true)
                super.onSessionEnd()
            }
        }
        // Sits between the raw device frames and recognition: it decodes each buffer to PCM and
        // drives the front-end manager and the dictation engine, which it creates lazily.
        val workerListener = object : WorkerListener {
            var mSessionId = 0
            var mFileId = 0
            var mSN = ""
            var isStart = false
            var decoderEnd = false
            var mLorvevelJni: AvcJniWapper? = null
            var mCurrentTime = 0
            var testId = System.currentTimeMillis()
            var frontManager = SyncFrontManager.INSTANCE
            var index = 0
            var engine: DictationProcessManager? = null
            override fun onStart(startIndex: Int) {
                // The decoder is picked from the device serial number, which the helper sets
                // before calling this.
                mLorvevelJni = AvcJniWapper.getWrapper(PenTransform.getDecodeType(mSN))
                e("-------------onStart mCurrentTime=$mCurrentTime")
                log("XXX.avcDecodeInit@$testId ")

                // Ids of 0 mean the helper has not filled them in yet, so nothing is started.
                if (mSessionId == 0 || mFileId == 0) {
                    return
                }
                isStart = true
                // Converts the 1-based start frame to an absolute index; for example startIndex 21
                // gives 20 * 320 = 6400, which matches the 1600 bytes already on disk.
                magicListener.sampleStart = (startIndex - 1) * 320
                // The engine is created and started only once for each listener, together with
                // duration tracking in `waveSave`.
                if (engine == null) {
                    val newEngine = EngineFactory.forLong(App.app!!.applicationContext, magicListener, PenTransform.isTR2(mSN))
                    newEngine.start()
                    engine = newEngine
                    waveSave.startDuration(mCurrentTime, mSN)
                }

                frontManager.start(mSessionId, mFileId, mSN, LameManager.INSTANCE, engine!!, waveSave)
            }

            override fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int) {
                // Buffers that arrive after `onEnd` are dropped so nothing reaches the stopped
                // front end or engine.
                if (decoderEnd) {
                    return
                }

                val aryPCM = mLorvevelJni?.avcDecodeToPcm(buffer)
                aryPCM?.let {
                    val ss = ByteArrayUtil.toShortArray2(aryPCM)
                    // `index` counts decoded buffers separately from the device's dataIndex.
                    frontManager.onBuffer(index++, ss)
                }
            }

            override fun onEnd(sync: SyncStatus, lastIndex: Int) {
                e("-----------------onEnd")
                syncStatus = sync
                try {
                    decoderEnd = true
                    log("XXX.avcDecodeDestory @$testId")
                } catch (e: Throwable) {
                    throw e
                }
                frontManager.stop()

                // A final short buffer with index -1 is fed before `stop` is called on the engine.
                engine?.feedExtAudio(-1, ShortArray(20))
                engine?.stop()
                waveSave.stopDuration(mSessionId)
                // When no session was started the engine never calls back, so the end handler is
                // run directly to still reach `end`.
                if (!isStart) {
                    magicListener.onSessionEnd()
                }
            }
        }
        // Receives the device transfer callbacks, tracks throughput for progress and
        // remaining-time estimates, and forwards frames and lifecycle events to `workerListener`.
        val helper = object : FileWorkerHelper(file) {
            private var lastTime = 0L
            private var bufferSize = 0L
            private var retainTime = 0
            override fun onStart(startIndex: Int) {
                // Ids and serial are copied into the worker before its `onStart`, which returns
                // early without them.
                super.onStart(startIndex)
                lastTime = System.currentTimeMillis()
                bufferSize = 0L
                retainTime = 0
                workerListener.mSessionId = task.sessionId
                workerListener.mFileId = task.fileId
                workerListener.mSN = task.sn ?: ""
                workerListener.onStart(startIndex)
                service.downloadListeners.forEach {
                    it.onStart(task.sessionId, task.fileId)
                }
            }

            override fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int) {
                super.onBuffer(dataIndex, buffer, length)
                val time = System.currentTimeMillis()
                bufferSize += length
                // Bytes per second since the transfer started; the elapsed time is held to at
                // least 1 ms so the division cannot hit zero.
                val rate = (bufferSize * 1000 / (time - lastTime).coerceAtLeast(1L)).toInt()
                val maxDataIndex = PenTransform.getFrame(task.sn)
                if (rate > 0) {
                    // Remaining frames times the package size divided by the byte rate. For
                    // example, with total 10000, pre 2000, maxDataIndex 100 and dataIndex 30, the
                    // remaining count is 100 - (20 + 30) = 50, and progress below is 50 * 100 /
                    // 100 = 50.
                    retainTime = (((total / maxDataIndex) - (pre / maxDataIndex + dataIndex)) * PenTransform.getPackageSize(task.sn) / rate)
                }
                service.downloadListeners.forEach {
                    it.onProgress((pre / maxDataIndex + dataIndex) * 100 / ((total / maxDataIndex)), retainTime, task.sessionId, task.fileId)
                }
                workerListener.onBuffer(dataIndex, buffer, length)
            }

            // A failed transfer deletes the partial file and the task row and reports failure.
            override fun onError() {
                super.onError()
                lastTime = 0L
                bufferSize = 0L
                retainTime = 0
                service.deleteFile(task.sessionId, task.fileId)
                service.fileTaskDao.remove(task)
                end(false)
            }

            override fun onEnd(syncStatus: SyncStatus, lastIndex: Int) {
                lastTime = 0L
                bufferSize = 0L
                retainTime = 0
                var status = syncStatus
                // Synchronized is treated as Finish, so the worker and `onSessionEnd` take the
                // completion path.
                if (status == SyncStatus.Synchronized) {
                    status = SyncStatus.Finish
                }
                super.onEnd(status, lastIndex)
                workerListener.onEnd(status, lastIndex)
                service.downloadListeners.forEach {
                    it.onEnd(task.sessionId, task.fileId)
                }
            }
        }
        var startIndex = 0
        val transformIndexDuration = PenTransform.transformIndexDuration(task.duration, task.sn)
        if (file.exists()) {
            // Resumes after the frames already stored; for example a 1600-byte file gives 1600 /
            // 80 + 1 = 21, and a missing file starts at 0.
            startIndex = (file.length() / 80).toInt() + 1
            d("fileSize: ${file.length()} startIndex: $startIndex")
        }
        // Everything is already on disk, so the session cleanup and `finish` run here without
        // contacting the device.
        if (startIndex >= transformIndexDuration) {
            d("start $startIndex maxIndex $transformIndexDuration")
            var sessionEmpty = false
            session?.apply {
                duration = duration ?: (task.duration + 0)
                this@DownFileRunner.d("sessionEmpty onEnd part=$partResult, summary=$summary, duration=$duration")
                if (summary.isEmpty()) {
                    summary = partResult
                    service.sessionDao.updateSummary(App.app?.userId, remoteId, summary)
                }
                val d = duration ?: 0
                if (summary.isEmpty() && partResult.isEmpty() && d < 10 * 1000) {
                    this@DownFileRunner.d("delete BAD SESSION ($remoteId), summary=$summary, partResult=$partResult, duration=$duration")
                    sessionEmpty = true
                    service.deleteRemoteSession(remoteId)
                    service.sessionDao.removeById(App.app?.userId, remoteId)
                } else {
                    service.sessionDao.updatePartResult(App.app?.userId, remoteId, partResult)
                }
            }
            finish(file, sessionEmpty)
            end(true)
        } else {
            // Requests frames from `startIndex` up to the task's total frame count; all further
            // progress comes back through `helper`.
            service.stickManager.downloadFile(task.sessionId, task.fileId, startIndex, transformIndexDuration, helper)
        }
    }
}
