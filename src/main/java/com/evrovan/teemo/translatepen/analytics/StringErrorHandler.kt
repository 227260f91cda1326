/*
 * Discards the received string and invokes only the no-argument callback.
 */
package com.evrovan.teemo.translatepen.analytics

internal class StringErrorHandler(private val callback: () -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        callback()
    }
}
