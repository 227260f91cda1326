/*
 * Converts between audio byte lengths, packet indices and durations for the stick, choosing
 * per-device sizes by serial-number prefix. Packets are always 80 bytes. A null, empty or
 * 502-prefixed serial gets TR2 values: 20 per frame, with 320-byte PCM mapped to 80-byte AVC. Any
 * other serial gets 10 per frame and 640 mapped to 160.
 */
package com.evrovan.teemo.bluetooth

import android.text.TextUtils
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper

object PenTransform {
    const val DEVICE_C1_PREFIX = "506"
    const val DEVICE_TR2_PREFIX = "502"
    fun transformDuration(len: Long, sn: String?): Int {
        // Division runs first, so partial packets drop: TR2 len 1630 gives 20 packets times 20 =
        // 400.
        return (len / getPackageSize(sn) * getFrame(sn)).toInt()
    }

    fun transformLength(duration: Int, sn : String?): Long {
        // Also truncates: TR2 duration 410 gives 20 frames, so 1600 bytes, the same as 400.
        return duration.toLong() / getFrame(sn) * getPackageSize(sn)
    }

    fun transformIndexDuration(duration: Int, sn: String?): Int {
        return duration / getFrame(sn)
    }

    fun transformDurationIndex(index: Int, sn: String?): Int {
        return index * getFrame(sn)
    }

    fun transformIndexFile(len: Long, sn: String?): Int {
        return (len / getPackageSize(sn)).toInt()
    }

    fun transformIndexRecognize(recognizeIndex: Long, sn: String?): Long {
        return (recognizeIndex / getPcmSize(sn)) * getAvcSize(sn)
    }

    fun getPackageSize(sn: String?): Int {
        return 80
    }

    private fun getAvcSize(sn: String?): Int {
        return if (TextUtils.isEmpty(sn)) 80 else if (sn!!.startsWith(DEVICE_TR2_PREFIX)) 80 else 160
    }

    fun getPcmSize(sn: String?): Int {
        return if (TextUtils.isEmpty(sn)) 320 else if (sn!!.startsWith(DEVICE_TR2_PREFIX)) 320 else 640
    }

    fun getFrame(sn: String?): Int {
        return if (TextUtils.isEmpty(sn)) 20 else if (sn!!.startsWith(DEVICE_TR2_PREFIX)) 20 else 10
    }

    fun isTR2(sn: String?): Boolean {
        return if (TextUtils.isEmpty(sn)) true else sn!!.startsWith(DEVICE_TR2_PREFIX)

    }

    fun getDecodeType(sn: String?): AvcJniWapper.JNIWapperType {
        return if (TextUtils.isEmpty(sn)) AvcJniWapper.JNIWapperType.airohadecoder
        else if (sn!!.startsWith(DEVICE_TR2_PREFIX)) AvcJniWapper.JNIWapperType.airohadecoder
        else AvcJniWapper.JNIWapperType.celtapi_160
    }
}
