/*
 * View model for a shorthand sync screen that ties one session id to the shared service and
 * Bluetooth manager. init registers a wave listener, a download listener and a Bluetooth state
 * listener, and for a nonzero id loads that session's stored sentences and session record on a
 * background thread. Bluetooth events update btConnected and connect, while download start and end
 * events for the current id move state to start or stop. onCleared unregisters these listeners.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothDevice

import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.bluetooth.StateListener
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.manager.DownloadListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao

import kotlin.concurrent.thread

class ShorthandSyncViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        val STATE_INIT = 0
        var STATE_START = 1
            private set
        var STATE_STOP = 2
            private set
    }

    private val sentenceDao: SentenceDao by lazy {
        MyDatabase.getInstance(application).sentenceDao()
    }

    private val sessionDao: SessionDao by lazy {
        MyDatabase.getInstance(application).sessionDao()
    }

    private val service = TeemoService.getInstance()

    /**
     * Session whose download events are tracked; 0 means init loads nothing from the database.
     */
    var id: Int = 0
    var connect: Boolean = false
    var waveListener: WaveListener? = null
    val battery = StickManager.getInstance().batteryData

    var currentSession: Session? = null

    val state = MutableLiveData<Int>().apply { value = STATE_INIT }

    //实时转写
    val partialResult = TeemoService.partialResultLiveData

    //录音转写
    val recognizeResult = TeemoService.downloadRecognizeResult

    //是否连接
    var btConnected = MutableLiveData<Boolean>()
    /**
     * Only the connected and disconnected states change btConnected and connect; any other state
     * leaves both as they were. postValue lets this run from any thread.
     */
    val listener = object : StateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            if (state == State.STATE_CONNECTED) {
                btConnected.postValue(true)
                connect = true
            } else if (state == State.STATE_DISCONNECTED) {
                btConnected.postValue(false)
                connect = false
            }
        }
    }


    /**
     * Events for other sessions are ignored, e.g. with id 5 an onStart for session 7 leaves state
     * unchanged.
     */
    private val downloadListener = object : DownloadListener {
        override fun onStart(sessionId: Int, fileId: Int) {
            if (id == sessionId)
                state.postValue(STATE_START)
        }

        override fun onEnd(sessionId: Int, fileId: Int) {
            if (id == sessionId)
                state.postValue(STATE_STOP)
        }
    }

    fun init(sessionId: Int, waveListener: WaveListener, ready:(List<Sentence>) -> Unit) {
        this.waveListener = waveListener
        id = sessionId
        service.addWaveListener(waveListener)
        service.addDownloadListener(downloadListener)
        if (sessionId != 0)
            // ready is called on this worker thread. state becomes start only after the sentences
            // are delivered, and currentSession is set after that, so a state observer can see
            // start while currentSession is still null.
            thread {
                ready(sentenceDao.getSentencesBySessionId(sessionId))
                state.postValue(STATE_START)
                currentSession = sessionDao.getSessionByRId(sessionId)
                d("currentSession=${currentSession?.title}")
            }
        StickManager.getInstance().blueManager.registerBluetoothState(listener)
    }

    override fun onCleared() {
        // waveListener is null if init never ran, so that removal is then skipped.
        waveListener?.let { service.removeWaveListener(it) }
        service.removeDownloadListener(downloadListener)
        StickManager.getInstance().blueManager.unregisterBluetoothState(listener)
    }
}
