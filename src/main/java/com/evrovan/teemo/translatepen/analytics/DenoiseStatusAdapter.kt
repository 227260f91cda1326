/*
 * Maps a GetDenoiseStatusResponse onto a three-argument callback: denoiseStatus, then downloadUrl,
 * then progress. The field order is the contract the callback relies on.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetDenoiseStatusResponse

internal class DenoiseStatusAdapter(
    private val callback: (Any, String, Any) -> Unit
) : (GetDenoiseStatusResponse) -> Unit {
    override fun invoke(it: GetDenoiseStatusResponse) = handleResponse(it)

    private fun handleResponse(it: GetDenoiseStatusResponse) {
        callback(it.denoiseStatus, it.downloadUrl, it.progress)
    }
}
