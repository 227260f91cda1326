/*
 * Forwards each Int code unchanged to the wrapped error callback.
 */
package com.evrovan.teemo.translatepen.manager

internal class StickManagerStopDownloadFile1(private val onError: (Int) -> Unit) : (Int) -> Unit {
    override fun invoke(code: Int) = onError(code)
}
