/*
 * Passes a get-sessions error code unchanged to the onError handler.
 */
package com.evrovan.teemo.translatepen.manager

internal class GetSessionsErrorCallback(private val onError: (Int)->Unit): (Int)->Unit {
    override fun invoke(result: Int) {
        onError(result)
    }
}
