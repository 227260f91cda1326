/*
 * Wraps a String callback. invoke relays each record id unchanged to it through a private delivery
 * step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class RecordIdCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(recordId: String) {
        deliverRecordId(recordId)
    }

    private fun deliverRecordId(recordId: String) {
        callback(recordId)
    }
}
