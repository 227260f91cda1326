/*
 * Passes each received string through to the callback unchanged.
 */
package com.evrovan.teemo.translatepen.analytics

class TextPassthrough(private val callback: (String) -> Unit) : (String) -> Unit {
    override fun invoke(text: String) {
        callback(text)
    }
}
