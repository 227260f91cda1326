/*
 * Splits a GeneInAudioUploadUrlResponse into presignedUrl and objectKey and passes them to the
 * callback in that order.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GeneInAudioUploadUrlResponse

internal class InAudioUploadUrlAdapter(
    private val callback: (String, String) -> Unit
) : (GeneInAudioUploadUrlResponse) -> Unit {
    override fun invoke(it: GeneInAudioUploadUrlResponse) = handleResponse(it)

    private fun handleResponse(it: GeneInAudioUploadUrlResponse) {
        callback(it.presignedUrl, it.objectKey)
    }
}
