/*
 * Acts as a thin function wrapper that passes each incoming string straight through to the stored
 * callback.
 */
package com.evrovan.teemo.translatepen.analytics

internal class DenoiseStatusForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
