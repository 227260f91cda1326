/*
 * Wraps a String callback. invoke passes the text, unchanged, to it through a private delivery
 * method.
 */
package com.evrovan.teemo.translatepen.analytics

internal class TokenTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverTokenText(text)
    }

    private fun deliverTokenText(text: String) {
        callback(text)
    }
}
