/*
 * Keeps one native decoder handle, created when the object is built. decode appends the decoded
 * PCM frames to a new list, and returns an empty list when the handle is not positive.
 */
package com.evrovan.dictation.decoder

import com.evrovan.teemo.log.util.logDebug

class OpusDecoder(channels: Int, sampleRate: Int = 16_000) {
    companion object
    private var handle: Long = OpusStreamDecoder.createDecoder(channels, sampleRate)

    fun decode(data: ByteArray): ArrayList<ShortArray> {
        val out = ArrayList<ShortArray>()
        if (handle <= 0L) {
            logDebug(this, "decoder not init or error!")
            return out
        }

        OpusStreamDecoder.decode(handle, data, out)

        return out
    }
}
