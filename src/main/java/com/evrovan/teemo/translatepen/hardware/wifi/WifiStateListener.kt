package com.evrovan.teemo.translatepen.hardware.wifi

/**
 * Wifi状态变化监听器
 *
 */
interface WifiStateListener {
    /**
     * The base WifiControlManager's listener methods are empty, so it never calls this.
     */
    fun onWifiStateChange(state: WifiState)
}
