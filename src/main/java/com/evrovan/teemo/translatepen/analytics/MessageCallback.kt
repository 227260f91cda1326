/*
 * Forwards a message string unchanged to the wrapped listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class MessageCallback(
        private val callback: (message: String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback.invoke(response)
    }
}
