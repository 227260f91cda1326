/*
 * Wraps a String callback and passes each received string straight to it.
 */
package com.evrovan.teemo.translatepen.manager

class DelegatingStringCallback(private val callback: (String) -> Unit): (String) -> Unit {
    override fun invoke(it: String) {
        callback.invoke(it)
    }
}
