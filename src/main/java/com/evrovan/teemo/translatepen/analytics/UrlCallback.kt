/*
 * Relays a URL string unchanged to the wrapped listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class UrlCallback(
        private val callback: (url: String) -> Unit
) : (String) -> Unit {
    override fun invoke(res: String) {
        callback(res)
    }
}
