/*
 * Relays a path string unchanged to the wrapped listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class PathCallback(
        private val callback: (path: String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback(response)
    }
}
