/*
 * Wraps a String callback. invoke passes the text, unchanged, to it through a private delivery
 * method.
 */
package com.evrovan.teemo.translatepen.analytics

internal class RecordTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverText(text)
    }

    private fun deliverText(text: String) {
        callback(text)
    }
}
