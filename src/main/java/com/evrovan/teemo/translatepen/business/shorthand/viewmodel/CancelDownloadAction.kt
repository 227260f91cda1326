/*
 * Holds a record id as a no-argument action. When invoked, it asks RecordManager to merge that
 * record.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.util.NetworkUtils

internal class CancelDownloadAction(private val id: Int) : () -> Unit {
    override fun invoke() = cancelDownload()
    private fun cancelDownload() {
        // With no network the call does nothing and is not retried here.
        if (NetworkUtils.isNetworkAvailable()) {
            RecordManager.instance.mergeRecord(id)
        }
    }
}
