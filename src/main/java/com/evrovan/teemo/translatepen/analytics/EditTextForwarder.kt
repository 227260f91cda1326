/*
 * Passes each received string straight to the stored callback without conversion.
 */
package com.evrovan.teemo.translatepen.analytics

internal class EditTextForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
