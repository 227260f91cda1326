/*
 * Passes the whole status of a transcode response to a listener, cast unchecked to the caller's
 * type T.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.AsyncTranscodeAudioResponse

internal class AsyncTranscodeStatusCallback<T>(
        private val callback: (status: T?) -> Unit
) : (AsyncTranscodeAudioResponse) -> Unit {
    override fun invoke(response: AsyncTranscodeAudioResponse) {
        callback(response.status as T?)
    }

}
