/*
 * Passes the whole update-memo response, not one of its fields, straight to the wrapped listener.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.UpdateMemoResponse

internal class UpdateMemoCallback(
        private val callback: (response: UpdateMemoResponse) -> Unit
) : (UpdateMemoResponse) -> Unit {
    override fun invoke(response: UpdateMemoResponse) {
        callback(response)
    }
}
