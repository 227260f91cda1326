/*
 * Pulls the nested status code out of a FinishUploadDenoiseAudioResponse and hands only that code
 * to the wrapped callback each time.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.FinishUploadDenoiseAudioResponse

internal class FinishUploadCodeAdapter(
    private val callback: (Any) -> Unit
) : (FinishUploadDenoiseAudioResponse) -> Unit {
    override fun invoke(it: FinishUploadDenoiseAudioResponse) = handleResponse(it)

    private fun handleResponse(it: FinishUploadDenoiseAudioResponse) {
        callback(it.status.code)
    }
}
