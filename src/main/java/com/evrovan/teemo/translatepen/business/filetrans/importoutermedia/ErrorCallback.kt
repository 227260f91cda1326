/*
 * Callback that receives an integer error code through a single method.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

fun interface ErrorCallback {
    fun onError(errorCode: Int)
}
