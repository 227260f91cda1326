/*
 * Runs a WebSocket server on the given port and hands connection open, close, text and binary
 * message events to a single bound listener. Server start and errors are only logged and are not
 * passed to the listener. bindListener must run before any client connects, because every
 * forwarded event reads the lateinit listener.
 */
package com.evrovan.teemo.wifi

import com.evrovan.teemo.log.util.logDebug
import java.net.InetSocketAddress
import java.nio.ByteBuffer

import org.java_websocket.WebSocket
import org.java_websocket.drafts.Draft
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.handshake.ServerHandshakeBuilder
import org.java_websocket.server.WebSocketServer

/**
 * WebSocket server that forwards connection events to a [WifiSocketListener].
 */
class WifiSocketServer(port: Int) : WebSocketServer(InetSocketAddress(port)) {

    private val tag = "WIFISERVER"
    /**
     * Any event that reaches the listener before bindListener throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: WifiSocketListener

    fun bindListener(callback: WifiSocketListener) {
        listener = callback
    }

    override fun onOpen(conn: WebSocket?, handshake: ClientHandshake?) {
        logDebug("$tag Some one Connected ${conn?.remoteSocketAddress} ")
        // A null connection skips the listener, so the listener always receives a non-null conn
        // here.
        conn?.apply { listener.onOpen(conn, handshake) }
    }

    override fun onClose(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {
        logDebug("$tag onClose: code = $code ,reason = $reason, remote = $remote")
        // Unlike onOpen, this is forwarded even when conn is null.
        listener.onClose(code, conn)
    }

    override fun onMessage(conn: WebSocket?, message: String?) {
        // Null text frames are dropped without reaching the listener.
        message?.apply {
            listener.onMessage(conn, message)
        }
    }

    override fun onMessage(conn: WebSocket?, message: ByteBuffer?) {
        message?.apply {
            listener.onBinaryMessage(conn, message)
        }
    }

    override fun onStart() {
        logDebug("$tag onStart")
    }

    override fun onError(conn: WebSocket?, ex: Exception?) {
        // Errors stop here and are not forwarded.
        logDebug("$tag onError : ${ex?.message}")
    }

    override fun onWebsocketHandshakeReceivedAsServer(conn: WebSocket?, draft: Draft?, request: ClientHandshake?): ServerHandshakeBuilder {
        // Returns the library's default handshake response unchanged.
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request)
    }
}
