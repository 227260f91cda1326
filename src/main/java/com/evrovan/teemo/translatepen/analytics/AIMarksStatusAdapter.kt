/*
 * Unpacks a GetAIMarksResponse into two arguments, status first and aiMarks second, and passes
 * them to the wrapped callback on every invocation.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetAIMarksResponse

internal class AIMarksStatusAdapter(
    private val callback: (Any, Any) -> Unit
) : (GetAIMarksResponse) -> Unit {
    override fun invoke(it: GetAIMarksResponse) = handleResponse(it)

    private fun handleResponse(it: GetAIMarksResponse) {
        callback(it.status, it.aiMarks)
    }
}
