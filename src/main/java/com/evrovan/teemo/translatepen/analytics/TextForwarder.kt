/*
 * Passes each received string through to the callback unchanged.
 */
package com.evrovan.teemo.translatepen.analytics

internal class TextForwarder(private val callback: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        callback(it)
    }
}
