/*
 * Extracts presignedUrl and objectKey from a GeneDenoiseUploadUrlResponse and passes them to the
 * callback in that order.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GeneDenoiseUploadUrlResponse

internal class DenoiseUploadUrlAdapter(
    private val callback: (String, String) -> Unit
) : (GeneDenoiseUploadUrlResponse) -> Unit {
    override fun invoke(it: GeneDenoiseUploadUrlResponse) = handleResponse(it)

    private fun handleResponse(it: GeneDenoiseUploadUrlResponse) {
        // Both arguments are String, so swapping their order would still compile but deliver the
        // key where the URL is expected.
        callback(it.presignedUrl, it.objectKey)
    }
}
