/*
 * Tracks a socket connection state that starts at STATE_DISCONNECTED, with listener registration
 * and keep-alive, notify and disconnect hooks; in this base class every method is empty and
 * defaultImpl is one lazily built shared instance.
 */
package com.evrovan.teemo.translatepen.hardware.wifi

/**
 * Socket 状态管理器
 *
 */
open class ServerSocketManager {

    open var state: SocketState = SocketState.STATE_DISCONNECTED

    companion object {
        val defaultImpl: ServerSocketManager by lazy {
            ServerSocketManager()
        }
    }

    open fun addListener(listener: SocketStateListener) {}

    open fun setKeepAlive(keepAlive: Boolean) {}

    open fun disconnect() {}

    open fun notifyStateChange(state: SocketState) {}

    open fun removeListener(listener: SocketStateListener) {}
}
