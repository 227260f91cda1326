/*
 * Groups one recording session's files with its device id, sn and duration. It has two mutable
 * states, the download status and the local sync status, which start at DOWNLOAD and Created.
 */
package com.evrovan.teemo.translatepen.business.otg

import com.evrovan.teemo.translatepen.room.SyncStatus

data class OtgSession(val deviceId: String,
                      val sn: String,
                      val sessionId: Int,
                      val duration: Int,
                      val files: ArrayList<OtgFile>,
                      var status: FileStatus = FileStatus.DOWNLOAD,
                      var localStatus: SyncStatus = SyncStatus.Created) {
    override fun toString(): String {
        return "deviceId: $deviceId sessionId: $sessionId duration: $duration status: $status localStatus: $localStatus"
    }
}
