/*
 * Reduces a GetEditResultVersionInfoResponse to its versionInfos field and passes just that to the
 * wrapped callback on each invocation.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.GetEditResultVersionInfoResponse

internal class EditVersionInfoAdapter(
    private val callback: (Any) -> Unit
) : (GetEditResultVersionInfoResponse) -> Unit {
    override fun invoke(it: GetEditResultVersionInfoResponse) = handleResponse(it)

    private fun handleResponse(it: GetEditResultVersionInfoResponse) {
        callback(it.versionInfos)
    }
}
