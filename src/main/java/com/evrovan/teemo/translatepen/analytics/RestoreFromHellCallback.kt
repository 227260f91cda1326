/*
 * Adapts RestoreRecordsFromHellResponse to a two-argument callback. It passes the Int? status
 * first and the mutable restoredIds list of RestoredItem second, and both may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.RestoreRecordsFromHellResponse

internal class RestoreFromHellCallback(
    private val callback: (Int?, MutableList<RestoredItem>?) -> Unit
) : (RestoreRecordsFromHellResponse) -> Unit {
    override fun invoke(response: RestoreRecordsFromHellResponse) {
        deliverRestoreFromHell(response)
    }

    private fun deliverRestoreFromHell(response: RestoreRecordsFromHellResponse) {
        callback(response.status, response.restoredIds)
    }
}
