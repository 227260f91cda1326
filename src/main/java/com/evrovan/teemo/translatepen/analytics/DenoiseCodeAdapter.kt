/*
 * Reduces a DenoiseRespnose to its nested status code and hands only that value to the wrapped
 * callback on each invocation.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.DenoiseRespnose

internal class DenoiseCodeAdapter(
    private val callback: (Any) -> Unit
) : (DenoiseRespnose) -> Unit {
    override fun invoke(it: DenoiseRespnose) = handleResponse(it)

    private fun handleResponse(it: DenoiseRespnose) {
        callback(it.status.code)
    }
}
