/*
 * Lists audio encodings; Gson maps the JSON strings "0" to "6" to constants through
 * SerializedName, so reordering the constants leaves the wire values unchanged.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class TranscodeAudioEncoding {
    @SerializedName("0")
    TAE_UNDEFINED,
    @SerializedName("1")
    TAE_SOGOU_AVC_1,
    @SerializedName("2")
    TAE_SOGOU_AVC_2,
    @SerializedName("3")
    TAE_MP3,
    @SerializedName("4")
    TAE_SOGOU_AVO,
    @SerializedName("5")
    TAE_SOGOU_AVM,
    @SerializedName("6")
    TAE_STANDARD_FORMAT;
}
