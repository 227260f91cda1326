/*
 * Runs a live recording from the pen: it starts realtime mode on StickManager, decodes the audio
 * buffers that arrive into PCM, and feeds them through SyncFrontManager to a long-dictation
 * engine. Recognition callbacks publish partial and final text through LiveData and store
 * sentences, summaries and file progress in Room. The ack callback, workerListener and
 * magicListener all share currentSession, currentFileTask and lastFileTask, which are locals
 * captured by start. workerListener.onStart goes no further than decoder setup until the ack has
 * filled in nonzero session and file ids. onEnd stops the engine and saves the waveform, and
 * onSessionEnd may delete a session it judges empty.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.getPatch
import com.evrovan.teemo.k.util.log
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.TeemoService.PartialResultBean
import com.evrovan.teemo.translatepen.manager.TeemoService.ResultBean
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.DictationProcessListener
import com.evrovan.teemo.translatepen.manager.engine.EngineFactory
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.manager.lame.SyncFrontManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Retransmission
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import com.evrovan.teemo.translatepen.util.CommonUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.concurrent.thread
import org.json.JSONArray

class RealtimeCore constructor(private val stickManager: StickManager, val sessionDao: SessionDao,
                               val sentenceDao: SentenceDao,
                               val fileTaskDao: FileTaskDao,
                               val retransmissionDao: RetransmissionDao) {
    /**
     * Partial text tagged with the session's remoteId; an empty string is posted to clear it after
     * a final result or session end, and null is posted when no session exists.
     */
    val partialResult = MutableLiveData<PartialResultBean>()
    val recognizeResult = MutableLiveData<ResultBean>()
    val snrResult = MutableLiveData<Double>()
    /**
     * Collects amplitude values during recording; onEnd copies its ampList into a byte array and
     * then clears it.
     */
    val waveSave = WaveSave()
    /**
     * Read only by the empty-session test in onSessionEnd, where any nonzero value keeps the
     * session from being deleted.
     */
    var pauseSessionId = 0

    fun removeWaveListener(waveListener: WaveListener) {
        waveSave.removeWaveListener(waveListener)
    }

    fun addWaveListener(waveListener: WaveListener) {
        waveSave.addWaveListener(waveListener)
    }

    /**
     * Posts null to all three LiveData first so observers stop showing the previous recording;
     * postValue lets this run off the main thread.
     */
    fun start(listener: RealtimeListener) {
        partialResult.postValue(null)
        recognizeResult.postValue(null)
        snrResult.postValue(null)
        // These locals live only for this start call and are shared mutable state for the ack
        // lambda and both listeners below.
        var currentSession: Session? = null
        var lastFileTask: FileTask? = null
        var currentFileTask: FileTask? = null

        var file: File? = null

        //识别相关的listener
        val magicListener = object : DictationProcessListener("realtime-recognize") {
            // Copied from workerListener.mFileId in onStart, so sentences and retransmission
            // records are tagged with the file being recorded.
            var mFileId: Int = 0
            override fun onError(msg: String?, errorCat: Int, errorCode: Int, ex: Exception?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean) {
                super.onError(msg, errorCat, errorCode, ex, sampleBegin, sampleEnd, isSessionEnd)
                var session = currentSession
                if (session != null) {
                    // A failed range is stored with its sample bounds so it can be retransmitted
                    // later; nothing is recorded while no session exists.
                    retransmissionDao.addNew(Retransmission(session.remoteId, mFileId, System.currentTimeMillis(), sampleBegin, sampleEnd, 0L))
                }
            }

            override fun onResult(text: String?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean, wbest: JSONArray?) {
                // Clears the in-progress text, because the final result now replaces it.
                if(currentSession!=null) {
                    partialResult.postValue(PartialResultBean(currentSession!!.remoteId,""))
                }else{
                    partialResult.postValue(null)
                }
                d("onResult text=" + text + " , isSessionEnd=" + isSessionEnd)
                // Empty text or a negative sampleBegin skips storage, but the super call below
                // still runs.
                if (!TextUtils.isEmpty(text) && sampleBegin >= 0) {
                    var session = currentSession
                    if (session != null&&text != null) {
                        // Sample offsets are integer-divided by 16000, e.g. sampleBegin 47999 is
                        // stored as 2 and 48000 as 3.
                        var sentence = Sentence(StickManager.getDeviceID(), session.remoteId, mFileId, sampleBegin / 16000, sampleEnd / 16000, text, "")
                        recognizeResult.postValue(ResultBean(session.remoteId, sentence))
                        // A summary equal to partResult was filled from partial text at an earlier
                        // session end, so it is reset and real final text takes its place.
                        if (session.summary == session.partResult) {
                            session.summary = ""
                        }
                        // Text is appended only while the summary is shorter than 20 characters,
                        // so it can overshoot: 18 characters plus a 10-character result gives 28,
                        // and later results are not added.
                        val summaryChanged = session.summary.length < 20
                        if (summaryChanged) {
                            session.summary += text
                        }
                        // Captured before the thread starts, so the update writes the summary as
                        // it is now.
                        val summary = session.summary
                        thread {
                            sentenceDao.addNew(sentence)
                            if (summaryChanged) {
                                val s = "5==save $session"
                                d(s)
                                sessionDao.updateSummary(App.app?.userId, session.remoteId, summary)
                            }
                        }
                    }

                    // Runs on the callback thread, not in the thread above, so recognizedIndex
                    // moves forward to each result's sampleEnd.
                    currentFileTask?.let {
                        it.recognizedIndex = sampleEnd
                        fileTaskDao.save(it)
                    }
                }
                super.onResult(text, sampleBegin, sampleEnd, isSessionEnd, wbest)
            }

            // partResult is only overwritten by non-empty text, so an empty partial keeps the last
            // text that was seen.
            override fun onPartialResult(text: String?, sampleBegin: Long, wordIndex: Int) {
                super.onPartialResult(text, sampleBegin, wordIndex)
                if(currentSession!=null) {
                    partialResult.postValue(PartialResultBean(currentSession!!.remoteId,if(text==null||text.isEmpty())"" else text))
                }else{
                    partialResult.postValue(null)
                }
                currentSession?.let {
                    if (text != null && text.isNotEmpty()) {
                        it.partResult = text
                    }
                }
            }

            override fun onSnr(snr: Double) {
                snrResult.postValue(snr)
            }

            // Publishes cleared results and notifies the listener, then fills an empty summary
            // from partResult and decides whether the session was worth keeping.
            override fun onSessionEnd() {
                if(currentSession!=null) {
                    partialResult.postValue(PartialResultBean(currentSession!!.remoteId,""))
                }else{
                    partialResult.postValue(null)
                }
                recognizeResult.postValue(null)
                var sessionEmpty = false
                currentSession?.let {
                    listener.onRecognizeFinish(it)
                    val currentSessionInDb = sessionDao.getSessionByRId(App.app?.userId, it.remoteId)
                    val duration = currentSessionInDb?.duration
                    d("sessionEmpty sessionEnd part=" + it.partResult + ", summary=" + it.summary + ",pauseSessionId=${pauseSessionId}, duration=$duration, mFileId=$mFileId")
                    if (it.summary.isEmpty()) {
                        it.summary = it.partResult
                        sessionDao.updateSummary(App.app?.userId, it.remoteId, it.summary)
                    }
                    val empty = retransmissionDao.getRetransmissions(App.app?.userId, it.remoteId, mFileId).isEmpty()
                    // A session counts as empty only when all of these hold, e.g. no pause, no
                    // text, a duration of 5000 from the database, mFileId 1 and no retransmission
                    // rows; a missing duration counts as 0.
                    sessionEmpty = pauseSessionId == 0 && it.summary.isEmpty() && it.partResult.isEmpty() && (duration ?: 0) < 10000 && mFileId <= 3 && empty
                    if (sessionEmpty) {
                        e("delete BAD SESSION (${it.remoteId}), summary=${it.summary}, partResult=${it.partResult}, duration=${it.duration}, empty=${empty}")
                    }
                }

                // The file task is marked fully recognized, with recognizedIndex derived from its
                // duration and serial number, before any deletion below.
                currentFileTask?.let {
                    it.recognizeStatus = RecognizeStatus.Recognized
                    it.recognizedIndex = PenTransform.transformLength(it.duration,it.sn)
                    fileTaskDao.save(it)
                }
                // An empty session is removed both locally and on the server, and its file task is
                // removed too.
                if (sessionEmpty) {
                    currentSession?.let {
                        sessionDao.removeById(App.app?.userId, it.remoteId)
                        TeemoService.getInstance().deleteRemoteSession(it.remoteId)
                    }
                    currentFileTask?.let {
                        fileTaskDao.remove(it)
                    }
                }
            }

            override fun onVolume(powerDB: Double) {
            }

        }
        //同步数据的listener
        val workerListener = object : WorkerListener {
            // Process-wide front-end pipeline that receives PCM, the engine and waveSave in
            // onStart.
            var frontManager = SyncFrontManager.INSTANCE
            var mLorvevelJni: AvcJniWapper? = null
            var index = 0
            var mCurrentTime = 0
            var mSessionId = 0
            var mFileId = 0
            var mSN = ""
            var fileWorkerHelper: FileWorkerHelper? = null
            var engine: DictationProcessManager? = null
            // Only appears in log lines, where it pairs decoder init and destroy entries of this
            // listener.
            var testId = System.currentTimeMillis()

            override fun onError() {
                super.onError()
            }

            // The decoder is chosen from the serial number's decode type before the id check, so
            // it is ready even when the ids are still zero.
            @Throws(FileNotFoundException::class)
            override fun onStart(startIndex: Int) {
                fileWorkerHelper?.onStart(startIndex)
                mLorvevelJni = AvcJniWapper.getWrapper(PenTransform.getDecodeType(mSN))
                val s = "-------------onStart mCurrentTime=" + mCurrentTime
                e(s)
                log("XXX.avcDecodeInit@$testId ")
                if (mSessionId == 0 || mFileId == 0)
                    return
                sessionDao.updateSyncState(App.app?.userId, mSessionId, SyncStatus.Recording)
                magicListener.mFileId = mFileId
                // The engine is built once per listener and reused if onStart runs again; TR2
                // devices pass mCurrentTime unchanged, and other devices pass it divided by 1000,
                // e.g. 5000 becomes 5.
                if (engine == null) {
                    engine = EngineFactory.forLong(stickManager.context, magicListener, PenTransform.isTR2(mSN)).apply { start() }
                    if(PenTransform.isTR2(mSN)){
                        waveSave.startDuration(mCurrentTime,mSN)
                    }else {
                        waveSave.startDuration(mCurrentTime / 1000,mSN)
                    }
                }
                frontManager.start(mSessionId, mFileId,mSN, LameManager.INSTANCE, engine!!,waveSave)

                // When a new file starts after an earlier one, the previous file task is marked
                // Synchronized with recognition reset to Created.
                lastFileTask?.let {
                    fileTaskDao.updateSyncStatusAndRecogined(App.app?.userId, it.sessionId, it.fileId, SyncStatus.Synchronized, RecognizeStatus.Created)
                }
            }

            // Reports success only for SyncStatus.Synchronized, then stops buffering, the front
            // manager and the engine, and saves the waveform in the background.
            override fun onEnd(sync: SyncStatus, lastIndex: Int) {
                fileWorkerHelper?.onEnd(sync, lastIndex)
                e("-----------------onEnd sync:" + sync)
                if (sync == SyncStatus.Synchronized) {
                    listener.onEnd(true)
                } else {
                    listener.onEnd(false)
                }
                try {
                    // Once this is set, onBuffer drops every later buffer; nothing here resets it.
                    decoderEnd = true
                    log("XXX.avcDecodeDestory @$testId")
                } finally {
                }
                frontManager.stop()
                // A 20-sample zero buffer with index -1 is fed in before the engine is stopped.
                val ss = ShortArray(20)
                engine?.feedExtAudio(-1, ss)
                engine?.stop()

                waveSave.stopDuration(mSessionId)
                // Each amplitude is narrowed with toByte so the waveform fits a ByteArray column.
                var r = ByteArray(waveSave.ampList.size)
                for (i in r.indices) {
                    r[i] = waveSave.ampList[i].toByte()
                }

                // Reads the .avc file length to work out the file task's duration; waveSave is
                // cleared only after r has been built, so r is unaffected.
                thread {
                    currentFileTask?.let {
                        val avc = FileCenter.getAvc(App.app?.userId, it.sessionId, it.fileId)
                        val length = avc.length()
                        it.duration = PenTransform.transformDuration(length,it.sn)
                        val s1 = "save fileTask duration=" + it.duration + ", mCurrentTime=" + mCurrentTime + ", sessioinId=" + it.sessionId + ", fileId=" + it.fileId
                        d(s1)
                        it.wave = r
                        fileTaskDao.save(it)
                    }
                    waveSave.clear()
                    currentSession?.let {
                        val s1 = "onEnd part=" + it.partResult + ", summary=" + it.summary
                        d(s1)
                        sessionDao.updateWave(App.app?.userId, it.remoteId, r)
                        sessionDao.updatePartResult(App.app?.userId, it.remoteId, it.partResult)
                    }
                }
            }

            var decoderEnd = false
            @Throws(IOException::class)
            override fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int) {
                if (decoderEnd)
                    return
                fileWorkerHelper?.onBuffer(dataIndex, buffer, length)
                var out: ByteArray? = null
                if (mLorvevelJni != null)
                    out = mLorvevelJni!!.avcDecodeToPcm(buffer)
                out?.let {
                    val allshortbuf = ByteArrayUtil.toShortArray2(it)
                    frontManager?.onBuffer(index++, allshortbuf)
                }

            }
        }

        // Ack from the pen: zero ids report an error; otherwise the ids are stored on
        // workerListener, a session is reused from the database or created, and a new file task is
        // inserted.
        stickManager.startRealtime(workerListener) { sessionId: Int, fileId: Int, currentTime: Int ->
            d("startRealtime ack sessionId=" + sessionId + ", fileId = " + fileId + ", currentTime=" + currentTime)
            if (sessionId == 0 || fileId == 0) {
                listener.onError()
            } else {
                workerListener.mSessionId = sessionId
                workerListener.mFileId = fileId
                workerListener.mSN = StickManager.getSn()
                workerListener.mCurrentTime = currentTime

                // App.app is dereferenced with !! here, unlike the null-safe uses elsewhere.
                file = FileCenter.getAvc(App.app!!.userId, sessionId, fileId)
                workerListener.fileWorkerHelper = FileWorkerHelper(file!!)

                val currentSessionInDB = sessionDao.getSessionByRId(App.app?.userId, sessionId)
                if (currentSessionInDB != null) {
                    currentSession = currentSessionInDB
                } else {
                    // The title is the formatted prefix plus a suffix, and a second suffix form
                    // takes effect when a location is known.
                    var createdTime = CommonUtil.constructSeesionCreateTime(sessionId)
                    val titlePrefix = CommonUtil.formaTitle(sessionId).toString()
                    var title = titlePrefix + "的录音"
                    App.app?.location?.let {
                        title = titlePrefix + "在${it}附近的录音"
                    }
                    currentSession = Session(deviceId = StickManager.getDeviceID(), remoteId = sessionId,
                            sn = StickManager.getSn(), type = SessionType.Shorthand, title = title,
                            summary = "", timestamp = createdTime, syncStatus = SyncStatus.Recording,
                            frontStatus = FrontStatus.Created, recognizeStatus = RecognizeStatus.Created,
                            recognizing = 1, userId = App.app?.userId, updatedAt = createdTime, duration = 0)
                    // currentSession is assigned before this insert finishes, so callbacks may see
                    // a session not yet in the database.
                    thread {
                        currentSession?.let {
                            sessionDao.addNew(it)
                        }
                    }
                }
                // Shifting current to last lets onStart mark the previous file as synchronized
                // when another file begins.
                lastFileTask = currentFileTask
                // The token joins deviceId, sessionId and fileId with underscores, e.g.
                // deviceId_12_3.
                currentFileTask = FileTask(token = StickManager.getDeviceID() + "_" + sessionId + "_" + fileId,
                        deviceId = StickManager.getDeviceID(), sn = StickManager.getSn(), sessionId = sessionId, fileId = fileId,
                        createOn = System.currentTimeMillis(), duration = 0, length = 0, json = getPatch(0),
                        syncStatus = SyncStatus.Synchronized, frontStatus = FrontStatus.Created, recognizeStatus = RecognizeStatus.Created,
                        recognizing = 1)
                thread {
                    currentFileTask?.let {
                        fileTaskDao.addNew(it)
                    }
                    // listener.onStart runs only after the file task insert, on the same
                    // background thread.
                    listener.onStart(sessionId, fileId, currentTime, currentSession!!)
                    d("startRealtime sessionId=" + sessionId + " fileId=" + fileId)
                }

            }
        }

    }

    /**
     * Only forwards to StickManager; engine shutdown and waveform saving in this class happen in
     * workerListener.onEnd.
     */
    fun stop() {
        stickManager.stopRealTime()
    }

    /**
     * Only forwards to StickManager.
     */
    fun pause() {
        stickManager.pauseRealtime()

    }

}
