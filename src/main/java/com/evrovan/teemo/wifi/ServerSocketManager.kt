/*
 * Runs a WebSocket server on port 8081 for the pen connection and turns its events into
 * SocketState updates for registered listeners. Calling disconnect() binds socketListener and
 * starts the server; onOpen and onClose then store or clear the connection in the WebSocketSender
 * given through setProtocol, which must be set first. Binary frames are queued on the
 * receive_thread handler and parsed in arrival order by a PacketParser chosen from the pen model
 * that BlueManager reports, with results going to the sender's event listener. setKeepAlive(true)
 * suppresses the pingback for the next close only.
 */
package com.evrovan.teemo.wifi

import android.os.Handler
import android.os.HandlerThread
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.hardware.wifi.ServerSocketManager as BaseSocketManager
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketStateListener
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.wifi.compatible.CompatibleProtocol2
import com.evrovan.teemo.wifi.compatible.CompatibleWifiProtocol
import com.evrovan.teemo.wifi.compatible.PacketParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import java.nio.ByteBuffer

internal class ServerSocketManager : BaseSocketManager() {

    companion object {
        /**
         * Both this property and getInstance() return the same lazily built singleton; the JvmName
         * keeps the property's Java getter from clashing with getInstance().
         */
        @get:JvmName("sharedInstance")
        val instance get() = INSTANCE
        fun getInstance() = INSTANCE

        /**
         * SYNCHRONIZED means concurrent first calls still build only one instance.
         */
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ServerSocketManager() }
    }

    private val tag = "JOHNNIE"

    override var state: SocketState = SocketState.STATE_DISCONNECTED

    /**
     * Not synchronized; each notification iterates over a copy, so a listener can remove itself
     * inside onStateChange without breaking the loop.
     */
    private val listeners = ArrayList<SocketStateListener>()

    private var receiveThread = HandlerThread("receive_thread")

    private var server: WifiSocketServer? = WifiSocketServer(8081)

    /**
     * Must stay above the handler field, because initializers run in declaration order and a
     * HandlerThread's looper is only available once the thread has started.
     */
    init {
        receiveThread.start()
    }

    private var handler = Handler(receiveThread.looper)

    /**
     * Any socket callback that arrives before setProtocol throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var protocol: WebSocketSender

    /**
     * Set by setKeepAlive; when it is true at close time, the pingback is skipped and the flag is
     * reset, so it covers a single close.
     */
    private var stopped = false

    fun setProtocol(protocol: WebSocketSender) {
        logDebug(this, "ServerSocketManager init()")
        this.protocol = protocol
    }

    private val socketListener = object : WifiSocketListener {
        override fun onOpen(conn: WebSocket?, handshake: ClientHandshake?) {
            logDebug(this, "JOHNNIE socket is STATE_CONNECTING")
            protocol.socket = conn
            state = SocketState.STATE_CONNECTING
            ArrayList(listeners).forEach { listener -> listener.onStateChange(state) }
        }

        override fun onMessage(conn: WebSocket?, message: String?) {
        }

        override fun onClose(code: Int, conn: WebSocket?) {
            logDebug(this, "JOHNNIE socket is disconnected")
            protocol.socket = null
            state = SocketState.STATE_DISCONNECTED
            ArrayList(listeners).forEach { listener -> listener.onStateChange(state) }

            // Example: setKeepAlive(true) followed by a close sends nothing and clears the flag; a
            // second close then sends the pingback with type "0".
            if (!stopped) {
                val pingbackMap: MutableMap<String, String> = HashMap()
                pingbackMap["type"] = "0"
                PingbackManager.getInstance(App.context).pingPageWithParams(Page.tr_WIFI, Tag.M_BDWFDK, pingbackMap)
            } else {
                stopped = false
            }
        }

        override fun onBinaryMessage(conn: WebSocket?, message: ByteBuffer?) {
            message ?: return
            // Parsing runs on receive_thread, so frames are handled one at a time in arrival order
            // and off the socket's callback thread.
            handler.post {
                getCompatible().parse(message.array(), protocol.event)
            }
        }
    }

    override fun addListener(listener: SocketStateListener) {
        // A listener that is already registered is ignored; a new one is told the current state
        // immediately.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            listener.onStateChange(state)
        }
    }

    override fun notifyStateChange(state: SocketState) {
        this.state = state
        ArrayList(listeners).forEach { listener -> listener.onStateChange(state) }
    }

    override fun removeListener(listener: SocketStateListener) {
        listeners.remove(listener)
    }

    fun getCompatible(): PacketParser = selectCompatibleProtocol().parser

    /**
     * Model 524 gets C1maxP; model 521 and every other or unknown channel name get C1proP.
     */
    private fun selectCompatibleProtocol(): CompatibleProtocol2 {
        val channelName = BlueManager.getInstance().channelName
        return if (PenModelHelper.isModel524(channelName)) { // C1Max-P
            CompatibleWifiProtocol.getCompatibleProtocol(CompatibleWifiProtocol.ProtocolType.C1maxP)
        } else if (PenModelHelper.isModel521(channelName)) { //C1Pro-P
            CompatibleWifiProtocol.getCompatibleProtocol(CompatibleWifiProtocol.ProtocolType.C1proP)
        } else {
            CompatibleWifiProtocol.getCompatibleProtocol(CompatibleWifiProtocol.ProtocolType.C1proP)
        }
    }

    /**
     * Binds socketListener, sets a 60-second lost-connection timeout and address reuse, then
     * starts the server; if starting throws, the error is only logged.
     */
    override fun disconnect() {
        try {
            server?.bindListener(socketListener)
            server?.setConnectionLostTimeout(60)
            server?.setReuseAddr(true)
            server?.start()
        } catch (e: java.lang.Exception) {
            logDebug(this, "$tag Start server fail")
            e.printStackTrace()
        }
    }

    override fun setKeepAlive(keepAlive: Boolean) {
        stopped = keepAlive
    }
}
