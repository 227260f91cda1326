/*
 * Maps pen model or serial strings to family names and hardware parameters, and converts between
 * audio byte counts, per-channel sample counts and block positions. The config-based lookups go
 * through PenConfigFactory.createConfig, whose config supplies the model name, channel type,
 * transfer strategy and decoder type. Conversions combine a fixed 80-byte block size with a
 * channel count derived from ChannelType and use integer division, so remainders are dropped.
 */
package com.evrovan.teemo.bluetooth

import android.text.TextUtils
import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.bluetooth.penconfig.FileDecoderType
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper

object PenModelHelper {

    /**
     * Null input returns null without touching the factory; any model not starting with one of
     * these four prefixes takes its name from the factory config.
     */
    fun toDeviceModelName(model: String?): String? {
        if (model == null) return null
        return when {
            model.startsWith("540") -> "S1"
            model.startsWith("530") -> "E1"
            model.startsWith("541") -> "S2"
            model.startsWith("531") -> "E2"
            else -> PenConfigFactory.createConfig(model).modelName
        }
    }

    /**
     * Compares the resolved name, so a model whose config modelName is one of these four also
     * counts as supported; null yields false.
     */
    fun isSupportedModel(model: String?): Boolean {
        val deviceModel = toDeviceModelName(model)
        return deviceModel == "S1"
                || deviceModel == "E1"
                || deviceModel == "S2"
                || deviceModel == "E2"
    }

    /**
     * Divides first, then multiplies: 850 bytes on a DUAL model gives 850 / 80 = 10 blocks, times
     * 10 = 100, so the trailing 50 bytes are dropped.
     */
    fun toChannelSamples(bytes: Long, model: String?): Int {
        return (bytes / getBlockSize(model) * getChannelCount(model)).toInt()
    }

    /**
     * Inverse of toChannelSamples with the same truncation: 105 samples on a DUAL model gives 105
     * / 10 = 10, times 80 = 800 bytes.
     */
    fun toByteCount(samples: Int, model: String?): Long {
        return (samples.toLong() / getChannelCount(model) * getBlockSize(model))
    }

    fun divideByChannelCount(count: Int, model: String?): Int {
        return count / getChannelCount(model)
    }

    fun multiplyByChannelCount(count: Int, model: String?): Int {
        return count * getChannelCount(model)
    }

    /**
     * Converts a byte position to a whole block index, so 239 gives 2.
     */
    fun divideByBlockSize(position: Long, model: String?): Int {
        return (position / getBlockSize(model)).toInt()
    }

    /**
     * ChannelType values other than DUAL and QUAD map to 20.
     */
    fun channelTypeToCount(type: ChannelType): Int {
        return when (type) {
            ChannelType.DUAL -> 10
            ChannelType.QUAD -> 5
            else -> 20
        }
    }

    /**
     * A null or empty model falls back to the factory's no-argument default config.
     */
    fun getChannelCount(model: String?): Int {
        val channelType = if (!model.isNullOrEmpty()) {
            PenConfigFactory.createConfig(model).channelType
        } else {
            PenConfigFactory.createConfig().channelType
        }
        return channelTypeToCount(channelType)
    }

    fun getBlockSize(model: String? = null): Int {
        // The same block size is used for every model.
        return 80
    }

    // 502系列
    fun isModel502(devType: String?): Boolean = !TextUtils.isEmpty(devType) && devType!!.startsWith("502")

    // 506 or 520系列
    fun isModel506Or520(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && (devType!!.startsWith("506") || devType.startsWith("520"))

    // S1系列
    fun isModel540(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("540")

    // E1系列
    fun isModel530(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("530")

    // S2 系列
    fun isModel541(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("541")

    // E2 系列
    fun isModel531(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("531")

    fun isModel101720(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("101720")

    fun isModel101710(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("101710")

    fun isModel102520(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("102520")

    fun isModel521(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("521")

    fun isModel524(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("524")

    /**
     * Matches only a devType that begins with this sixteen-character prefix; as in every isModel
     * check, null or empty input returns false before the !! is reached.
     */
    fun isModelZeroCode(devType: String?): Boolean =
        !TextUtils.isEmpty(devType) && devType!!.startsWith("0000000000000001")

    /** A model that counts transfer positions by offset, not by file index (TransUnitStrategy). */
    fun isNewModel(sn: String?): Boolean =
        PenConfigFactory.createConfig(sn).transUnitStrategy == com.evrovan.teemo.bluetooth.penconfig.TransUnitStrategy.TUS_OFFSET

    /**
     * model must be non-null, since the !! throws NullPointerException on null; decoder types
     * without their own branch map to celtapi2.
     */
    fun getJniWrapperType(model: String?): AvcJniWapper.JNIWapperType {
        return when (PenConfigFactory.createConfig(model!!).fileDecoderType) {
            FileDecoderType.FDT_CELTAPI -> AvcJniWapper.JNIWapperType.celtapi
            FileDecoderType.FDT_AVO -> AvcJniWapper.JNIWapperType.avo
            FileDecoderType.FDT_AVM -> AvcJniWapper.JNIWapperType.avm
            FileDecoderType.FDT_OPUS -> AvcJniWapper.JNIWapperType.opus
            else -> AvcJniWapper.JNIWapperType.celtapi2
        }
    }
}
