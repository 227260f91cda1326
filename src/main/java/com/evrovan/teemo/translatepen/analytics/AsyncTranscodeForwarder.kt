/*
 * Acts as a string-to-unit function that forwards each received value directly to the callback it
 * was built with.
 */
package com.evrovan.teemo.translatepen.analytics

internal class AsyncTranscodeForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
