/*
 * Wraps Speex encoding and decoding behind a lazily created shared instance. The array methods
 * build a fresh codec on each call. decodeFile streams a Speex file through a single decoder and
 * appends the decoded PCM bytes to a target file.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.speech.longasr.speex.SpeexDecoder
import com.evrovan.speech.longasr.speex.SpeexEncoder
import com.evrovan.teemo.translatepen.util.ByteArrayUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class SpeexManager {

    companion object {
        @Volatile private var instance: SpeexManager? = null
        fun getInstance() = instance ?: SpeexManager().apply { instance = this }
    }

    fun encode(data: ShortArray): ByteArray {
        return SpeexEncoder().encode(data)
    }

    fun decode(data: ByteArray): ShortArray {
        return SpeexDecoder().decode(data)
    }

    @Throws(IOException::class)
    fun decodeFile(speexFile: File, pcmFile: File) {
        // A missing source is silently ignored, and the target file is neither created nor
        // changed.
        if (!speexFile.exists()) return
        // Opens in append mode, so any PCM data already in the file is kept.
        val output = FileOutputStream(pcmFile.absolutePath, true)
        try {
            val input = RandomAccessFile(speexFile, "r")
            try {
                val buffer = ByteArray(60)// decoded in 60-byte chunks
                val decoder = SpeexDecoder()
                try {
                    while (input.read(buffer) > 0) {
                        output.write(ByteArrayUtil.toByteArray(decoder.decode(buffer)))
                    }
                    output.flush()
                } finally {
                    // Releases the decoder before the input and output streams are closed, even if
                    // decoding throws.
                    decoder.destroy()
                }
            } finally {
                input.close()
            }
        } finally {
            output.close()
        }
    }
}
