/*
 * Hands a listener only the status code of a denoise response, not the whole status, cast to the
 * caller's type T.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.AsyncDenoiseAudioResponse

internal class AsyncDenoiseCodeCallback<T>(
        private val callback: (status: T?) -> Unit
) : (AsyncDenoiseAudioResponse) -> Unit {
    override fun invoke(response: AsyncDenoiseAudioResponse) {
        callback(response.status.code as T?)
    }
}
