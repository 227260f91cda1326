/*
 * Acts as a pass-through wrapper: every invocation forwards the given string unchanged to the
 * stored callback.
 */
package com.evrovan.teemo.translatepen.analytics

internal class FinishUploadForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
