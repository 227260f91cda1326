/*
 * Acts as a pass-through function object: each invocation calls the wrapped callback with the same
 * string.
 */
package com.evrovan.teemo.translatepen.analytics

internal class EditIdForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
