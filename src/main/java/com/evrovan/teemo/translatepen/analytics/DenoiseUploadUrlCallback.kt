/*
 * Adapts a GetUploadDenoiseAudioUrlResponse to a two-argument callback. It passes the getRecordId
 * value first and the getDenoisedAuidoUrl value second, and either may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetUploadDenoiseAudioUrlResponse

internal class DenoiseUploadUrlCallback(
    private val callback: (String?, String?) -> Unit
) : (GetUploadDenoiseAudioUrlResponse) -> Unit {
    override fun invoke(response: GetUploadDenoiseAudioUrlResponse) {
        deliverDenoiseUploadUrl(response)
    }

    private fun deliverDenoiseUploadUrl(response: GetUploadDenoiseAudioUrlResponse) {
        callback(response.getRecordId(), response.getDenoisedAuidoUrl())
    }
}
