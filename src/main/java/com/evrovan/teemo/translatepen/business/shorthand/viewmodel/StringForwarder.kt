/*
 * String callback that passes each value unchanged to the wrapped callback, synchronously and on
 * the same thread.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal class StringForwarder(private val callback: (String) -> Unit) : (String) -> Unit {
    override fun invoke(result: String) = forward(result)
    private fun forward(result: String) = callback(result)
}
