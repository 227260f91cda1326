/*
 * Wraps a String callback. invoke relays each text unchanged to it through a private delivery
 * step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class AiMarkTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverAiMarkText(text)
    }

    private fun deliverAiMarkText(text: String) {
        callback(text)
    }
}
