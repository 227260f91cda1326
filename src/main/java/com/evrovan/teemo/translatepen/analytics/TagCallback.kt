/*
 * Relays a tag string unchanged to the wrapped listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class TagCallback(
        private val callback: (response: String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback(response)
    }
}
