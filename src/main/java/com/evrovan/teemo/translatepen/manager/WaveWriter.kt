/*
 * Turns incoming 16-bit PCM into waveform levels. Samples pool until a level is due; the pool's
 * mean amplitude then becomes one byte appended to a per-session wave file, and each listener gets
 * the running level list. start must come first to open the file, and stop clears state and closes
 * it.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.LinkedList
import kotlin.math.abs

class WaveWriter {

    private var file: File? = null
    private var output: OutputStream? = null
    private var waveListeners = ArrayList<WaveListener>()
    private val levels = LinkedList<Int>()
    private val samples = ArrayList<Short>()
    private var sessionId = ""

    /**
     * 录音次数索引
     */
    private var batchCount = 0

    /**
     * 波形序列索引
     */
    private var sampleIndex = 0

    /**
     * Counts levels written. Starting at startIndex * 2 and halving into sampleIndex gives two
     * levels per index; for example, start 5 and three levels later the counter is 13 and
     * sampleIndex is 6.
     */
    private var sampleCounter = 0

    @Throws(FileNotFoundException::class)
    fun start(sessionNo: Int, fileNo: Int, startIndex: Int, _sn: String, isSingle: Boolean) {
        batchCount = 0
        sampleIndex = startIndex
        sampleCounter = startIndex * 2
        sessionId = _sn
        file = if (isSingle) {
            TranslatePenFiles.getWaveFile(App.instance!!.userId, sessionNo)
        } else {
            TranslatePenFiles.getWaveFile(App.instance!!.userId, sessionNo, fileNo)
        }
        logDebug(this, "start wave $sessionNo-$fileNo-$startIndex-$isSingle")
        // Opened in append mode, so a resumed session adds to an existing wave file.
        output = FileOutputStream(file!!, true)
    }

    /**
     * Writes a level from pending samples without adding any; with none pending, the level is 0
     * rather than the floor of 2.
     */
    fun advance(index: Int) {
        synchronized(this) {
            sampleCounter++
            sampleIndex = sampleCounter / 2

            writeLevel(index, sampleCounter)
        }
    }

    /**
     * 记录音频原始波形数据, 固定每25次记录一次
     */
    fun appendSamples(index: Int, buffer: ShortArray, count: Int) {
        synchronized(this) {
            for (i in 0 until count) {
                samples.add(buffer[i])
            }
            batchCount++
            if (batchCount == 25) {
                batchCount = 0
                sampleCounter++
                sampleIndex = sampleCounter / 2

                writeLevel(index, sampleCounter)
            }
        }
    }

    fun appendSamplesImmediate(index: Int, buffer: ShortArray, count: Int) {
        synchronized(this) {
            for (i in 0 until count) {
                samples.add(buffer[i])
            }
            batchCount++
            if (batchCount == 1) {
                batchCount = 0
                sampleCounter++
                sampleIndex = sampleCounter / 2

                writeLevel(index, sampleCounter)
            }
        }
    }

    /** Ends the session's wave: samples not yet levelled become a last level. */
    fun finishSession(sessionId: Int) = synchronized(this) { if (samples.isNotEmpty()) writeLevel(sampleIndex, ++sampleCounter) }

    /**
     * Resets the counters to 0 and empties the level history; start must be called again before
     * further levels reach a file.
     */
    fun stop() {
        levels.clear()
        samples.clear()
        batchCount = 0
        sampleIndex = 0
        sampleCounter = 0

        output?.close()
        output = null
        logDebug(this, "stop wave")
    }

    private fun writeLevel(index: Int, count: Int) {
        val level = takeLevel()
        levels.addLast(level)
        try {
            // OutputStream.write(int) keeps only the low byte, which is enough for levels 0 to
            // 123. On failure, listeners are skipped, but the level stays in the history.
            output?.write(level)
        }catch (e:Exception){
            e.printStackTrace()
            return
        }
        for (i in 0 until waveListeners.size) {
            // Listeners receive the live levels list, which grows by one per level until stop.
            waveListeners[i].onLevels(index, levels, count)
        }
    }

    private fun takeLevel(): Int {
        val amplitude = computeAmplitude(samples)
        samples.clear()
        return amplitude
    }

    /**
     * 计算一组16bit音频采样的振幅
     */
    private fun computeAmplitude(list: ArrayList<Short>?): Int {
        if (list == null || list.size == 0) return 0
        var sum = 0.0
        for (t in list) {
            sum += abs(t.toInt())
        }
        // Mean absolute sample relative to 6% of full scale. For example, a mean of 983 gives
        // about 0.5, which becomes 0.125 for non-502 pens and so a level of 15; a 502 pen keeps
        // 0.5 and gets 63.
        var amplitude = sum / (list.size * 32767 * 0.06)

        if (!PenModelHelper.isModel502(sessionId)) {
            amplitude /= 4
        }
        // Clamping to 0.02..0.97 keeps non-empty results within 2..123.
        if (amplitude > 0.97) {
            amplitude = 0.97
        }
        if (amplitude <= 0.02) {
            amplitude = 0.02
        }
        return (amplitude * 127).toInt()
    }

    fun removeWaveListener(waveListener: WaveListener) {
        waveListeners.remove(waveListener)
    }

    fun addWaveListener(waveListener: WaveListener) {
        if (!waveListeners.contains(waveListener)) waveListeners.add(waveListener)
    }
}
