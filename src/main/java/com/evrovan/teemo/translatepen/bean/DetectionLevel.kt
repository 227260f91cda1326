/*
 * Gson turns this enum into the JSON strings "0", "1" and "2", and back, through @SerializedName.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class DetectionLevel{
    @SerializedName("0")
    DETECTION_LEVEL_UNSPECIFIED,
    @SerializedName("1")
    LIGHT,
    @SerializedName("2")
    HEAVY
}
