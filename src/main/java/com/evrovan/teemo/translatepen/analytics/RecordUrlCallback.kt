/*
 * Wraps a String callback. invoke relays each URL string unchanged to it through a private
 * delivery step.
 */
package com.evrovan.teemo.translatepen.analytics

internal class RecordUrlCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(url: String) {
        deliverRecordUrl(url)
    }

    private fun deliverRecordUrl(url: String) {
        callback(url)
    }
}
