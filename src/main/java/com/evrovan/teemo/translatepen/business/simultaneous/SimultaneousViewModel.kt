/*
 * Drives a simultaneous interpretation screen. It starts and stops sessions on TeemoService and
 * mirrors engine callbacks and Bluetooth state into LiveData. Battery and space-full flags are
 * taken from StickManager. init() must run first: it resets the text LiveData, sets languageTag
 * from the stored area and registers the engine and Bluetooth listeners that onCleared() later
 * removes. start() and stop() show a loading message that the engine listener clears when the
 * session starts, ends or fails. That listener also records currentSession, which saveTitle() and
 * sessionEmpty() work on, and analytics pings tag each step with languageTag.
 */
package com.evrovan.teemo.translatepen.business.simultaneous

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
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.SimultaneousListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.preference.Preference
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.util.CommonUtil

import java.util.HashMap

import kotlin.concurrent.thread

class SimultaneousViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every start, stop, mode and playback change in this class goes through this service
     * instance.
     */
    private var service = TeemoService.getInstance()

    var btConnected = MutableLiveData<Boolean>()
    /**
     * Taken straight from StickManager, so this and isSpaceFull hold its values rather than
     * anything this class sets.
     */
    var battery = StickManager.getInstance().batteryData
    /**
     * Moves from STATE_INIT to STATE_START, STATE_STOP or STATE_ERROR only through engineListener
     * callbacks.
     */
    val state = MutableLiveData<Int>().apply { value = STATE_INIT }
    /**
     * The four text holders are cleared by init() and handed to the service on each start().
     */
    val partialResult = MutableLiveData<String>()
    val result = MutableLiveData<String>()
    val foreignTextPartialResult = MutableLiveData<String>()
    val foreignTextResult = MutableLiveData<String>()
    private var waveListener: WaveListener? = null


    // 0: Chinese to English, 2: English to Chinese
    var area by Preference("last_area", 0)

    /**
     * Stored preference for spoken playback; switchPlay() flips it and copies it into isPlayUI and
     * the service.
     */
    var isPlay by Preference("isOpenPlay", false)

    val isPlayUI = MutableLiveData<Boolean>()

    /**
     * Holds the message for the pending start or stop; null means no operation is waiting.
     */
    var loading = MutableLiveData<String>()

    var isSpaceFull = StickManager.getInstance().isSpaceFull

    val sessionDao by lazy { MyDatabase.getInstance(application).sessionDao() }
    /**
     * Set by engineListener.onStart. While it is null, saveTitle does nothing and sessionEmpty
     * returns true.
     */
    var currentSession: Session? = null

    /**
     * Callbacks use postValue so they can arrive on any thread. Each one clears loading, so a
     * pending start or stop message disappears however the operation ends.
     */
    private val engineListener = object : SimultaneousListener {
        override fun onStart(session: Session) {
            this@SimultaneousViewModel.loading.postValue(null)
            state.postValue(STATE_START)
            currentSession = session
            val map = HashMap<String, String>()
            map["language"] = languageTag
            APIManager.getInstance().sendPing(
                Page.tr_sync_translate.name,
                Tag.action_successed_synctranslate.name,
                Op.auto.name, map
            )
        }

        override fun onEnd() {
            this@SimultaneousViewModel.loading.postValue(null)
            state.postValue(STATE_STOP)
            val map = HashMap<String, String>()
            map["language"] = languageTag
            APIManager.getInstance()
                .sendPing(Page.tr_sync_translate.name, Tag.action_end_synctranslate.name, Op.auto.name, map)
        }

        override fun onError() {
            this@SimultaneousViewModel.loading.postValue(null)
            state.postValue(STATE_ERROR)
        }

    }

    /**
     * Toggles area between 0 and 2, with any value other than 0 going back to 0. It keeps
     * languageTag and the core's mode in step with area.
     */
    fun switchLanguage() {
        if (area == 0) {
            area = 2
            languageTag = "en-US_zh-cmn-Hans-CN"
            service.simultaneousCore.switchMode(2)
        } else {
            area = 0
            languageTag = "zh-cmn-Hans-CN_en-US"
            service.simultaneousCore.switchMode(0)
        }
    }

    /**
     * Uses setValue for the text holders, so it must be called on the main thread.
     */
    fun init() {
        partialResult.value = ""
        result.value = ""
        foreignTextPartialResult.value = ""
        foreignTextResult.value = ""
        isPlayUI.postValue(isPlay)
        service.addSimultaneousListener(engineListener)
        StickManager.getInstance().blueManager.registerBluetoothState(listener)
        if (area == 0) {
            languageTag = "zh-cmn-Hans-CN_en-US"
        } else {
            languageTag = "en-US_zh-cmn-Hans-CN"
        }
    }

    /**
     * Only the last listener is remembered, and onCleared removes only that one from the core.
     */
    fun addWaveListener(listener: WaveListener) {
        this.waveListener = listener
        service.simultaneousCore.addWaveListener(listener)
    }

    /**
     * Writes on a background thread, keyed by the current user id and the session's remoteId; the
     * title is dropped if no session has started.
     */
    fun saveTitle(title: String) {
        if (currentSession != null) {
            thread {
                sessionDao.updateTitle(App.app?.getUserId(), currentSession!!.remoteId, title)
            }
        }
    }

    /**
     * Undoes what init() and addWaveListener() registered, so the service and Bluetooth manager
     * stop holding this ViewModel's listeners.
     */
    override fun onCleared() {
        super.onCleared()
        service.removeSimultaneousListener(engineListener)
        waveListener?.apply {
            service.simultaneousCore.removeWaveListener(this)
        }
        StickManager.getInstance().blueManager.unregisterBluetoothState(listener)
    }

    fun start() {
        val map = HashMap<String, String>()
        map["language"] = languageTag
        APIManager.getInstance().sendPing(
            Page.tr_sync_translate.name,
            Tag.action_start_synctranslate.name,
            Op.auto.name, map
        )
        val map2 = HashMap<String, String>()
        // Before any session has started, currentSession is null and create_time is sent as the
        // text "null".
        map2["create_time"] = currentSession?.remoteId.toString()
        map2["language"] = languageTag
        APIManager.getInstance().sendPing(
                Page.tr_simulinterpret.name,
                Tag.start_simulinterpret.name,
                Op.click.name, map2
        )
        // The waiting message depends on the pen model; engineListener clears it on start, end or
        // error.
        if (UserManager.getInstance().getPenModel() == "c1") {
            loading.postValue(CommonUtil.getString(R.string.simultaneous_c1_start))
        } else {
            loading.postValue(CommonUtil.getString(R.string.simultaneous_tr2_start))
        }
        // The service gets the current area and isPlay, plus the four text holders reset in
        // init().
        service.startSimultaneous(area, isPlay, partialResult, result, foreignTextPartialResult, foreignTextResult)
    }

    fun stop() {
        // The saving message stays until engineListener reports onEnd or onError.
        loading.postValue(CommonUtil.getString(R.string.simultaneous_saving))
        service.stopSimultaneous()
    }

    fun startMeet(conferId: String) {
        service.simultaneousCore.switchMeet(conferId)
    }

    fun switchPlay() {
        isPlay = !isPlay
        isPlayUI.postValue(isPlay)
        service.setIsPlay(isPlay)
    }

    /**
     * Initial value only; init() and switchLanguage() overwrite it from area, and every analytics
     * ping here reads it.
     */
    var languageTag = "en-US_zh-cmn-Hans-CN"

    // Deletes a session without text that is shorter than 10 seconds; returns true if nothing was kept.
    fun sessionEmpty(): Boolean {
        // Reads the database on the calling thread. Example: with empty summary and partResult, a
        // duration of 7500 ms deletes the session and reports duration "7". The same session at
        // 12000 ms is kept, reports "12" and returns false.
        if (currentSession != null) {
            val sessionId = currentSession!!.remoteId
            d("sessionEmpty sessionId = $sessionId")
            val map = HashMap<String, String>()
            map["language"] = languageTag
            val session = sessionDao.getSessionByRId(App.app?.getUserId(), sessionId)
            val duration = session?.duration
            // A session missing from the database counts as empty and is reported with duration 0.
            if (session == null) {
                d("sessionEmpty session == null")
                map["duration"] = "0"
                APIManager.getInstance()
                        .sendPing(
                                Page.tr_simulinterpret.name,
                                Tag.end_simulinterpret.name,
                                Op.click.name,
                                map
                        )
                return true
            }
            d("sessionEmpty summary = ${session.summary} , part=${session.partResult}, duration=${duration ?: 0}")
            // A null duration counts as 0, so such a session is deleted whenever both texts are
            // empty.
            if (session.summary.isEmpty() && session.partResult.isEmpty() && (session.duration ?: 0) < 10 * 1000) {
                d("sessionEmpty ${session.remoteId} summary is empty")
                sessionDao.removeById(App.app?.getUserId(), session.remoteId)
                map["duration"] = ((duration ?: 0) / 1000).toString()
                APIManager.getInstance()
                        .sendPing(
                                Page.tr_simulinterpret.name,
                                Tag.end_simulinterpret.name,
                                Op.click.name,
                                map
                        )
                return true
            }
            map["duration"] = ((duration ?: 0) / 1000).toString()
            APIManager.getInstance()
                    .sendPing(
                            Page.tr_simulinterpret.name,
                            Tag.end_simulinterpret.name,
                            Op.click.name,
                            map
                    )
            return false
        }
        return true
    }

    /**
     * Only connected and disconnected states change btConnected; any other state leaves the last
     * value.
     */
    private val listener = object : StateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            if (state == State.STATE_DISCONNECTED) {
                this@SimultaneousViewModel.btConnected.postValue(false)
            } else if (state == State.STATE_CONNECTED) {
                this@SimultaneousViewModel.btConnected.postValue(true)
            }
        }
    }

    companion object {
        /**
         * Values posted to state; STATE_INIT is only ever the initial value.
         */
        val STATE_INIT = 0
        val STATE_START = 1
        val STATE_STOP = 2
        val STATE_ERROR = 3
    }

    private val MSG_WAIT_CNF = 111
    private val MSG_REFRESH_WAVE = 112
    /**
     * Runs on the main looper. A MSG_WAIT_CNF message stops the running session, and other message
     * codes are ignored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == MSG_WAIT_CNF) {
                d("MSG_WAIT_CNF")
                service.stopSimultaneous()
            }
        }
    }

}
