/*
 * Runs a simultaneous-interpretation recording session. start() asks StickManager to open a
 * session; the WorkerListener it registers decodes pen audio buffers to PCM with AvcJniWapper and
 * passes them as shorts to SyncFrontManager, which feeds the engine built by EngineFactory. Engine
 * callbacks go through a DictationProcessListener, which updates the caller's LiveData, stores
 * Sentence rows, grows the session summary and queues foreign text for TTS. On onEnd the engine is
 * stopped, and duration and wave data are saved on a background thread. currentSession,
 * currentFileTask, engine and isSessionFinish are shared by these callbacks; stop() and
 * switchEngine() steer what onSessionEnd does.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.getDuration
import com.evrovan.teemo.k.util.getPatch
import com.evrovan.teemo.k.util.log
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.DictationProcessListener
import com.evrovan.teemo.translatepen.manager.engine.EngineFactory
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.manager.lame.SyncFrontManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import com.evrovan.teemo.translatepen.util.CommonUtil
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * Holds one active session in mutable fields. Most DAO writes run on threads started with kotlin's
 * thread {}, but onSessionEnd saves the file task on the callback's own thread.
 */
class SimultaneousCore(private val stickManager: StickManager,
                       val sessionDao: SessionDao,
                       val sentenceDao: SentenceDao,
                       val fileTaskDao: FileTaskDao) {
    /**
     * These are the only area values setArea maps onto the engine; any other value still reaches
     * the TTS thread but leaves the engine's area unchanged.
     */
    companion object {
        const val CHINESE = 0
        const val ENGNISH = 2
    }

    /**
     * Stays null until onStart runs with a non-zero session id; switchEngine replaces it while a
     * session is running.
     */
    var engine: DictationProcessManager? = null
    var currentSession: Session? = null
    var currentFileTask: FileTask? = null
    /**
     * Holds the file task from the previous start call; the next onStart writes
     * Synchronized/Created for it.
     */
    var lastFileTask: FileTask? = null

    /**
     * Gates postTTS. Change it through setIsPlay, which also creates or quits the TTS and play
     * threads.
     */
    var isPlay: Boolean = false
    var currentArea = 0
    var isPlaying = MutableLiveData<Boolean>()
    /**
     * ttsQueue and playQueue are both handed to TTSThread, and playQueue also goes to PlayThread;
     * stop() clears both.
     */
    var ttsQueue = LinkedBlockingQueue<String>()
    var playQueue = LinkedBlockingQueue<String>()
    var ttsThread: TTSThread? = null
    var playThread: PlayThread? = null

    /**
     * Collects amplitude values in ampList, which onEnd narrows into the wave byte array; the same
     * instance is handed to frontManager.start.
     */
    val waveSave = WaveSave()
    var frontManager: SyncFrontManager = SyncFrontManager.INSTANCE
    var listener: RealtimeListener? = null

    /**
     * A new Handler is made on each call. The read-append-write runs on the main thread, so
     * appends never interleave. A null current value and null text both count as empty, e.g. "ab"
     * plus null gives "ab".
     */
    private fun appendOnMain(data: MutableLiveData<String>, text: String?) {
        Handler(Looper.getMainLooper()).post { data.value = (data.value ?: "") + (text ?: "") }
    }

    /**
     * A new listener is built for each start and each switchEngine, so engine results go into the
     * LiveData objects the caller passed most recently.
     */
    private fun getNewMagicListener(partialResult: MutableLiveData<String>,
                                    result: MutableLiveData<String>,
                                    foreignTextPartialResult: MutableLiveData<String>,
                                    foreignTextResult: MutableLiveData<String>,
                                    listener: RealtimeListener): DictationProcessListener {
        return object: DictationProcessListener("simu-recognize") {
            override fun onLongAsrForeignLanguageResult(
                    foreigntext: String?,
                    chinese: String?,
                    token: Long,
                    partNo: Int,
                    foreignMode: Int,
                    isSessionEnd: Boolean,
                    sampleBegin: Long,
                    sampleEnd: Long
            ) {
                // Final text is appended to what each LiveData already holds. The append runs on
                // the main thread, so results are applied in the order they arrive.
                appendOnMain(foreignTextResult, foreigntext)
                appendOnMain(result, chinese)
                d("sessionEmpty result=${result.value}")
                d("4== $currentSession")
                currentSession?.let {
                    // Times come from integer division by 16000, e.g. sampleBegin 48000 gives 3
                    // and 47999 gives 2. fileId is fixed at 1.
                    val sentence = Sentence(deviceId = StickManager.getDeviceID(),
                            sessionRemoteId = it.remoteId,
                            fileId = 1,
                            startAt = sampleBegin / 16000,
                            endAt = sampleEnd / 16000,
                            content = chinese ?: "",
                            contentForeign = foreigntext ?: "")
                   // The insert and the summary update run on a new thread, and they change the
                   // Session object that other callbacks also read.
                   thread {
                       sentenceDao.addNew(sentence)
                       //更新
                       val summary = it.summary
                       // Text is appended only while the summary is shorter than 20 characters,
                       // and one append can go past that, e.g. 18 characters plus 10 gives 28.
                       if (summary.length < 20) {
                           it.summary = summary + chinese
                           d("5==update $it")
                           sessionDao.updateSummary(App.app?.userId, it.remoteId, it.summary)
                       }
                   }
                }
                // Only queued when playback is on and the text is non-empty (see postTTS).
                postTTS(foreigntext)
                super.onLongAsrForeignLanguageResult(foreigntext, chinese, token, partNo, foreignMode, isSessionEnd, sampleBegin, sampleEnd)
            }

            override fun onPartialResult(text: String?, sampleBegin: Long, partNo: Int) {
                super.onPartialResult(text, sampleBegin, partNo)
                // Partial results replace the LiveData value through postValue, while final
                // results are appended.
                partialResult.postValue(text)
                currentSession?.let {
                    // partResult keeps the last non-empty partial. onSessionEnd uses it as a
                    // fallback summary, and onEnd uses it to decide whether to delete the session.
                    if (text != null && text.isNotEmpty())
                        it.partResult = text
                }
            }

            override fun onLongAsrForeignLanguagePartialResult(
                    foreigntext: String?,
                    chinese: String?,
                    token: Long,
                    partNo: Int,
                    foreignMode: Int
            ) {
                super.onLongAsrForeignLanguagePartialResult(foreigntext, chinese, token, partNo, foreignMode)
                foreignTextPartialResult.postValue(foreigntext)
                partialResult.postValue(chinese)
                currentSession?.let {
                    if (chinese != null && chinese.isNotEmpty())
                        it.partResult = chinese
                }
            }

            override fun onSessionEnd() {
                d("======sessionEnd "+ isSessionFinish)
                // isSessionFinish is true only after stop(). switchEngine sets it to false before
                // it retires the old engine, so that engine's end does not mark the file
                // recognized.
                if (isSessionFinish) {
                    currentSession?.let { listener.onRecognizeFinish(it) }
                    currentFileTask?.let {
                        it.recognizeStatus = RecognizeStatus.Recognized
                        fileTaskDao.save(it)
                    }
                    currentSession?.let {
                        val part = it.partResult
                        d("sessionEmpty sessionEnd part=${part}")
                        // A session that never got a final result takes its last partial text as
                        // its summary.
                        if (it.summary.isEmpty()) {
                            it.summary = part
                            sessionDao.updateSummary(App.app?.userId, it.remoteId, it.summary)
                        }
                    }
                }
            }
        }
    }

    fun removeWaveListener(waveListener: WaveListener) {
        waveSave.removeWaveListener(waveListener)
    }
    fun addWaveListener(waveListener: WaveListener) {
        waveSave.addWaveListener(waveListener)
    }
    fun start(area: Int,
              isPlay: Boolean,
              partialResult: MutableLiveData<String>,
              result: MutableLiveData<String>,
              foreignTextPartialResult: MutableLiveData<String>,
              foreignTextResult: MutableLiveData<String>,
              listener: RealtimeListener) {
        this.currentArea = area
        this.listener = listener
        setIsPlay(isPlay)
        val magicListener = getNewMagicListener(partialResult, result, foreignTextPartialResult, foreignTextResult, listener)
        // The callback given to startSimultaneous fills mSessionId and mSN on this object, and
        // onStart builds an engine only once mSessionId is non-zero.
        val bluetoothListener = object : WorkerListener {
            var mLorvevelJni : AvcJniWapper? = null
            var mSessionId = 0
            var mSN = ""
            var testId = System.currentTimeMillis()
            var avcId = -1

            override fun onStart(startIndex: Int) {
                // The decoder type is taken from mSN; until this runs, mLorvevelJni is null and
                // onBuffer drops the incoming buffers.
                mLorvevelJni = AvcJniWapper.getWrapper(PenTransform.getDecodeType(mSN))
                e("-------------onStart")
                log("XXX.avcDecodeInit@$testId = $avcId")
                if (mSessionId != 0) {
                    // The engine is started and stored before frontManager.start so the front
                    // manager gets a running engine.
                    val pair = EngineFactory.forSimultaneous(stickManager.context, area, magicListener, PenTransform.isTR2(mSN))
                    pair.start()
                    engine = pair

                    waveSave.startDuration(0, mSN)
                    frontManager.start(mSessionId, 1, mSN, LameManager.INSTANCE, engine!!, waveSave)
                    lastFileTask?.let {
                        fileTaskDao.updateSyncStatusAndRecogined(App.app?.userId, it.sessionId, it.fileId, SyncStatus.Synchronized, RecognizeStatus.Created)
                    }
                }
            }

            override fun onEnd(sync: SyncStatus, lastIndex: Int) {
                e("-----------------onEnd ${currentSession?.remoteId}")
                try {
                    // From here on onBuffer returns at once, so no further buffers are decoded
                    // after the end.
                    decoderEnd = true
                    log("XXX.avcDecodeDestory @$testId")
                } catch (e: Throwable) {
                    throw e
                }
                frontManager.stop()
                // A 20-sample zero buffer with index -1 is fed before stop; switchEngine retires
                // an engine with the same sequence.
                val a = ShortArray(20)
                engine?.feedExtAudio(-1, a)
                engine?.stop()
                waveSave.stopDuration(mSessionId)
                //wave
                val bs = ByteArray(waveSave.ampList.size)
                for (i in 0 until bs.size) {
                    bs[i] = waveSave.ampList[i].toByte()
                }
                // Assigned and read inside the same background thread; it stays 0 when there is no
                // current file task.
                var duration = 0
                thread {
                    currentFileTask?.let {
                        duration = FileCenter.getMp3(App.app!!.userId, it.sessionId, it.fileId).getDuration()
                        it.duration = duration
                        it.wave = bs
                        fileTaskDao.save(it)
                    }

                    currentSession?.let {
                        //delete
                        if (it.summary.isEmpty() && it.partResult.isEmpty() && duration < 10 * 1000) {
                            d("delete BAD SESSION (${it.remoteId}), summary=${it.summary}, partResult=${it.partResult}, duration=${it.duration}")
                            sessionDao.remove(it)
                        } else {
                            sessionDao.updateWave(App.app?.userId, it.remoteId, bs)
                            sessionDao.updatePartResult(App.app?.userId, it.remoteId, it.partResult)
                            sessionDao.updateDuration(App.app?.userId, it.remoteId, duration)
                            val options = HashMap<String, String>()
                            // Integer division, e.g. 12500 is sent as "12".
                            options["duration"] = (duration / 1000).toString()
                            APIManager.getInstance().sendPing(Page.tr_sync_translate.name, Tag.synctranalate_duration.name, Op.auto.name, options)
                        }
                    }
                }

                // The caller is told about the end right away, without waiting for the persistence
                // thread above.
                if (sync == SyncStatus.Synchronized) {
                    listener.onEnd(true)
                } else {
                    listener.onEnd(false)
                }
            }

            // Running buffer counter for frontManager.onBuffer. It belongs to this listener
            // object, so every start call begins again at 0.
            var index = 0
            var decoderEnd = false
            override fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int) {
                if (decoderEnd) {
                    return
                }
                var pcmData: ByteArray? = null
                // Buffers are also dropped when decoding returns null, and index does not advance
                // for them.
                if (mLorvevelJni != null) {
                   pcmData = mLorvevelJni!!.avcDecodeToPcm(buffer)
                }
                if (pcmData != null) {
                    val shortArray = ByteArrayUtil.toShortArray2(pcmData)
                    frontManager.onBuffer(index++, shortArray)
                }
            }
        }
        // A sessionId of 0 means the session could not be opened; only the error callback runs
        // then, and no session or file task is made.
        stickManager.startSimultaneous(bluetoothListener) { sessionId, fileId ->
            d("startSimultaneous sessionId=${sessionId}")
            if (sessionId == 0) {
                //init fail
                listener.onError()
            } else {
                bluetoothListener.mSessionId = sessionId
                bluetoothListener.mSN = StickManager.getSn()
                    val now = System.currentTimeMillis()
                    val formatted = CommonUtil.formaTitle(sessionId)
                    // The title is built from the formatted session id, with the app location
                    // added when one is known.
                    var title = formatted + "的同传"
                    App.app?.location?.let { location ->
                        title = formatted + "在" + location + "附近的同传"
                    }
                    // An existing row for this remote id and user is reused; otherwise a new
                    // Session is built here and inserted on a background thread.
                    val tmp = sessionDao.getSessionByRId(App.app?.userId, sessionId)
                    if (tmp != null) {
                        currentSession = tmp
                    } else {
                        currentSession = com.evrovan.teemo.translatepen.room.Session(StickManager.getDeviceID(),
                                sessionId,
                                StickManager.getSn(),
                                SessionType.Simultaneous,
                                title,
                                "",
                                now,
                                SyncStatus.Created,
                                FrontStatus.Created,
                                RecognizeStatus.Created,
                                1,
                                userId = App.app?.userId,
                                updatedAt = now)
                        thread { currentSession?.let { sessionDao.addNew(it) } }
                    }

                // Each start makes a fresh file task and keeps the previous one in lastFileTask.
                // Its id joins deviceId, sessionId and fileId with underscores, e.g. "D_5_2".
                lastFileTask = currentFileTask
                currentFileTask = FileTask(StickManager.getDeviceID()+"_"+sessionId+"_"+fileId,
                        deviceId = StickManager.getDeviceID(),
                        sn = StickManager.getSn(),
                        sessionId = sessionId,
                        fileId = fileId,
                        createOn = System.currentTimeMillis(),
                        duration = 0,
                        length = 0,
                        json = getPatch(0),
                        syncStatus = SyncStatus.Synchronized,
                        frontStatus = FrontStatus.Created,
                        recognizeStatus = RecognizeStatus.Created,
                        recognizing = 1)
                thread {
                    currentFileTask?.let {
                        fileTaskDao.addNew(it)
                    }
                }
                // currentSession is non-null here because both branches above assign it.
                listener.onStart(sessionId, fileId, 0, currentSession!!)
            }
        }
    }

    /**
     * Drops null or empty text, and any text while playback is off.
     */
    fun postTTS(text: String?) {
        if (!isPlay || TextUtils.isEmpty(text)) return
        text?.let {
            ttsQueue.add(it)
        }
    }

    /**
     * true starts new TTS and play threads using currentArea, which start sets before calling
     * this; false quits both threads and clears the references.
     */
    fun setIsPlay(play: Boolean) {
        isPlay = play
        if (play) {
            ttsThread = TTSThread(currentArea, ttsQueue, playQueue)
            playThread = PlayThread(playQueue, { play -> isPlaying.postValue(play) })
            ttsThread!!.start()
            playThread!!.start()
        } else {
            ttsThread?.quit()
            playThread?.quit()
            playThread = null
            ttsThread = null
        }
    }

    /**
     * The finish flag is set before the session is stopped, so any onSessionEnd that follows sends
     * onRecognizeFinish and marks the file recognized. The threads are quit but their fields keep
     * their references, and pending text in both queues is discarded.
     */
    fun stop() {
        isSessionFinish = true
        stickManager.stopSimultaneous {  }
        ttsThread?.quit()
        playThread?.quit()
        ttsQueue.clear()
        playQueue.clear()
    }

    /**
     * The area is stored first so setIsPlay and switchEngine use it, and it is then pushed to the
     * live engine and the TTS thread.
     */
    fun setArea(area: Int) {
        currentArea = area
        when(area) {
            CHINESE -> engine?.setArea(0, "", "")
            ENGNISH -> engine?.setArea(2, "", "")
        }
        ttsThread?.setLanguage(area)
    }

    /**
     * Read by onSessionEnd; set to true by stop() and to false by switchEngine.
     */
    var isSessionFinish: Boolean = false
    /**
     * Needs start() to have set listener. The old engine is retired with the same final buffer and
     * stop as in onEnd, then a new engine is built for conferId and the conference is started
     * through APIManager, which logs the message given to its second callback.
     * frontManager.switchEngine then sends the following audio to the new engine.
     */
    fun switchEngine(conferId: String,
                     partialResult: MutableLiveData<String>,
                     result: MutableLiveData<String>,
                     foreignTextPartialResult: MutableLiveData<String>,
                     foreignTextResult: MutableLiveData<String>) {
        d("switch Meet")
        isSessionFinish = false

        val a = ShortArray(20)
        engine?.feedExtAudio(-1, a)
        engine?.stop()
        engine = null

        listener!!.let {
            val magicListener = getNewMagicListener(partialResult, result, foreignTextPartialResult, foreignTextResult, it)
            val pair = EngineFactory.forRMTSimultaneous(stickManager.context, currentArea, magicListener, PenTransform.isTR2(StickManager.getSn()))
            pair.setRMTSessionName(conferId)
            pair.start()

            APIManager.getInstance().startConference(conferId, { }, {
                msg ->
                d("startMeetSimultaneous msg:$msg")
            })
            engine = pair
            frontManager.switchEngine(engine!!)
        }
    }
}
