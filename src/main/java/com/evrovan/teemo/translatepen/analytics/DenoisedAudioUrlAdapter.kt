/*
 * Turns a GetDenoisedAudioUrlResponse into two callback arguments, recordId followed by
 * denoisedAudioUrl. Both are strings, so the order matters.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetDenoisedAudioUrlResponse

internal class DenoisedAudioUrlAdapter(
    private val callback: (String, String) -> Unit
) : (GetDenoisedAudioUrlResponse) -> Unit {
    override fun invoke(it: GetDenoisedAudioUrlResponse) = handleResponse(it)

    private fun handleResponse(it: GetDenoisedAudioUrlResponse) {
        callback(it.recordId, it.denoisedAudioUrl)
    }
}
