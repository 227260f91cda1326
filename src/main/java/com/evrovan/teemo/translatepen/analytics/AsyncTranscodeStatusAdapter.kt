/*
 * Splits a GetAsyncTranscodeStatusResponse into transStatus, downloadUrl and progress, in that
 * order. Its callback has the same (Any, String, Any) shape as the denoise status adapters.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetAsyncTranscodeStatusResponse

internal class AsyncTranscodeStatusAdapter(
    private val callback: (Any, String, Any) -> Unit
) : (GetAsyncTranscodeStatusResponse) -> Unit {
    override fun invoke(it: GetAsyncTranscodeStatusResponse) = handleResponse(it)

    private fun handleResponse(it: GetAsyncTranscodeStatusResponse) {
        callback(it.transStatus, it.downloadUrl, it.progress)
    }
}
