/*
 * Delivers status and content of a GetEditResultResponse to the wrapped callback, but only when
 * content is present. Otherwise the invocation has no effect.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetEditResultResponse

internal class EditResultAdapter(
    private val callback: (Any, Any) -> Unit
) : (GetEditResultResponse) -> Unit {
    override fun invoke(it: GetEditResultResponse) = handleResponse(it)

    private fun handleResponse(it: GetEditResultResponse) {
        // With a null content the callback is never invoked, so callers get no signal for that
        // response, not even its status.
        if (it.content == null) return
        callback(it.status, it.content)
    }
}
