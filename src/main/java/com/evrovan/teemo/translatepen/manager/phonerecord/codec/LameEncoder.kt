/*
 * Encodes 16-bit PCM to MP3 through the native LameUtil bindings, using a handle that start
 * creates and close frees. Mono input is passed as both channels. Stereo input is interleaved and
 * is split into reused left and right arrays before encoding. No header is written, so the header
 * size is zero.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.codec

import com.czt.mp3recorder.util.LameUtil

class LameEncoder(
    private val sampleRate: Int,
    private val bitrate: Int,
    private val channels: Int,
    private val quality: Int,
    inputSize:Int
):AudioCodec(inputSize){

    private var lameHandle: Long = 0
    private var leftBuffer: ShortArray? = null
    private var rightBuffer: ShortArray? = null

    override fun start() {
        // The same sampleRate is passed as both the input and the output rate, so no resampling is
        // requested.
        lameHandle = LameUtil.init(sampleRate, channels, sampleRate, quality, bitrate)
        // A zero handle means native init failed, so encoding must not go ahead.
        if (lameHandle == 0L) throw RuntimeException("Init lame fail.")
    }

    override fun encode(src: ShortArray, inputSize: Int, output: ByteArray): Int {
        if (channels == 1) {
            return LameUtil.encode(lameHandle, src, src, inputSize, output)
        } else {
            // The channel arrays are sized from the first stereo chunk's src.size and then reused,
            // so later src arrays must be no larger than that.
            val left = allocLeftBuffer(src.size / 2)
            val right = allocRightBuffer(src.size / 2)

            // split the interleaved samples into the left and right channel
            for (i in 0 until inputSize) {
                if (i % 2 == 0) {
                    left[i / 2] = src[i]
                } else {
                    right[i / 2] = src[i]
                }
            }
            // inputSize counts interleaved samples, so 2048 samples give 1024 frames per channel.
            return LameUtil.encode(lameHandle, left, right, inputSize / 2, output)
        }
    }

    override fun flush(output: ByteArray): Int {
        return LameUtil.flush(lameHandle, output)
    }

    override fun close() {
        LameUtil.close(lameHandle)
    }

    override fun getMaxOutputSize(): Int {
        // Worst-case buffer of 2.5 bytes per input sample plus 7200. With an inputSize of 2048
        // this gives 5120 + 7200 = 12320 bytes.
        return (1.25 * inputSize * 2 + 7200).toInt()
    }

    override fun getHeaderSize(): Int {
        return 0
    }

    override fun writeHeader(output: ByteArray): Int {
        return 0
    }

    private fun allocLeftBuffer(size: Int): ShortArray {
        if (leftBuffer == null) leftBuffer = ShortArray(size)
        return leftBuffer!!
    }

    private fun allocRightBuffer(size: Int): ShortArray {
        if (rightBuffer == null) rightBuffer = ShortArray(size)
        return rightBuffer!!
    }
}
