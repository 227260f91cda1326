/*
 * Relays every string it is given to the wrapped callback, unchanged, once per invocation.
 */
package com.evrovan.teemo.translatepen.analytics

internal class EditResultForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
