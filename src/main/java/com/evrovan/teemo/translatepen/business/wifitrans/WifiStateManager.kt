/*
 * Tracks whether the phone is on the pen's Wi-Fi hotspot and republishes WifiControlManager state
 * changes into the inherited stateLiveData. init must run first, because it sets the lateinit
 * wifiManager and context and registers the listener, and isConnected reads wifiManager. A
 * connection needs two checks in turn: the current SSID equals the hotspot SSID from
 * WifiControlManager, and then the text after the dash equals the trimmed Bluetooth channel name.
 * A single handshakeCompleted flag in the companion is shared by all instances. release sets it,
 * each posted state change clears it, and isEnabled returns it.
 */
package com.evrovan.teemo.translatepen.business.wifitrans

import android.content.Context
import android.net.wifi.WifiManager
import android.text.TextUtils

import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.hardware.wifi.WifiStateListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.wifi.WifiControlManager

import kotlin.LazyThreadSafetyMode

class WifiStateManager : com.evrovan.teemo.translatepen.hardware.wifi.WifiStateManager() {

    private val TAG = "WifiControlViewModel"

    companion object {
        private var handshakeCompleted = false

        /**
         * Built on the first getInstance call, and SYNCHRONIZED lets only one thread create it.
         */
        private val INSTANCE: WifiStateManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WifiStateManager() }

        fun getInstance(): WifiStateManager {
            return INSTANCE
        }
    }

    private lateinit var wifiManager: WifiManager
    private val penManager = StickManager.getInstance()
    private lateinit var appContext: Context

    private val stateListener = object: WifiStateListener {
        override fun onWifiStateChange(state: WifiState) {
            logDebug(this, "$TAG onStateChange state:$state, stateLiveData.value:${stateLiveData.value}")
            // Only a real change is posted, so a repeated identical state neither resets the flag
            // nor notifies observers.
            if (state != stateLiveData.value) {
                handshakeCompleted = false
                logDebug(this, "$TAG onStateChange postValue state:$state")
                stateLiveData.postValue(state)
            }
        }
    }

    override fun init(context: Context) {
        appContext = context.applicationContext
        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        WifiControlManager.instance.addWifiStateListener(stateListener)
    }

    override fun isEnabled(): Boolean {
        return handshakeCompleted
    }

    override fun release() {
        handshakeCompleted = true
    }

    // Compares the part after "-" of the connected SSID (Android wraps it in quotes) with the pen's channel name from index 12
    private fun isSnMatched(): Boolean {
        val wifiInfo = wifiManager.connectionInfo
        val ssid = wifiInfo.ssid
        var uuid = BlueManager.getInstance().channelName
        // Example: the SSID "\"Teemo-1234\"" trims to Teemo-1234 and yields 1234. With no dash,
        // substringAfter returns the whole trimmed SSID.
        val wifiSn = ssid.trim('"').substringAfter("-")
        val penSn = if (TextUtils.isEmpty(uuid)) "" else uuid!!.drop(12)
        logDebug(this, "$TAG isHandShakeCompleted wifiSn:$wifiSn  penSn:$penSn")
        return wifiSn == penSn
    }

    override fun isConnected(): Boolean {
        val wifiInfo = wifiManager.connectionInfo
        logDebug(this, "$TAG checkConnection wifiInfo.getSSID():${wifiInfo.ssid}  WIFI_HOTSPOT_SSID:${WifiControlManager.instance.getSSID()}")
        return if (wifiInfo.ssid == WifiControlManager.instance.getSSID()) {
            if (isSnMatched()) {
                logDebug(this, "$TAG checkConnection success ")
                true
            } else {
                false
            }
        } else {
            logDebug(this, "$TAG checkConnection fail")
            return false
        }
    }

}
