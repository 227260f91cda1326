/*
 * Passes each ExportToDocxResponseV2 through to the callback intact, so the receiver gets the full
 * response object rather than selected fields.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ExportToDocxResponseV2

internal class ExportDocxV2Forwarder(
    private val callback: (ExportToDocxResponseV2) -> Unit
) : (ExportToDocxResponseV2) -> Unit {
    override fun invoke(it: ExportToDocxResponseV2) = handleResponse(it)

    private fun handleResponse(it: ExportToDocxResponseV2) {
        callback(it)
    }
}
