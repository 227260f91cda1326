/*
 * Adapts RestoreRecordsResponse to a two-argument callback. It passes the Int? status, then the
 * mutable restoredIds list of RestoredItem, and both may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.RestoreRecordsResponse

internal class RestoreRecordsCallback(
    private val callback: (Int?, MutableList<RestoredItem>?) -> Unit
) : (RestoreRecordsResponse) -> Unit {
    override fun invoke(response: RestoreRecordsResponse) {
        deliverRestoreResult(response)
    }

    private fun deliverRestoreResult(response: RestoreRecordsResponse) {
        callback(response.status, response.restoredIds)
    }
}
