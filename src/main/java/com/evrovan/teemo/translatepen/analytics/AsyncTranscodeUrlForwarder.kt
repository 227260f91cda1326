/*
 * Forwards each string it is called with to the wrapped callback, adding no checks or conversion.
 */
package com.evrovan.teemo.translatepen.analytics

internal class AsyncTranscodeUrlForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
