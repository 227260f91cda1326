/*
 * Gates cloud upload and download requests on the user's network setting. Each request goes to
 * CloudService only when checkWifiSetting() allows it. Otherwise it is dropped, and the download
 * listener is never called. One shared instance comes from getInstance().
 */
package com.evrovan.teemo.translatepen.common

import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import com.evrovan.teemo.translatepen.manager.CloudService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.NetUtils

/**
 * wifi plus control
 */

class WifiControlManager {

    companion object {
        private var instance:WifiControlManager? = null
        fun getInstance() : WifiControlManager {
            // Double-checked creation: the outer check skips locking once the instance exists, and
            // the inner check stops two threads that both passed the outer check from building two
            // instances.
            if(instance == null){
                synchronized(this){
                    if(instance == null){
                        instance = WifiControlManager()
                    }
                }
            }
            return instance!!
        }
    }

    fun addUploadQueue(remoteId:Int){
        if(checkWifiSetting()){
            CloudService.getInstance().addUploadQueue(remoteId)
        }
    }

    fun getCloudSession(session:Session, listener: DownloadListener){
        if(checkWifiSetting()){
            CloudService.getInstance().getCloudSession(session,listener)
        }
    }

    /**
     * Only wifiDecode == 1 (Wi-Fi only) while off Wi-Fi blocks cloud work; any other setting allows mobile data.
     */
    fun checkWifiSetting():Boolean{
        return NetUtils.isWifi() || UserManager.getInstance().wifiDecode != 1
    }
}
