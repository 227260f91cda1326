/*
 * Wraps an AudioCodec so that each PCM chunk first passes through an AudioFilter, and only the
 * filtered samples reach the wrapped encoder. start and close go to both the codec and the filter,
 * while the header calls go to the codec alone. One filter output buffer is allocated on first use
 * and reused by both encode and flush.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.codec

import android.util.Log
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.manager.phonerecord.filter.AudioFilter

class CodecDecorator(
    private val originCodec: AudioCodec,
    private val pcmDecorator: AudioFilter
):AudioCodec(originCodec.inputSize) {

    private var buffer: ShortArray? = null

    override fun start() {
        originCodec.start()
        pcmDecorator.init()
    }

    override fun getHeaderSize(): Int {
        return originCodec.getHeaderSize()
    }

    override fun encode(shortArray: ShortArray, inputSize: Int, output: ByteArray): Int {
        logDebug(this,"doCode arraySize = ${shortArray.size} inputSize = $inputSize")
        val buffer = allocBuffer()
        // While the filter is still building up input it can return zero or fewer samples; nothing
        // is encoded then and 0 bytes are reported.
        val result = pcmDecorator.process(shortArray, inputSize, buffer)

        return if(result >0){
            originCodec.encode(buffer,result,output)
        }else{
            0
        }
    }

    override fun flush(output: ByteArray): Int {
        val buffer = allocBuffer()
        val result = pcmDecorator.flush(buffer)
        // The encoded leftover samples from the filter come first in the output, and the codec's
        // own tail follows them. For example, 300 encoded bytes plus a 50-byte tail return 350.
        val onePartSize = if (result > 0) originCodec.encode(buffer, result, output) else 0

        // A separate scratch array is needed because the codec's flush writes from index 0, which
        // would overwrite the part already encoded.
        val flushResult = ByteArray(originCodec.getMaxOutputSize())
        val tailPartSize = originCodec.flush(flushResult)
        System.arraycopy(flushResult, 0, output, onePartSize, tailPartSize)
        val totalSize = onePartSize + tailPartSize
        Log.d("wrapped","wrapped flushTail second size $tailPartSize total size $totalSize")
        return totalSize
    }

    override fun close() {
        originCodec.close()
        pcmDecorator.release()
    }

    override fun writeHeader(output: ByteArray): Int {
        return originCodec.writeHeader(output)
    }

    override fun getMaxOutputSize(): Int {
        // Extra room for the filter's buffered samples, at two bytes per short.
        return originCodec.getMaxOutputSize() + (pcmDecorator.getOutputBufferSize() * 2)
    }

    private fun allocBuffer():ShortArray{
        if (buffer == null) buffer = ShortArray(pcmDecorator.getOutputBufferSize())
        return buffer!!
    }
}
