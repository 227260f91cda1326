/*
 * Adapts GetRecordDecodeStatusResponse to a two-argument callback. It passes the Int? status first
 * and the String? decode_status second, and both may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetRecordDecodeStatusResponse

internal class RecordDecodeStatusCallback(
    private val callback: (Int?, String?) -> Unit
) : (GetRecordDecodeStatusResponse) -> Unit {
    override fun invoke(response: GetRecordDecodeStatusResponse) {
        deliverDecodeStatus(response)
    }

    private fun deliverDecodeStatus(response: GetRecordDecodeStatusResponse) {
        callback(response.status, response.decode_status)
    }
}
