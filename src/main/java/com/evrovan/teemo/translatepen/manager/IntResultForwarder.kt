/*
 * Passes each Int result straight to the wrapped callback, with no filtering or conversion.
 */
package com.evrovan.teemo.translatepen.manager

class IntResultForwarder(private val callback: (Int) -> Unit) : (Int) -> Unit {

    override fun invoke(result: Int) = forwardResult(result)

    fun forwardResult(result: Int) {
        callback(result)
    }
}
