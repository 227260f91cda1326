/*
 * Wraps a String callback. invoke relays each name unchanged to it through a private delivery
 * step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class RecordNameCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(name: String) {
        deliverRecordName(name)
    }

    private fun deliverRecordName(name: String) {
        callback(name)
    }
}
