/*
 * Reports the status code of a change-denoise-state response, rather than the whole status, to a
 * listener typed T.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ChangeDenoiseStateRespnose

internal class DenoiseStateCodeCallback<T>(
        private val callback: (status: T?) -> Unit
) : (ChangeDenoiseStateRespnose) -> Unit {
    override fun invoke(response: ChangeDenoiseStateRespnose) {
        callback(response.status.code as T?)
    }
}
