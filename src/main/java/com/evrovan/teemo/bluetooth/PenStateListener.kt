package com.evrovan.teemo.bluetooth

/**
 * Listener for a pen's connection, state, event and error codes.
 */
interface PenStateListener {
    fun onConnected()
    fun onState(state: Int)
    fun onEvent(event: Int, value: Int)
    fun onError(code: Int)
    fun onErrorDetail(code: Int, detail: Int)
}
