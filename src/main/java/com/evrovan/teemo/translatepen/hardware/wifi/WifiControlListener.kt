/*
 * Callback with one method per Wi-Fi connection outcome: connected, disconnected or failed.
 */
package com.evrovan.teemo.translatepen.hardware.wifi

interface WifiControlListener {
    fun onConnected()
    fun onDisconnected()
    fun onFailed()
}
