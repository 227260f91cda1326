/*
 * Wraps a string callback and forwards each string to it unchanged.
 */
package com.evrovan.teemo.translatepen.manager

internal class ForwardingStringCallback(private val callback: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) { callback.invoke(it) }
}
