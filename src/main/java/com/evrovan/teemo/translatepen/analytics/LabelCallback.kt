/*
 * Passes a string as it is to the wrapped label listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class LabelCallback(
        private val callback: (response: String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback(response)
    }

}
