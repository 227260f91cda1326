/*
 * Wraps a String callback. invoke relays each text unchanged to it through a private delivery
 * step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class WaveformTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverWaveformText(text)
    }

    private fun deliverWaveformText(text: String) {
        callback(text)
    }
}
