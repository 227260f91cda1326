/*
 * Measures the speed of a stream. doBuffer counts packets, reads each packet's index from its
 * first three bytes and reports to the listener at most once per 200 ms. The clock starts in
 * doStart or, if that was not called, at the first buffer; the other StreamWorker methods do
 * nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.util.ByteUtil
import java.util.Arrays

class TestWorker constructor(val listener: TestSpeedListener): StreamWorker
{
    var startTime = 0L
    var lastTime = 0L
    var packageSize = 0

    override fun setTail(crc16: Int, eod: Int) {
    }

    override fun doStart(sessionId: Int, fileId: Int) {
        startTime = System.currentTimeMillis()
        lastTime = startTime
    }

    override fun doBuffer(buffer: ByteArray) {
        if(startTime == 0L)
        {
            startTime = System.currentTimeMillis()
            lastTime = startTime
        }

        packageSize++
        val head = Arrays.copyOfRange(buffer,0, 3)
        val index = ByteUtil.toInt(head)

        d("testSpeed index:$index; len:${buffer.size - 4}")
        val current = System.currentTimeMillis()
        // For example, with buffers 150 and 230 ms after the last report, only the 230 ms one
        // reports, and lastTime moves to it.
        if(current - lastTime >= 200)
        {
            lastTime = current
            listener.onProgress(index, System.currentTimeMillis() - startTime, buffer.size - 4, packageSize)
        }

    }

    override fun onStateChanged(newState: Int) {
    }

    override fun onBuffer(buffer: ByteArray, len: Int) {
    }

    override fun stop() {
    }

    override fun doEnd() {
    }

}
