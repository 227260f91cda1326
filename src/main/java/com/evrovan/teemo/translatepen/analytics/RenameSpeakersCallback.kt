/*
 * Wraps a Boolean? callback as a function of RenameSpeakersResponse. invoke forwards only the
 * response's status, which may be null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.RenameSpeakersResponse

internal class RenameSpeakersCallback(
    private val callback: (Boolean?) -> Unit
) : (RenameSpeakersResponse) -> Unit {
    override fun invoke(response: RenameSpeakersResponse) {
        deliverRenameStatus(response)
    }

    private fun deliverRenameStatus(response: RenameSpeakersResponse) {
        callback(response.status)
    }
}
