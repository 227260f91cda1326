/*
 * Contract for a packet stream worker; interrupt has a no-op default, and every other member must
 * be implemented.
 */
package com.evrovan.teemo.translatepen.manager

interface StreamWorker {
    fun doStart(sessionId: Int, fileId: Int)
    fun doBuffer(buffer: ByteArray)
    fun onBuffer(buffer: ByteArray, l: Int)
    fun doEnd()
    fun interrupt(sync: Int){}
    fun setTail(crc16: Int, eod: Int)
    fun onStateChanged(newState: Int)
    fun stop()
}
