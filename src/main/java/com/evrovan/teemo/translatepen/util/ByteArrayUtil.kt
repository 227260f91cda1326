package com.evrovan.teemo.translatepen.util

/** 16-bit PCM between shorts and little-endian bytes, as the audio paths hand it on. */
object ByteArrayUtil {
    @JvmStatic fun toByteArray(shorts: ShortArray): ByteArray = ShortByteConverter.bytesFromShorts(shorts)

    @JvmStatic fun toShortArray2(bytes: ByteArray): ShortArray = ShortByteConverter.shortsFromBytes(bytes)
}
