/*
 * Contract for encoding 16-bit PCM into bytes: call start, pass sample chunks to encode, then
 * flush and close. encode and flush write into caller arrays sized by getMaxOutputSize,
 * writeHeader fills getHeaderSize bytes, and each returns the number of bytes written.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.codec

abstract class AudioCodec(val inputSize:Int) {

    abstract fun start()

    abstract fun encode(arraySize:ShortArray, inputSize:Int, writeArray:ByteArray):Int

    abstract fun flush(outputByteArray:ByteArray): Int

    abstract fun close()

    abstract fun getMaxOutputSize():Int

    abstract fun getHeaderSize():Int

    abstract fun writeHeader(header: ByteArray):Int
}
