/*
 * Wraps a string-list callback and forwards each list to it unchanged.
 */
package com.evrovan.teemo.translatepen.manager

internal class ForwardingListCallback(private val callback: (ArrayList<String>) -> Unit) : (ArrayList<String>) -> Unit {
    override fun invoke(it: ArrayList<String>) { callback.invoke(it) }
}
