/*
 * Wraps a String callback as a function object that forwards each value unchanged.
 */
package com.evrovan.teemo.translatepen.analytics

internal class StringCallback2(private val callback: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        callback(it)
    }
}
