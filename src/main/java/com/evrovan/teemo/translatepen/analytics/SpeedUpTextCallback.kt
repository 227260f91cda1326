/*
 * Wraps a String callback. invoke relays each text unchanged to it through a private delivery
 * step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class SpeedUpTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverSpeedUpText(text)
    }

    private fun deliverSpeedUpText(text: String) {
        callback(text)
    }
}
