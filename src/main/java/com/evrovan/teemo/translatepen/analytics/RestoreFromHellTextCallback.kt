/*
 * Wraps a String callback. invoke relays each text, unchanged, to it through a private delivery
 * step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class RestoreFromHellTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverRestoreFromHellText(text)
    }

    private fun deliverRestoreFromHellText(text: String) {
        callback(text)
    }
}
