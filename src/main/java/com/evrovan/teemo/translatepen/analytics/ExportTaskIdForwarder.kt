/*
 * Relays each string it receives to the wrapped callback with no checks or transformation.
 */
package com.evrovan.teemo.translatepen.analytics

internal class ExportTaskIdForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
