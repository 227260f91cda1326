/*
 * Defines the Wi-Fi control surface: connection state, listener registration for both
 * WifiControlListener and WifiStateListener, scanning, hotspot, security, retry and power-save
 * switches, and release. In this base class every method is a stub, each Boolean query returns
 * false, and state stays WIFI_DISCONNECTED unless a caller assigns it. defaultImpl gives one
 * lazily built shared instance.
 */
package com.evrovan.teemo.translatepen.hardware.wifi

import android.content.Context

/**
 * wifi 连接状态管理
 *
 */
open class WifiControlManager {
    open var state: WifiState = WifiState.WIFI_DISCONNECTED
    /**
     * wifiEnabled is a read-only val, so only an override changes it; setWifiEnabled does not
     * update it here.
     */
    open val wifiEnabled = false

    companion object {
        val defaultImpl: WifiControlManager by lazy {
            WifiControlManager()
        }
    }

    open fun init(context: Context) {
    }

    open fun addWifiListener(listener: WifiControlListener) {
    }

    open fun removeWifiListener(listener: WifiControlListener) {
    }

    open fun launchWifiByUser(fromViewGuide: Boolean = true) {
    }

    open fun isConnected(): Boolean {
        return false
    }

    open fun isConnecting(): Boolean {
        return false
    }

    /**
     * The return type is nullable, so callers must handle null even though this stub never returns
     * it.
     */
    open fun getSSID(needConnect: Boolean = true): String? {
        return ""
    }

    open fun getPassword(): String? {
        return ""
    }

    open fun release() {}

    open fun addWifiStateListener(listener: WifiStateListener) {
    }

    open fun removeWifiStateListener(listener: WifiStateListener) {
    }

    /**
     * waiteEmpty defaults to true, so a call passing only timeOut gets that setting.
     */
    open fun startScan(timeOut: Int, waiteEmpty: Boolean = true) {
    }

    open fun stopScan() {}

    open fun setPowerSave(enable: Boolean) {}

    open fun isPowerSaveEnabled(): Boolean {
        return false
    }

    open fun onWifiStateChanged(wifiState: WifiState) {}

    open fun isScanning(): Boolean {
        return false
    }

    open fun setScanEnabled(enable: Boolean) {}

    open fun setHotspot(openWithPassword: Boolean) {}

    open fun setSecure(secure: Boolean) {}

    open fun setLinkRetry(retry: Boolean) {}

    open fun setWifiEnabled(enabled: Boolean) {}
}
