/*
 * Whatever code arrives, tells the transfer callback that the sync is in WAIT status, passing 0 as
 * the second argument.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.hardware.bluetooth.TransferCallback
import com.evrovan.teemo.translatepen.room.SyncStatus

private class WaitSyncAction(
    private val callback: TransferCallback
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        setSyncWait(code)
    }

    private fun setSyncWait(code: Int) {
        callback.onStatusChanged(SyncStatus.WAIT, 0)
    }
}
