/*
 * Spreads a GetAsyncDenoiseStatusResponse into three callback arguments in a fixed order:
 * denoiseStatus, downloadUrl, then progress. The callback sees no other field of the response.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetAsyncDenoiseStatusResponse

internal class AsyncDenoiseStatusAdapter(
    private val callback: (Any, String, Any) -> Unit
) : (GetAsyncDenoiseStatusResponse) -> Unit {
    override fun invoke(it: GetAsyncDenoiseStatusResponse) = handleResponse(it)

    private fun handleResponse(it: GetAsyncDenoiseStatusResponse) {
        callback(it.denoiseStatus, it.downloadUrl, it.progress)
    }
}
