/*
 * Denoises 16-bit PCM blocks with NnseDecoder. Each block is packed as little-endian bytes into
 * one reused scratch array, and the decoder's output is unpacked into the caller's array. init
 * prepares the model directory in app-specific external storage, copying it from the assets when
 * needed, and must run before process. release frees the decoder. No samples are held between
 * calls, so flush writes nothing.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.filter

import android.text.TextUtils
import android.util.Log
import com.evrovan.speech.nnse.decoder.NnseDecoder
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.util.FileUtils2
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class NnseFilter : AudioFilter() {
    private var scratch: ByteArray? = null

    private lateinit var decoder: NnseDecoder
    override fun init() {

        val app = App.getApplication()!!
        val context = app.applicationContext
        val externalFilesDir = context.getExternalFilesDir("denoise")
        val modeDirPath = externalFilesDir.absolutePath

        if (TextUtils.isEmpty(modeDirPath)) {
            throw RuntimeException("nnsePath not existed")
        }

        val nnseConf = File(modeDirPath + File.separator + "nnse.conf")
        val nnseModel = File(modeDirPath + File.separator + "nnse.conf.crn.nnet.scale.bin")
        val nnseMs = File(modeDirPath + File.separator + "nnse.conf.ms.bin")

        // Copy the model files out of the assets when any of them is missing
        if (!nnseConf.exists() || !nnseModel.exists() || !nnseMs.exists()) {

            FileUtils2.copyAssetFiles(context, "denoise", modeDirPath)
        }

        // Checked again after copying, so a copy that did not produce all three files stops init
        // with an exception.
        if (!nnseConf.exists() || !nnseModel.exists() || !nnseMs.exists()) {
            throw RuntimeException("conf/model/ms File not existed.")
        }

        logDebug(this, "nnse init begin")
        decoder = NnseDecoder()
        // The decoder reads its files from this directory; its init result is only logged, not
        // checked.
        Log.d("noise", "init result ${decoder.init(modeDirPath)}")
        decoder.reset()
    }

    override fun process(shortArray: ShortArray, samplesLength: Int, outputBuffer: ShortArray): Int {
        val bytesBuffer = getScratch()
        // put throws BufferOverflowException when samplesLength exceeds the 2560 samples that the
        // 5120-byte scratch array holds.
        ByteBuffer.wrap(bytesBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortArray, 0, samplesLength)

        // Fall back to the unprocessed input when denoising produced no output
        var data = decoder.doNnse(bytesBuffer)
        if (data == null || data.isEmpty()) {
            data = bytesBuffer
        }
        ByteBuffer.wrap(data, 0, data.size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                .get(outputBuffer, 0, data.size / 2)

        Log.d("noise", "doCode res = ${data.size / 2}")
        // Sample count taken from the returned byte length, at two bytes per sample.
        return data.size / 2
    }

    private fun getScratch(): ByteArray {

        if (scratch == null) {
            scratch = ByteArray(getFrameSize())
        }
        return scratch!!
    }

    override fun release() {
        decoder.release()
    }

    override fun flush(outputBuffer: ShortArray): Int {
        return 0
    }

    override fun getFrameSize(): Int {
        return 640 * 4 * 2
    }

    override fun getOutputBufferSize(): Int {
        return getFrameSize()
    }
}
