/*
 * Adapts GetRecordListResponse to a callback that takes a nullable list of RecordInList. invoke
 * forwards only the records field, which may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetRecordListResponse

internal class RecordListCallback(
    private val callback: (List<RecordInList>?) -> Unit
) : (GetRecordListResponse) -> Unit {
    override fun invoke(response: GetRecordListResponse) {
        deliverRecordList(response)
    }

    private fun deliverRecordList(response: GetRecordListResponse) {
        callback(response.records)
    }
}
