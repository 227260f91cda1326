/*
 * Sends binary frames to the pen over the WebSocket that ServerSocketManager stores in socket on
 * open and clears on close, and holds the event listener that parsed packets are delivered to.
 */
package com.evrovan.teemo.wifi

import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.util.ThreadUtil
import org.java_websocket.WebSocket
import java.util.concurrent.locks.ReentrantLock

class WebSocketSender(val event: WifiEventListener, private var manager: WifiStickManager) {

    companion object

    var socket: WebSocket? = null
    private val lock = ReentrantLock()

    fun send(data: ByteArray): Boolean {
        // socket is read when the task runs, so a frame is dropped if the connection closed or was
        // cleared in the meantime.
        ThreadUtil.runInBackground {
            logDebug(this, "JOHNNIE $socket - $lock")
            socket?.apply {
                logDebug(this@WebSocketSender, "JOHNNIE send beagin")
                if (isOpen) {
                    send(data)
                }
                logDebug(this@WebSocketSender, "JOHNNIE send ok ${bytesToHex(this@WebSocketSender, data)}")
            }
        }
        return false
    }
}
