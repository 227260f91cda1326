package com.evrovan.teemo.translatepen.analytics

/**
 * Hands each string straight to the callback, unchanged and without any checks.
 */
internal class StringForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
