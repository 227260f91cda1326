/*
 * Callbacks a WifiSocketServer delivers for its connections; ServerSocketManager implements them
 * to track state and to hand binary frames to the parser.
 */
package com.evrovan.teemo.wifi

import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import java.nio.ByteBuffer

interface WifiSocketListener {

    fun onOpen(conn: WebSocket?, handshake: ClientHandshake?)

    fun onMessage(conn: WebSocket?, message: String?)

    fun onBinaryMessage(conn: WebSocket?, message: ByteBuffer?)

    fun onClose(code: Int, conn: WebSocket?)
}
