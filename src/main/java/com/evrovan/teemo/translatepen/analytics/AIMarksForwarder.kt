/*
 * Wraps a string callback: each invocation hands the same string, unchanged, to that callback.
 */
package com.evrovan.teemo.translatepen.analytics

internal class AIMarksForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
