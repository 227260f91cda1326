/*
 * Wraps a Boolean? callback as a function of AddAIMarksResponse. invoke hands the response to a
 * private step that forwards only its status.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.AddAIMarksResponse

internal class AddAiMarksCallback(
    private val callback: (Boolean?) -> Unit
) : (AddAIMarksResponse) -> Unit {
    override fun invoke(response: AddAIMarksResponse) {
        deliverAiMarksStatus(response)
    }

    private fun deliverAiMarksStatus(response: AddAIMarksResponse) {
        callback(response.status)
    }
}
