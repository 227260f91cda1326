/*
 * Runs a recording screen. It sends start, pause and stop requests to TeemoService, and turns the
 * service's engine callbacks and the pen's record-state callbacks into one `state` LiveData plus a
 * `loading` message. The three-argument init registers the wave, engine, Bluetooth and
 * record-state listeners, and onCleared removes them again. A main-looper handler enforces two
 * timeouts: the first start must be confirmed by onStart, and a pause must be confirmed by some
 * reply. The wannaPause and wannaStop flags let onEnd tell a pause apart from a stop.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.bluetooth.StateListener
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.manager.EngineListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickState
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao

import kotlin.concurrent.thread

class NewShorthandViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * These are the values posted to `state`, which starts at STATE_INIT.
     */
    companion object {
        val STATE_INIT = 0
        val STATE_RECORDING = 1
        val STATE_PAUSE = 2
        val STATE_STOP = 3
        val STATE_ERROR = 4
    }

    /**
     * A non-null text is a waiting message, and posting null clears it. Each engine and
     * record-state callback clears it.
     */
    val loading = MutableLiveData<String>()//加载中...

    val state = MutableLiveData<Int>().also { it.value = STATE_INIT }

    /**
     * Both DAOs are created on first use. They are queried from worker threads and from inside
     * listener callbacks.
     */
    private val sentenceDao: SentenceDao by lazy {
        MyDatabase.getInstance(application).sentenceDao()
    }

    private val sessionDao: SessionDao by lazy {
        MyDatabase.getInstance(application).sessionDao()
    }

    private val service = TeemoService.getInstance()

    /**
     * These LiveData objects belong to the service and manager singletons and are only exposed
     * here.
     */
    val battery: MutableLiveData<Int> = StickManager.getInstance().batteryData//电量
    val cDuration: MutableLiveData<Long> = service.getMsDuration()//录音时长
    val partialResult = TeemoService.getInstance().realtimeCore.partialResult
    val recognizeResult = TeemoService.getInstance().realtimeCore.recognizeResult


    /**
     * Receives the new session id only when onStart reports a session different from the one
     * already held, so the screen can reload.
     */
    val init = MutableLiveData<Int>()

    /**
     * init does not set this, because its parameter shadows it. It stays null until the first
     * engine onStart.
     */
    var sessionId: Int?=null
    var connect = false
    /**
     * Mirrors connect and disconnect events into btConnected and connect, and ignores every other
     * state. It uses postValue because the callback thread is not fixed.
     */
    val listener = object : StateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            if (state == State.STATE_CONNECTED) {
                (btConnected as MutableLiveData<Boolean>).postValue(true)
                connect = true
            } else if (state == State.STATE_DISCONNECTED) {
                (btConnected as MutableLiveData<Boolean>).postValue(false)
                connect = false
            }
        }
    }
    var btConnected = MutableLiveData<Boolean>()

    /**
     * pause() and stop() set these flags, and onEnd consumes them. If onEnd arrives with neither
     * flag set, `state` is left unchanged.
     */
    var wannaPause = false
    var wannaStop = false
    var currentSession: Session? = null

    var waveListener: WaveListener? = null

    /**
     * A non-zero sessionId resumes a stored session: sentences are loaded on a worker thread,
     * passed to ready on that same thread, and `state` becomes RECORDING. A zero sessionId starts
     * a new recording instead. The listeners are registered in both cases.
     */
    fun init(sessionId: Int, waveListener: WaveListener, ready: (List<Sentence>) -> Unit) {
        this.waveListener = waveListener
        service.realtimeCore.addWaveListener(waveListener)
        service.addEngineListener(engineListener)

        if (sessionId != 0) {
            thread {
                ready(sentenceDao.getSentencesBySessionId(sessionId))
                state.postValue(STATE_RECORDING)
                currentSession = sessionDao.getSessionByRId(sessionId)
                d("currentSession=${currentSession?.title}")
            }
        } else {
            start()
        }
        //蓝牙状态
        StickManager.getInstance().blueManager.registerBluetoothState(listener)

        service.stickManager.registerRecordStateChangeListener(recordStateChangeListener)
    }

    /**
     * Loads the sentences only. It registers no listeners, so `state` never moves past STATE_INIT.
     */
    fun init(sessionId: Int, ready: (List<Sentence>) -> Unit) {
        thread {
            ready(sentenceDao.getSentencesBySessionId(sessionId))
        }
    }

    /**
     * Only the first start() arms the 5000 ms confirmation timeout. Resuming after a pause arms
     * nothing.
     */
    var isFirst = true
    fun start() {
        d("start isFirst=$isFirst")
        if (isFirst) {
            isFirst = false
            loading.postValue("等待翻译笔开始录音...")
            // If onStart has not removed this message within 5 s, the handler stops the recording.
            handler.sendEmptyMessageDelayed(MSG_WAIT_CNF, 5000)
        }
        service.startRealtime()
    }

    fun pause() {
        // The flag is set before the request so that the following onEnd maps to PAUSE. If nothing
        // answers within 500 ms, a waiting message is shown.
        wannaPause = true
        handler.sendEmptyMessageDelayed(MSG_WAIT_PAUSE_RES, 500)
        service.pauseRealtime()
    }

    fun stop() {
        // Unlike pause, stop arms no timeout.
        wannaStop = true
        service.stopRecord()
    }

    /**
     * Toggles between recording and paused. INIT, STOP and ERROR are ignored.
     */
    fun switch_() {
        if (state.value == STATE_RECORDING) {
            pause()
        } else if (state.value == STATE_PAUSE) {
            start()
        }
    }

    fun saveTitle(title: String) {
        // This does nothing until a session is known. The title is stored by the session's
        // remoteId.
        if (currentSession != null) {
            thread {
                sessionDao.updateTitle(currentSession!!.remoteId, title)
            }
        }
    }

    override fun onCleared() {
        waveListener?.let { service.realtimeCore.removeWaveListener(it) }
        service.removeEngineListener(engineListener)
        StickManager.getInstance().blueManager.unregisterBluetoothState(listener)
        service.stickManager.unRegisterRecordStateChangeListener(recordStateChangeListener)
    }

    fun exit() {
        service.stopRecord()
    }

    /**
     * Events are dropped until currentSession is known. For example, a new recording ignores them
     * before its first onStart. Every other event cancels both handler timeouts and clears loading
     * before its state is mapped.
     */
    private val recordStateChangeListener = object : StickManager.RecordStateChangeListener {
        override fun onStateChange(s: StickState) {
            d("record onStateChange $s")
            currentSession ?: return
            handler.removeCallbacksAndMessages(null)
            loading.postValue(null)
            when (s) {
                StickState.RECORDING -> {
                    state.postValue(STATE_RECORDING)
                }
                StickState.PAUSED -> {
                    state.postValue(STATE_PAUSE)
                }
                StickState.STOP -> {
                    state.postValue(STATE_STOP)
                }
                else -> {
                }
            }
        }
    }

    private val engineListener = object : EngineListener {
        // Cancels only the confirmation timeout, so a pending pause message can still fire.
        override fun onStart(_sessionId: Int, fileId: Int) {
            handler.removeMessages(MSG_WAIT_CNF)
            loading.postValue(null)
            state.postValue(STATE_RECORDING)

            // The first onStart adopts the pen's session id. A later, different id switches to
            // that session and is announced through `init`.
            if (sessionId == null) {
                sessionId = _sessionId
                currentSession = sessionDao.getSessionByRId(_sessionId)
                d("currentSession=${currentSession?.title}")
            } else {
                // The pen reported a different session: switch to it
                if (sessionId != _sessionId) {
                    sessionId = _sessionId
                    currentSession = sessionDao.getSessionByRId(_sessionId)
                    init.postValue(sessionId)
                }
            }

        }

        // Cancels all pending timeouts, including the 5 s confirmation, so the recording is not
        // stopped by the handler afterward.
        override fun onError() {
            d("onError")
            handler.removeCallbacksAndMessages(null)
            loading.postValue(null)
            state.postValue(STATE_ERROR)
        }

        // The sessionId parameter shadows the property and is not used here.
        override fun onEnd(sessionId: Int, fileId: Int) {
            d("Shorthand Activity .onEnd")
            handler.removeCallbacksAndMessages(null)
            loading.postValue(null)
            // Pause is checked first. If both flags are set, STATE_PAUSE wins and wannaStop stays
            // set for the next onEnd.
            if (wannaPause) {
                wannaPause = false
                state.postValue(STATE_PAUSE)
            } else if (wannaStop) {
                wannaStop = false
                state.postValue(STATE_STOP)
            }
        }
    }

    private val MSG_WAIT_CNF = 111
    private val MSG_WAIT_PAUSE_RES = 112
    /**
     * Runs on the main looper. removeCallbacksAndMessages(null) elsewhere cancels both message
     * types at once.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                MSG_WAIT_CNF -> {
                    d("MSG_WAIT_CNF")
                    service.stopRecord()
                }
                MSG_WAIT_PAUSE_RES -> {
                    loading.postValue("正在通知翻译笔暂停录音")
                }
            }
        }
    }

    /**
     * Reads the session again from the database on the caller's thread. It returns true when no
     * session is known, when the row is missing, or when the summary is empty, no partial text
     * exists and the duration is below 10000. For example, an empty summary with no partial text
     * gives true at 8000 and false at 12000.
     */
    fun sessionEmpty(): Boolean {
        currentSession?.let {
            val sessionId = it.remoteId
            d("sessionEmpty sessionId = $sessionId")
            val session = sessionDao.getSessionByRId(sessionId)
            if (session == null) {
                d("sessionEmpty session == null")
                return true
            } else {
                val duration = session.duration ?: 0
                // When the stored partial result is null or empty, it falls back to the live
                // recognizer's current partial result.
                val partResult = if (session.partResult.isNullOrEmpty()) service.realtimeCore.partialResult.value else session.partResult
                d("sessionEmpty summary = ${session.summary} , part=${partResult}, duration=${duration}")
                //语音时长大于10秒，或有识别内容
                if (session.summary.isEmpty()) {
                    if (partResult.isNullOrEmpty() && (session.duration ?: 0) < 10 * 1000) {
                        d("sessionEmpty ${session.remoteId} summary is empty, 不提示保存弹窗")
                        return true
                    }
                }
                return false
            }
        }
        return true
    }
}
