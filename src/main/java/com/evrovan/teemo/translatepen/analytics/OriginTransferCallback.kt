/*
 * Adapts a GetRecordOriginTransferResponse to a String? callback. invoke forwards only the
 * response's content field, so no other response data reaches the receiver.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetRecordOriginTransferResponse

internal class OriginTransferCallback(
    private val callback: (String?) -> Unit
) : (GetRecordOriginTransferResponse) -> Unit {
    override fun invoke(response: GetRecordOriginTransferResponse) {
        deliverOriginContent(response)
    }

    private fun deliverOriginContent(response: GetRecordOriginTransferResponse) {
        callback(response.content)
    }
}
