/*
 * Produces WAV data. encode copies 16-bit samples as little-endian bytes and adds them to a
 * running byte count, and writeHeader builds a 44-byte header from the format and that count.
 * start, flush and close do nothing.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.codec

import java.nio.ByteBuffer
import java.nio.ByteOrder

class WavEncoder(
    private val sampleRate:Int,
    private var channelCount:Int,
    private val bitDepth: Int,
    inputSize: Int
):AudioCodec(inputSize) {

    private var writtenByte:Long = 0

    override fun start() {

    }

    override fun encode(src: ShortArray, inputSize: Int, output: ByteArray): Int {
        // Each sample takes two bytes, so 1024 samples write 2048 bytes.
        val bytesWrite = inputSize*2
        ByteBuffer.wrap(output, 0, bytesWrite)
            .order(ByteOrder.LITTLE_ENDIAN)
            .asShortBuffer()
            .put(src,0,inputSize)
        // This count is never reset, so it covers every chunk encoded by this instance.
        writtenByte += bytesWrite
        return bytesWrite
    }

    override fun flush(output: ByteArray): Int {
        return 0
    }

    override fun close() {

    }

    override fun getMaxOutputSize(): Int {
        return (inputSize * 2 + 44)
    }

    override fun getHeaderSize(): Int {
        return 44
    }

    override fun writeHeader(output: ByteArray): Int {
        // The length passed to the header includes the 44 header bytes; for example, 2048 data
        // bytes give 2092.
        val wavHeaderBytes = WavHeader.createHeader(sampleRate, channelCount, bitDepth, writtenByte+44)
        System.arraycopy(wavHeaderBytes, 0, output, 0, getHeaderSize())
        return getHeaderSize()
    }
}
