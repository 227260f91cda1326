/*
 * Builds the outgoing requests for the stick. Each TaskFactory override picks one
 * WifiPacketBuilder packet and wraps it in a StickWifiTask. The overloads differ only in parameter
 * types, so callers choose the request through their arguments: a Boolean second argument gives a
 * handshake, and a Long gives a file list. The handshake, listener-bearing speed test, file-list
 * and download tasks set waitForResponse to true. The listener-free speed test sets it to false.
 */
package com.evrovan.teemo.wifi.compatible.messages

import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.wifi.StickWifiTask
import com.evrovan.teemo.wifi.WifiEventListener
import com.evrovan.teemo.wifi.WifiStickManager
import com.evrovan.teemo.wifi.compatible.TaskFactory

/**
 * Each overload wraps one request packet in a StickWifiTask bound to WifiStickManager.INSTANCE.
 * Task names are labels; replies are routed by the numeric command type in the packet, not by
 * these names.
 */
object WifiRequestBuilder : TaskFactory() {
    /**
     * audioOnly is passed straight into the handshake packet and nowhere else.
     */
    override fun createTask(listener: WifiEventListener?, audioOnly: Boolean): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_HANDSHAKE"
            , payload = WifiPacketBuilder.buildHandshakePacket(audioOnly)
            , request = listener
            , manager = WifiStickManager.INSTANCE
            , waitForResponse = true
        )
    }

    /**
     * Sends the same packet as the overload below, but carries a listener and waits for a reply.
     */
    override fun createTask(size: Int, total: Int, listener: WifiEventListener?): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_WIFI_SPEED_TEST",
            payload = WifiPacketBuilder.buildSpeedTestPacket(size, total),
            request = listener,
            manager = WifiStickManager.INSTANCE,
            waitForResponse = true
        )
    }

    /**
     * Sends the speed-test packet with no listener and without waiting, so a caller can send
     * probes without tracking any reply.
     */
    override fun createTask(size: Int, total: Int): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_WIFI_SPEED_TEST",
            payload = WifiPacketBuilder.buildSpeedTestPacket(size, total),
            request = null,
            manager = WifiStickManager.INSTANCE,
            waitForResponse = false
        )
    }

    /**
     * The offset is a Long here. The reply's own offset field is what seeds the record numbering
     * in ResponseDispatcher's file-list handler.
     */
    override fun createTask(
        listener: WifiEventListener?,
        offset: Long
    ): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_FILE_LIST",
            payload = WifiPacketBuilder.buildFileListPacket(offset),
            request = listener,
            manager = WifiStickManager.INSTANCE,
            waitForResponse = true
        )
    }

    /**
     * The session is appended to the task name, so downloads of different sessions get different
     * labels. The RecordType reaches the packet builder as the enum itself.
     */
    override fun createTask(
        listener: WifiEventListener?,
        session: Long,
        offset: Int,
        length: Int,
        type: RecordType
    ): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_FILE_DOWN-${session}",
            payload = WifiPacketBuilder.buildFileDownloadPacket(session, offset, length, type),
            request = listener,
            manager = WifiStickManager.INSTANCE,
            waitForResponse = true
        )
    }

    /**
     * waitForResponse is not passed here, so StickWifiTask's default applies. The same holds for the
     * power, close and stop-download tasks below.
     */
    override fun createTask(listener: WifiEventListener?, session: Long, content: Int): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_FILE_DELETE",
            payload = WifiPacketBuilder.buildFileDeletePacket(session, content),
            request = listener,
            manager = WifiStickManager.INSTANCE
        )
    }

    /**
     * A power heartbeat with no listener of its own. Its reply, command type 3 in
     * ResponseDispatcher, goes to onProgress.
     */
    override fun createDefaultTask(): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_POWNER",
            payload = WifiPacketBuilder.buildPowerHeartbeatPacket(),
            request = null,
            manager = WifiStickManager.INSTANCE
        )
    }

    /**
     * A close request, also built without a listener.
     */
    override fun createEmptyTask(): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_WIFI_CLOSE",
            payload = WifiPacketBuilder.buildWifiClosePacket(),
            request = null,
            manager = WifiStickManager.INSTANCE
        )
    }

    /**
     * Differs from the delete overload only in its third parameter type, RecordType instead of
     * Int. Unlike the download task, this one converts the type to its numeric code with
     * RecordType.getCode before building the packet.
     */
    override fun createTask(
        listener: WifiEventListener?,
        session: Long,
        type: RecordType
    ): StickWifiTask {
        return StickWifiTask(
            taskName = "TYPE_STOP_FILE_DOWN",
            payload = WifiPacketBuilder.buildStopFileDownPacket(session, RecordType.getCode(type)),
            request = listener,
            manager = WifiStickManager.INSTANCE
        )
    }
}
