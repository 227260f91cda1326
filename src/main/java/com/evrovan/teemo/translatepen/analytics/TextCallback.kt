/*
 * Passes a text string straight through to the wrapped function.
 */
package com.evrovan.teemo.translatepen.analytics

internal class TextCallback(
        private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback(response)
    }
}
