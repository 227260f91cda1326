/*
 * Passes a key string unchanged to the wrapped listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class KeyCallback(
        private val callback: (key: String) -> Unit
) : (String) -> Unit {
    override fun invoke(res: String) {
        callback(res)
    }
}
