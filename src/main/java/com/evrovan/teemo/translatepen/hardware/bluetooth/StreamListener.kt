/*
 * Callback contract for raw packets, indexed stream data, interrupt flags and stop.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

interface StreamListener {
    fun onBuffer(buffer: ByteArray)
    fun onInterrupt(flag: Int)
    fun onStreamData(buffer: ByteArray, index: Int)
    fun onStop()
}
