package com.evrovan.teemo.translatepen.business.share

import java.io.File
import java.io.FileOutputStream

/**
 * Cuts an MP3 file by time: it walks the MPEG audio frames (skipping an ID3v2 tag) and writes to a new file the frames that
 * start within [beginMs, endMs).
 */
class Mp3CutLogic(private val source: File) {
    private val bitrates = arrayOf(
            intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320),  // MPEG-1 Layer III
            intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160))      // MPEG-2/2.5 Layer III
    private val sampleRates = arrayOf(intArrayOf(11025, 12000, 8000), intArrayOf(0, 0, 0), intArrayOf(22050, 24000, 16000), intArrayOf(44100, 48000, 32000))

    /** Returns true when at least one frame was written to targetPath. */
    fun generateNewMp3ByTime(targetPath: String, beginMs: Int, endMs: Int): Boolean {
        val data = source.readBytes()
        var pos = 0
        if (data.size > 10 && data[0] == 'I'.toByte() && data[1] == 'D'.toByte() && data[2] == '3'.toByte()) {
            pos = 10 + ((data[6].toInt() and 0x7f) shl 21 or ((data[7].toInt() and 0x7f) shl 14) or ((data[8].toInt() and 0x7f) shl 7) or (data[9].toInt() and 0x7f))
        }
        var timeMs = 0.0
        var written = 0
        FileOutputStream(targetPath).use { out ->
            while (pos + 4 <= data.size && timeMs < endMs) {
                val h = ((data[pos].toInt() and 0xff) shl 24) or ((data[pos + 1].toInt() and 0xff) shl 16) or ((data[pos + 2].toInt() and 0xff) shl 8) or (data[pos + 3].toInt() and 0xff)
                val version = (h ushr 19) and 3          // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
                val bitrateIndex = (h ushr 12) and 15
                val rateIndex = (h ushr 10) and 3
                if ((h ushr 21) and 0x7ff != 0x7ff || version == 1 || (h ushr 17) and 3 != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                    pos++
                    continue
                }
                val mpeg1 = version == 3
                val bitrate = bitrates[if (mpeg1) 0 else 1][bitrateIndex] * 1000
                val sampleRate = sampleRates[version][rateIndex]
                val samples = if (mpeg1) 1152 else 576
                val length = samples / 8 * bitrate / sampleRate + ((h ushr 9) and 1)
                if (pos + length > data.size) break
                if (timeMs >= beginMs) {
                    out.write(data, pos, length)
                    written++
                }
                timeMs += samples * 1000.0 / sampleRate
                pos += length
            }
        }
        return written > 0
    }
}
