/*
 * Adapts GetRecordResponse to a two-argument callback. It passes the Int? status first and the
 * Record? record second, and both may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetRecordResponse

internal class RecordResultCallback(
    private val callback: (Int?, Record?) -> Unit
) : (GetRecordResponse) -> Unit {
    override fun invoke(response: GetRecordResponse) {
        deliverRecordResult(response)
    }

    private fun deliverRecordResult(response: GetRecordResponse) {
        callback(response.status, response.record)
    }
}
