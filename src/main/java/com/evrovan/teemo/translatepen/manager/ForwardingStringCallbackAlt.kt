/*
 * Wraps a string callback and passes every string straight through.
 */
package com.evrovan.teemo.translatepen.manager

internal class ForwardingStringCallbackAlt(private val callback: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) { callback.invoke(it) }
}
