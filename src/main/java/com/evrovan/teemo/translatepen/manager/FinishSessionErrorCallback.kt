/*
 * Forwards a finish-session error code unchanged to the given handler.
 */
package com.evrovan.teemo.translatepen.manager

internal class FinishSessionErrorCallback(private val onError: (Int)->Unit): (Int)->Unit {
    override fun invoke(e: Int) {
        onError(e)
    }
}
