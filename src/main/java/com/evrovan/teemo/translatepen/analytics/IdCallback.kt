/*
 * Relays a string unchanged to the wrapped function.
 */
package com.evrovan.teemo.translatepen.analytics

internal class IdCallback(
        private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback(response)
    }
}
