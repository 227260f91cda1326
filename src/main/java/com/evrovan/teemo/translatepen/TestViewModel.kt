/*
 * Gives a screen access to the shared TeemoService. isConnected reads the WiFi server socket
 * state, the listener methods delegate to coreManager keyed by a mode, and the two listening
 * methods send requests through wifiManager.
 */
package com.evrovan.teemo.translatepen

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.evrovan.teemo.translatepen.hardware.bluetooth.InterruptListener
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.manager.TeemoService

class TestViewModel(application: Application): AndroidViewModel(application) {
    /**
     * Fetched once when the view model is built, so every method uses this same service instance.
     */
    private val teemoService: TeemoService = TeemoService.getInstance()
    fun isConnected():Boolean{
        return teemoService.wifiManager.serverManager.state==SocketState.STATE_CONNECTED
    }
    fun registerListener(mode: Int,listener:InterruptListener){
        teemoService.coreManager.addListener(mode,listener)
    }
    fun unregisterListener(mode: Int,listener:InterruptListener){
        teemoService.coreManager.removeListener(mode,listener)
    }
    fun startListening(mode:Int,listener:InterruptListener){
        teemoService.wifiManager.downloadWithCallback(1,mode,listener)
    }
    fun stopListening(){
        teemoService.wifiManager.queueRequest(0,0)
    }
}
