/*
 * Acts as a function object that forwards each incoming string directly to the wrapped callback.
 */
package com.evrovan.teemo.translatepen.analytics

internal class EditTokenForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
