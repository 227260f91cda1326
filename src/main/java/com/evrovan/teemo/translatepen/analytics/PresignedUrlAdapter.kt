/*
 * Reads the snake_case fields presigned_url and object_key from a GeneratePresignedUrlResponse. It
 * passes them to the callback as URL first, key second.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GeneratePresignedUrlResponse

internal class PresignedUrlAdapter(
    private val callback: (String, String) -> Unit
) : (GeneratePresignedUrlResponse) -> Unit {
    override fun invoke(it: GeneratePresignedUrlResponse) = handleResponse(it)

    private fun handleResponse(it: GeneratePresignedUrlResponse) {
        callback(it.presigned_url, it.object_key)
    }
}
