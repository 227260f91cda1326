/*
 * Wraps a String callback. invoke passes the text, unchanged, to it through a private delivery
 * method.
 */
package com.evrovan.teemo.translatepen.analytics

internal class UserConfigTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverUserConfigText(text)
    }

    private fun deliverUserConfigText(text: String) {
        callback(text)
    }
}
