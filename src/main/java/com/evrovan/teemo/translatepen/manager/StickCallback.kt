package com.evrovan.teemo.translatepen.manager

/**
 * Only onStateChanged must be implemented; data and error handlers default to nothing.
 */
interface StickCallback {
    fun onStateChanged(state: Int)
    fun onDataReceived(type: Int, value: Int) {}
    fun onErrorReceived(type: Int, code: Int, message: String) {}
}
