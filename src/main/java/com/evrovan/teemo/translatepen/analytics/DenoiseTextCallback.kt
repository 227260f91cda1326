/*
 * Wraps a String callback. invoke passes the text, unchanged, to it through a private delivery
 * method.
 */
package com.evrovan.teemo.translatepen.analytics

internal class DenoiseTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverDenoiseText(text)
    }

    private fun deliverDenoiseText(text: String) {
        callback(text)
    }
}
