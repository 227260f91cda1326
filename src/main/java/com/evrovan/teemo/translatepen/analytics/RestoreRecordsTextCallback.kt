/*
 * Wraps a String callback. invoke passes the text, unchanged, to it through a private delivery
 * method.
 */
package com.evrovan.teemo.translatepen.analytics

internal class RestoreRecordsTextCallback(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        deliverRestoreText(text)
    }

    private fun deliverRestoreText(text: String) {
        callback(text)
    }
}
