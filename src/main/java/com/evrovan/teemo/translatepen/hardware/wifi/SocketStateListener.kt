/*
 * Callback that receives a SocketState when a socket connection's state changes.
 */
package com.evrovan.teemo.translatepen.hardware.wifi

/**
 * Socket状态变化监听器
 *
 */
interface SocketStateListener {
    fun onStateChange(state: SocketState)
}
