/*
 * Lists the kinds of non-speech sound. Gson reads and writes each constant under its own name,
 * which NonSpeechSoundInfo also stores in parcels.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class NonSpeechSoundType {
    @SerializedName("SET_UNDEFINED")
    SET_UNDEFINED, // 未定义
    @SerializedName("SET_APPLAUSE")
    SET_APPLAUSE, // 鼓掌声
    @SerializedName("SET_LAUGHTER")
    SET_LAUGHTER // 大笑声
}
