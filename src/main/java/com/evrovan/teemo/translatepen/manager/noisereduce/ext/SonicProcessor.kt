/*
 * Time-stretches interleaved PCM by windowed overlap-add. writeBytes decodes into the input buffer
 * and runs process, which cuts whole frames at the fractional position pos, emits each first half
 * plus tail and keeps the second half in tail. readBytes drains the output buffer, and flush
 * empties tail and unread input and resets pos.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce.ext

import kotlin.math.PI
import kotlin.math.cos

/**
 * Plays 16-bit little-endian PCM faster or slower at the same pitch: windowed 20 ms frames are
 * taken from the input every speed × 10 ms and overlapped every 10 ms in the output.
 */
class SonicProcessor(sampleRate: Int, private val channels: Int) {
    /**
     * 10 ms per channel, at least 32 samples, times channels: 16 kHz stereo gives 320 interleaved
     * samples.
     */
    private val hop = maxOf(32, sampleRate / 100) * channels
    private val frame = hop * 2
    /**
     * Periodic Hann over one channel's frame; two windows a hop apart sum to 1, so levels keep.
     */
    private val window = FloatArray(frame / channels) { (0.5 - 0.5 * cos(2 * PI * it / (frame / channels))).toFloat() }
    private var speed = 1f
    private var input = ShortArray(0)
    private var inLen = 0
    private var output = ShortArray(0)
    private var outLen = 0
    private var pos = 0.0
    private val tail = FloatArray(hop)

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    fun writeBytes(data: ByteArray, len: Int) {
        val n = len / 2
        if (input.size < inLen + n) input = input.copyOf(maxOf(inLen + n, input.size * 2))
        // Little-endian: the high byte comes from the odd index; an odd last byte is ignored.
        for (i in 0 until n) input[inLen + i] = ((data[2 * i + 1].toInt() shl 8) or (data[2 * i].toInt() and 0xff)).toShort()
        inLen += n
        process()
    }

    fun readBytes(out: ByteArray, len: Int): Int {
        val n = minOf(len / 2, outLen)
        for (i in 0 until n) {
            out[2 * i] = output[i].toInt().toByte()
            out[2 * i + 1] = (output[i].toInt() shr 8).toByte()
        }
        System.arraycopy(output, n, output, 0, outLen - n)
        outLen -= n
        return n * 2
    }

    /** Hands on what is still held: the overlap and the unread input. */
    fun flush() {
        val held = tail.any { it != 0f }
        for (i in 0 until hop) emit(tail[i]); tail.fill(0f)
        // The last frame began one advance before pos and ended a frame later; above speed 2 that
        // lies before pos, so pos wins.
        val next = if (held) maxOf(pos, pos - hop / channels * speed * channels + frame) else pos
        val start = (next.toInt() / channels) * channels
        for (i in start until inLen) emit(input[i].toFloat())
        inLen = 0
        pos = 0.0
    }

    private fun process() {
        // An untouched stream passes straight through.
        if (speed == 1f && pos == 0.0 && tail.all { it == 0f }) {
            for (i in 0 until inLen) emit(input[i].toFloat())
            inLen = 0
            return
        }
        while (pos.toInt() / channels * channels + frame <= inLen) {
            val start = pos.toInt() / channels * channels
            for (i in 0 until frame) {
                val v = input[start + i] * window[i / channels]
                if (i < hop) emit(tail[i] + v) else tail[i - hop] = v
            }
            // Advance speed × hop: at 16 kHz mono, speed 1.5 reads 240 samples per 160 written.
            pos += hop / channels * speed * channels
        }
        // Drop consumed input and rebase pos so the buffer holds only what later frames need.
        val drop = minOf(inLen, pos.toInt() / channels * channels)
        System.arraycopy(input, drop, input, 0, inLen - drop)
        inLen -= drop
        pos -= drop
    }

    private fun emit(v: Float) {
        if (output.size <= outLen) output = output.copyOf(maxOf(1024, output.size * 2))
        output[outLen++] = v.coerceIn(-32768f, 32767f).toInt().toShort()
    }
}
