/*
 * Forwards a string unchanged to the wrapped name listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class NameCallback(
        private val callback: (response: String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback.invoke(response)
    }
}
