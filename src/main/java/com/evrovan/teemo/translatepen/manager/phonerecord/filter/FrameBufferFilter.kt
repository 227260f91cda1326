/*
 * Collects interleaved PCM in a ring buffer, keeping one channel, and hands it to the wrapped
 * pcmDecorator in the frame length that filter asks for. Each process call stores the input and
 * drains whole frames through pcmDecorator. It then stores any input that did not fit and spreads
 * each filtered sample across all channels. Leftovers stay buffered between calls until flush. The
 * four work arrays are created on first use, all with the same length.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.filter

import android.util.Log
import com.evrovan.teemo.translatepen.manager.phonerecord.buffer.ShortRingBuffer

class FrameBufferFilter(private val channels: Int,
                        private val frameSize: Int,
                        private val pcmDecorator: AudioFilter) : AudioFilter() {


    private var ringBuffer: ShortRingBuffer? = null

    private var outputBuffer: ShortArray? = null

    private var inputBuffer: ShortArray? = null

    private var resampleBuffer: ShortArray? = null

    override fun init() {
        pcmDecorator.init()
    }

    /**
     * Byte length of pcmDecorator's frame, or 5120 when it reports none; process halves it to
     * samples, so AgcFilter's 5120 gives 2560 per call.
     */
    private fun getInnerFrameSize(): Int {
        if (pcmDecorator.getFrameSize() <= 0) {
            return 5 * 1024
        }
        return pcmDecorator.getFrameSize()
    }

    override fun process(shortArray: ShortArray, samplesLength: Int, outputBuffer: ShortArray): Int {
        val buffer = getRingBuffer()
        val input = getInputBuffer()
        val resample = getResampleBuffer()
        val output = getOutputBuffer()

        var writeIndex = 0

        val writeLength = feedBuffer(shortArray, samplesLength, writeIndex)
        Log.d("buffer", "doCode first writeLength = $writeLength")
        val innerFrameSize = getInnerFrameSize() / 2

        // Pass whole frames from the ring buffer through the wrapped filter
        writeIndex = 0
        // Strictly greater, so exactly one frame's worth of samples stays buffered until more
        // input arrives.
        while (buffer.available() > innerFrameSize) {
            buffer.read(input, 0, innerFrameSize)
            val resampleLength = pcmDecorator.process(input, innerFrameSize, resample)

            System.arraycopy(resample, 0, output, writeIndex, resampleLength)
            writeIndex += resampleLength
        }

        // Input that did not fit goes in now that frames are drained; writeLength is a multiple of
        // channels, so the offset lands on the first channel.
        if (writeLength < samplesLength) {
            feedBuffer(shortArray, samplesLength - writeLength, writeLength)
        }

        // Duplicate each mono sample across all channels
        val lengthX = writeIndex * channels
        var index = 0
        while (index < lengthX) {
            outputBuffer[index] = output[index / channels]
            index++
        }

        return lengthX
    }

    override fun flush(outputBuffer: ShortArray): Int {
        val buffer = getRingBuffer()
        val input = getInputBuffer()

        val available = buffer.available()
        // Leftover samples are copied out raw, without passing through pcmDecorator.
        if (available > 0) {
            buffer.read(input, 0, available)
        }

        var writeIndex = 0
        val lengthX = available * channels

        while (writeIndex < lengthX) {
            outputBuffer[writeIndex] = input[writeIndex / channels]
            writeIndex++
        }

        Log.d("buffer", "flush res = $lengthX")
        return lengthX
    }

    override fun release() {
        pcmDecorator.release()
    }

    override fun getFrameSize(): Int {
        // -1 tells an outer FrameBufferFilter to use its 5120-byte default.
        return -1
    }

    override fun getOutputBufferSize(): Int {
        return maxOf(frameSize * 2, getInnerFrameSize() * 2)
    }

    // Takes one channel's samples starting at offset and writes as many as fit into the ring buffer
    private fun feedBuffer(ss: ShortArray, samplesLength: Int, offset: Int): Int {
        val buffer = getRingBuffer()
        val input = getInputBuffer()

        val shortDataLength = samplesLength / channels
        var index = 0

        while (index < shortDataLength) {
            val sample = ss[channels * index + offset]
            input[index] = sample
            index += 1
        }

        val min = minOf(buffer.free(), shortDataLength)

        buffer.write(input, 0, min)
        return min * channels
    }

    private fun getRingBuffer(): ShortRingBuffer {
        if (ringBuffer == null) {
            ringBuffer = ShortRingBuffer(maxOf(frameSize * 2, getInnerFrameSize() * 2))
        }

        return ringBuffer!!
    }

    private fun getOutputBuffer(): ShortArray {
        if (outputBuffer == null) {
            outputBuffer = ShortArray(maxOf(frameSize * 2, getInnerFrameSize() * 2))
        }

        return outputBuffer!!
    }

    private fun getInputBuffer(): ShortArray {
        if (inputBuffer == null) {
            inputBuffer = ShortArray(maxOf(frameSize * 2, getInnerFrameSize() * 2))
        }

        return inputBuffer!!
    }

    private fun getResampleBuffer(): ShortArray {
        if (resampleBuffer == null) {
            resampleBuffer = ShortArray(maxOf(frameSize * 2, getInnerFrameSize() * 2))
        }

        return resampleBuffer!!
    }
}
