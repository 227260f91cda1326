/*
 * One recording session on a device, identified by device id, serial and session id, together with
 * its files. status tracks the download, and localStatus tracks the local sync state, starting as
 * Created.
 */
package com.evrovan.teemo.translatepen.hardware.otg

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SyncStatus
import java.util.ArrayList

/**
 * As a data class, equality compares every constructor field, including the mutable files list and
 * both statuses.
 */
@Keep
data class OtgSession(val deviceId: String,
                      val sn: String,
                      val sessionId: Int,//id
                      val duration: Int,
                      val recordType: RecordType,
                      val files: ArrayList<OtgFile>,
                      var status: FileStatus = FileStatus.DOWNLOAD,
                      var localStatus: SyncStatus = SyncStatus.Created) {
    override fun toString(): String {
        return "deviceId: $deviceId sessionId: $sessionId duration: $duration status: $status localStatus: $localStatus"
    }
}
