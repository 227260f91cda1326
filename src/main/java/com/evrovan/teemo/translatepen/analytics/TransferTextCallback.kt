/*
 * Wraps a String callback. invoke relays each text unchanged to it through a private delivery
 * step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class TransferTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverTransferText(text)
    }

    private fun deliverTransferText(text: String) {
        callback(text)
    }
}
