/*
 * A view model runs simultaneous interpretation with a pen device through teemoService, and it
 * keeps area and language paired. registerObservers clears the four text LiveData and adds a sync
 * listener and a Bluetooth listener. onCleared removes those two listeners, plus any wave listener
 * stored by attachListener. startSimultaneous sends two analytics pingbacks and posts a start
 * title before it passes area, isPlay and the text LiveData to the service, which fills them.
 * Stopping happens through saveMeeting, or through the main-looper handler when it gets
 * msgWaitCnf.
 */
package com.evrovan.teemo.translatepen.business.simultaneous.viewmodel

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.HashMap

class StickSimuViewModel(application: Application) : AbsSimuViewModel(application) {

    private val batteryLiveData = StickManager.getInstance().batteryStatus
    /**
     * Bluetooth connection changes are mirrored into playStateLiveData: connected posts true,
     * disconnected posts false, and any other state leaves it unchanged. postValue lets the
     * callback run off the main thread, because observers still receive the value on the main
     * thread.
     */
    private val bluetoothCallback = object : ConnectStateListener {

        override fun onStateChange(device: BluetoothDevice?, state: State) {
            when (state) {
                State.STATE_DISCONNECTED -> {
                    playStateLiveData.postValue(false)
                }
                State.STATE_CONNECTED -> {
                    playStateLiveData.postValue(true)
                }
                else -> {}
            }
        }
    }

    //录音等待确认超时，MSG_WAIT_CNF
    private val msgWaitCnf = 111

    //取消等待确认，MSG_ALT_WAIT
    private val MSG_ALT_WAIT = 112

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread sends
     * the message. Only msgWaitCnf is acted on, by stopping the session, and any other what value
     * is ignored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.let {
                if (it.what == msgWaitCnf) {
                    logDebug("MSG_WAIT_CNF")
                    teemoService.stopSimultaneous()
                }
            }
        }
    }

    /**
     * Toggles between area 0 and area 2, with the source language first in language. Any area
     * other than 0 switches to 0.
     */
    override fun switchLanguage() {
        // Both branches update area and language together before calling switchMode, so the core
        // gets the new area value.
        if (area == 0) {
            area = 2
            language = "en-US_zh-cmn-Hans-CN"
            teemoService.simultaneousCore.switchMode(area)
        } else {
            area = 0
            language = "zh-cmn-Hans-CN_en-US"
            teemoService.simultaneousCore.switchMode(area)
        }
    }

    override fun registerObservers() {
        // These writes use setValue, so registerObservers has to be called on the main thread.
        partialText.value = ""
        contentText.value = ""
        partialForeignText.value =""
        contentForeignText.value = ""
        // Each listener added here must be balanced by the removals in onCleared.
        teemoService.addSyncListener(syncCallback)
       StickManager.getInstance().blueManager.addConnectStateListener(bluetoothCallback)
        // Rebuilds language from area so the two agree, using the same pairs as
        // switchLanguage.
        if (area == 0) language = "zh-cmn-Hans-CN_en-US" else language = "en-US_zh-cmn-Hans-CN"
    }

    override fun attachListener(listener : WaveListener) {
        // The listener is kept so that onCleared can remove the same instance from
        // simultaneousCore.
        this.listener = listener
        teemoService.simultaneousCore.addWaveListener(listener)
    }

    override fun startSimultaneous() {
        // The two pingbacks below both read language at this moment, so a switchLanguage made
        // before starting is what gets reported.
        isPlay = true
         val data = HashMap<String, String>()
         data.put("language", language)
         APIManager.getInstance().sendPingback(Page.tr_sync_translate.name, Tag.action_start_synctranslate.name, Op.auto.name, data)
        
        val data1 = HashMap<String, String>()
        // If session is null, this sends the string "null", not an empty value.
        data1.put("create_time", session?.remoteId.toString())
        data1.put("language", language)
        APIManager.getInstance().sendPingback(Page.tr_simulinterpret.name, Tag.start_simulinterpret.name, Op.click.name, data1)
        
        // Only an exact match with "tr2" picks the tr2 title, and every other pen model falls
        // through to the c1 title.
        if (UserManager.getInstance().penModel == "tr2") {
            titleLiveData.postValue(TimeUtils.getString(R.string.simultaneous_tr2_start))
        } else {
            titleLiveData.postValue(TimeUtils.getString(R.string.simultaneous_c1_start))
        }
        // The service receives the LiveData objects themselves and writes recognized and
        // translated text into them as the session runs.
        teemoService.startSimultaneous(area, isPlay, partialText, contentText, partialForeignText, contentForeignText)
    }

    override fun saveMeeting() {
        // The saving title is posted before the stop request, so the UI shows it while the session
        // shuts down.
        titleLiveData.postValue(TimeUtils.getString(R.string.simultaneous_saving))
            teemoService.stopSimultaneous()
    }

    override fun joinConference(conferId: String){
        teemoService.joinConfer(conferId)
    }

    /**
     * Cleanup removes what registerObservers and attachListener added, and the wave listener is
     * removed only if attachListener stored one.
     */
    override fun onCleared() {
        super.onCleared()
        teemoService.removeSyncListener(syncCallback)
        listener?.let {
            teemoService.simultaneousCore.removeWaveListener(it)
        }
        StickManager.getInstance().blueManager.removeConnectStateListener(bluetoothCallback)
    }

}
