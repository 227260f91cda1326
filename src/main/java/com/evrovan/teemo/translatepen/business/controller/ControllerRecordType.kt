/*
 * Defines four recording types that Gson reads and writes as "0" through "3" rather than by
 * constant name. @Keep stops code shrinking from removing or renaming them.
 */
package com.evrovan.teemo.translatepen.business.controller

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ControllerRecordType {
    @SerializedName("0")
    Meeting,
    @SerializedName("1")
    Interview,
    @SerializedName("2")
    Training,
    @SerializedName("3")
    Music;

    companion object
}
