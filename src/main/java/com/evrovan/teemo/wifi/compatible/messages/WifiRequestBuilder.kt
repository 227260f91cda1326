package com.evrovan.teemo.wifi.compatible.messages

import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.wifi.StickWifiTask
import com.evrovan.teemo.wifi.WifiEventListener
import com.evrovan.teemo.wifi.WifiStickManager
import com.evrovan.teemo.wifi.compatible.TaskFactory

/**
 * Each overload wraps one request packet in a StickWifiTask bound to WifiStickManager.instance.
 * Task names are labels; replies are routed by the numeric command type in the packet, not by
 * these names.
 */
object WifiRequestBuilder : TaskFactory() {
    override fun createTask(listener: WifiEventListener?, audioOnly: Boolean): StickWifiTask {
        return StickWifiTask(
            name = "TYPE_HANDSHAKE"
            , packet = WifiPacketBuilder.buildHandshakePacket(audioOnly)
            , listener = listener
            , manager = WifiStickManager.instance
            , isBackground = true
        )
    }

    /**
     * Same packet as the overload below. This one runs in the background and reports to the
     * listener.
     */
    override fun createTask(size: Int, total: Int, listener: WifiEventListener?): StickWifiTask {
        return StickWifiTask(
            name = "TYPE_WIFI_SPEED_TEST",
            packet = WifiPacketBuilder.buildSpeedTestPacket(size, total),
            listener = listener,
            manager = WifiStickManager.instance,
            isBackground = true
        )
    }

    /**
     * Same packet as the overload above, but it runs in the foreground and has no listener to
     * notify.
     */
    override fun createTask(size: Int, total: Int): StickWifiTask {
        return StickWifiTask(
            name = "TYPE_WIFI_SPEED_TEST",
            packet = WifiPacketBuilder.buildSpeedTestPacket(size, total),
            listener = null,
            manager = WifiStickManager.instance,
            isBackground = false
        )
    }

    override fun createTask(
        listener: WifiEventListener?,
        offset: Long
    ): StickWifiTask {
        return StickWifiTask(
            name = "TYPE_FILE_LIST",
            packet = WifiPacketBuilder.buildFileListPacket(offset),
            listener = listener,
            manager = WifiStickManager.instance,
            isBackground = true
        )
    }

    override fun createTask(
        listener: WifiEventListener?,
        session: Long,
        offset: Int,
        length: Int,
        type: RecordType
    ): StickWifiTask {
        // The session is part of the name, so download tasks for different sessions get distinct
        // names.
        return StickWifiTask(
            name = "TYPE_FILE_DOWN-${session}",
            packet = WifiPacketBuilder.buildFileDownloadPacket(session, offset, length, type),
            listener = listener,
            manager = WifiStickManager.instance,
            isBackground = true
        )
    }

    /**
     * isBackground is not passed here, so StickWifiTask's default applies. The same holds for the
     * power, close and stop-download tasks below.
     */
    override fun createTask(listener: WifiEventListener?, session: Long, content: Int): StickWifiTask {
        return StickWifiTask(
            name = "TYPE_FILE_DELETE",
            packet = WifiPacketBuilder.buildFileDeletePacket(session, content),
            listener = listener,
            manager = WifiStickManager.instance
        )
    }

    override fun createDefaultTask(): StickWifiTask {
        return StickWifiTask(
            name = "TYPE_POWNER",
            packet = WifiPacketBuilder.buildPowerHeartbeatPacket(),
            listener = null,
            manager = WifiStickManager.instance
        )
    }

    override fun createEmptyTask(): StickWifiTask {
        return StickWifiTask(
            name = "TYPE_WIFI_CLOSE",
            packet = WifiPacketBuilder.buildWifiClosePacket(),
            listener = null,
            manager = WifiStickManager.instance
        )
    }

    override fun createTask(
        listener: WifiEventListener?,
        session: Long,
        type: RecordType
    ): StickWifiTask {
        return StickWifiTask(
            name = "TYPE_STOP_FILE_DOWN",
            packet = WifiPacketBuilder.buildStopFileDownPacket(session, RecordType.toValue(type)),
            listener = listener,
            manager = WifiStickManager.instance
        )
    }
}
