/*
 * Relays an error message string unchanged to the wrapped listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class ErrorMessageCallback(
        private val callback: (response: String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback(response)
    }
}
