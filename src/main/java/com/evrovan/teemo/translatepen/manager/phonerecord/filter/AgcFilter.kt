/*
 * Runs 16-bit PCM blocks through the Agc gain-control engine. Each block is packed as
 * little-endian bytes into one reused scratch array, and the result is unpacked into the caller's
 * output array. init must run before process, since it creates the engine and loads the config
 * file. release frees the engine. Nothing is held between calls, so flush writes nothing.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.filter

import android.util.Log
import com.evrovan.speech.front.agc.Agc
import com.evrovan.speech.front.agc.AgcConfig
import com.evrovan.speech.front.agc.AgcResult
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.util.FileUtils2
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class AgcFilter: AudioFilter() {

    private var scratch: ByteArray? = null

    /**
     * Config location under FileUtils2's root; init passes its directory and its name separately
     * to AgcConfig.
     */
    private val configFile = File(FileUtils2.getFileRoot().absolutePath + "/mode/c1/agc_hearing.conf")

    private lateinit var agc: Agc
    override fun init() {
        agc = Agc()
        val config = AgcConfig()
        config.configFileDir = configFile.parent
        config.configFileName = configFile.name
        config.enableUseGain = true
        logDebug(this, "agc init begin")
        Log.d("agc", "init result ${agc.init(config)}")
        agc.reset()
    }

    override fun process(shortArray: ShortArray, samplesLength: Int, outputBuffer: ShortArray): Int {
        val bytesBuffer = getScratch()
        // put throws BufferOverflowException when samplesLength exceeds the 2560 samples that the
        // scratch array holds.
        ByteBuffer.wrap(bytesBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortArray, 0, samplesLength)

        val agcResult = AgcResult()
        agc.doAgc(bytesBuffer, bytesBuffer.size, agcResult)
        // Fall back to the unprocessed input when AGC produced no output
        var data = agcResult.outData
        if (data == null || data.isEmpty()) {
            data = bytesBuffer
        }
        ByteBuffer.wrap(data, 0, data.size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                .get(outputBuffer, 0, data.size / 2)

        Log.d("agc", "doCode res = ${data.size / 2}")
        return data.size / 2
    }

    private fun getScratch(): ByteArray {

        if (scratch == null) {
            scratch = ByteArray(getFrameSize())
        }
        return scratch!!
    }

    override fun release() {
        agc.release()
    }

    override fun flush(outputBuffer: ShortArray): Int {
        return 0
    }

    override fun getFrameSize(): Int {
        // 5120 bytes, that is 2560 16-bit samples; FrameBufferFilter halves this value to size the
        // frames it passes in.
        return 640 * 4 * 2
    }

    override fun getOutputBufferSize(): Int {
        return getFrameSize()
    }
}
