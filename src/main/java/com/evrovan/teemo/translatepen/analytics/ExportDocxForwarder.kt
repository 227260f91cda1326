/*
 * Forwards a whole ExportToDocxResponse to the callback without unpacking any field. This differs
 * from the adapters, which split responses into separate arguments.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ExportToDocxResponse

internal class ExportDocxForwarder(
    private val callback: (ExportToDocxResponse) -> Unit
) : (ExportToDocxResponse) -> Unit {
    override fun invoke(it: ExportToDocxResponse) = handleResponse(it)

    private fun handleResponse(it: ExportToDocxResponse) {
        callback(it)
    }
}
