/*
 * Builds each outgoing request as a StickWifiTask. Every override pairs a fixed tag string with a
 * packet from WifiPacketBuilder and targets WifiStickManager.INSTANCE. The overloads differ only
 * in their parameter lists, so the argument shape chooses handshake, speed test, file list,
 * download, delete, stop-download or power heartbeat. The trailing boolean is passed as true for
 * most tasks that carry a listener and false for the speed test without a listener. It is left out
 * for delete, power heartbeat and stop-download, which then get the constructor's default.
 */
package com.evrovan.teemo.wifi.compatible.protocol

import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.wifi.StickWifiTask
import com.evrovan.teemo.wifi.WifiEventListener
import com.evrovan.teemo.wifi.WifiStickManager
import com.evrovan.teemo.wifi.compatible.TaskFactory

object StandardRequestFactory : TaskFactory() {

    override fun createTask(listener: WifiEventListener?, throughServer: Boolean): StickWifiTask {
        return StickWifiTask("TYPE_HANDSHAKE", WifiPacketBuilder.buildHandshake(throughServer), listener, WifiStickManager.INSTANCE, true)
    }

    override fun createTask(count: Int, size: Int, listener: WifiEventListener?): StickWifiTask {
        return StickWifiTask("TYPE_WIFI_SPEED_TEST", WifiPacketBuilder.buildSpeedTest(count, size), listener, WifiStickManager.INSTANCE, true)
    }

    /**
     * Builds the same speed-test packet as the overload above, but with no listener and false as
     * the last argument.
     */
    override fun createTask(count: Int, size: Int): StickWifiTask {
        return StickWifiTask("TYPE_WIFI_SPEED_TEST", WifiPacketBuilder.buildSpeedTest(count, size), null, WifiStickManager.INSTANCE, false)
    }

    override fun createTask(listener: WifiEventListener?, itemIndex: Long): StickWifiTask {
        return StickWifiTask("TYPE_FILE_LIST", WifiPacketBuilder.buildFileList(itemIndex), listener, WifiStickManager.INSTANCE, true)
    }

    override fun createTask(listener: WifiEventListener?, index: Long, pageIndex: Int, pageSize: Int, recordType: RecordType): StickWifiTask {
        // The tag includes the record index, so index 7 gives "TYPE_FILE_DOWN-7" and each download
        // task carries a tag tied to its record.
        return StickWifiTask("TYPE_FILE_DOWN-$index", WifiPacketBuilder.buildFileDownload(index, pageIndex, pageSize, recordType), listener, WifiStickManager.INSTANCE, true)
    }


    override fun createTask(listener: WifiEventListener?, index: Long, status: Int): StickWifiTask {
        return StickWifiTask("TYPE_FILE_DELETE", WifiPacketBuilder.buildFileDelete(index, status), listener, WifiStickManager.INSTANCE)
    }

    /**
     * The power heartbeat is the default request and is built with no listener.
     */
    override fun createDefaultTask(): StickWifiTask {
        return StickWifiTask("TYPE_POWNER", WifiPacketBuilder.buildPowerHeartbeat(), null, WifiStickManager.INSTANCE)
    }

    override fun createTask(listener: WifiEventListener?, index: Long, recordType: RecordType): StickWifiTask {
        // Here the RecordType is turned into its numeric code before it reaches the builder,
        // whereas the download overload passes the RecordType itself.
        return StickWifiTask("TYPE_STOP_FILE_DOWN", WifiPacketBuilder.buildStopFileDown(index, RecordType.getCode(recordType)), listener, WifiStickManager.INSTANCE)
    }

}
