/*
 * Receives transfer events: errors, the opening of a file at an index, data chunks for an index,
 * and sync status changes.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

import com.evrovan.teemo.translatepen.room.SyncStatus
import java.io.FileNotFoundException

interface TransferCallback {
    fun onError(errorCode: Int = 0)
    @Throws(FileNotFoundException::class)
    fun onOpenFile(index: Int) {}
    fun onData(index: Int, data: ByteArray?, size: Int)
    fun onStatusChanged(status: SyncStatus, index: Int)
}
