/*
 * Reports only the status of a delete-AI-marks response to a listener, cast to the caller's type
 * T.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.DeleteAIMarksResponse

internal class DeleteAIMarksStatusCallback<T>(
        private val callback: (status: T?) -> Unit
) : (DeleteAIMarksResponse) -> Unit {
    override fun invoke(response: DeleteAIMarksResponse) {
        callback.invoke(response.status as T?)
    }
}
