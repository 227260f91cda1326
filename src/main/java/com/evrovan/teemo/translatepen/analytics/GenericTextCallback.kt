/*
 * Wraps a String callback. invoke relays each text unchanged to it through a private delivery
 * step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class GenericTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverGenericText(text)
    }

    private fun deliverGenericText(text: String) {
        callback(text)
    }
}
