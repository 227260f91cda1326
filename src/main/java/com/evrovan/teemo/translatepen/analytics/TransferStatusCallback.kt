/*
 * Adapts GetTrasnferStatusResponse to a two-argument callback. It passes the Int? status first and
 * the String? trans_status second, and both may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetTrasnferStatusResponse

internal class TransferStatusCallback(
    private val callback: (Int?, String?) -> Unit
) : (GetTrasnferStatusResponse) -> Unit {
    override fun invoke(response: GetTrasnferStatusResponse) {
        deliverTransferStatus(response)
    }

    private fun deliverTransferStatus(response: GetTrasnferStatusResponse) {
        callback(response.status, response.trans_status)
    }
}
