/*
 * The kinds of label origin. Each constant's JSON name is the same as its constant name, which
 * Label also writes to a Parcel.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class LabelType {
    @SerializedName("LT_UNDEFINED")
    LT_UNDEFINED,
    @SerializedName("LT_MANUAL")
    LT_MANUAL,
    @SerializedName("LT_AUTO_EXTRACT")
    LT_AUTO_EXTRACT
}
