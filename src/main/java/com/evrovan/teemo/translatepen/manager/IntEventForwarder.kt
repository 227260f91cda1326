/*
 * Relays each Int event unchanged to the wrapped callback, once per invocation.
 */
package com.evrovan.teemo.translatepen.manager

class IntEventForwarder(private val callback: (Int) -> Unit) : (Int) -> Unit {

    override fun invoke(event: Int) = forwardEvent(event)

    fun forwardEvent(event: Int) {
        callback(event)
    }
}
