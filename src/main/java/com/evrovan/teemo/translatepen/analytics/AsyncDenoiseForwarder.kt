/*
 * Acts as a function object that relays every string it receives, unaltered, to the wrapped
 * callback.
 */
package com.evrovan.teemo.translatepen.analytics

internal class AsyncDenoiseForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
