/*
 * Relays each received string to the callback without changing it.
 */
package com.evrovan.teemo.translatepen.analytics

class StringRelay(private val callback: (String) -> Unit) : (String) -> Unit {
    override fun invoke(token: String) {
        callback(token)
    }
}
