/*
 * Wraps a callback of GetRecordDetailResponse as a function of the same type. invoke hands the
 * whole response through a private step without reading any field.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetRecordDetailResponse

internal class RecordDetailCallback(
    private val callback: (GetRecordDetailResponse) -> Unit
) : (GetRecordDetailResponse) -> Unit {
    override fun invoke(response: GetRecordDetailResponse) {
        deliverRecordDetail(response)
    }

    private fun deliverRecordDetail(response: GetRecordDetailResponse) {
        callback(response)
    }
}
