/*
 * Lists the input encodings for denoising. When Gson reads or writes a constant, it uses the
 * @SerializedName string, which matches that constant's own name. @Keep stops code shrinking from
 * removing or renaming the constants.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class DenoiseInputEncoding {
    @SerializedName("DIE_UNDEFINED")
    DIE_UNDEFINED,
    @SerializedName("DIE_STANDARD_FORMAT")
    DIE_STANDARD_FORMAT,
    @SerializedName("DTE_SOGOU_AVC_1")
    DTE_SOGOU_AVC_1,
    @SerializedName("DTE_SOGOU_AVC_2")
    DTE_SOGOU_AVC_2,
    @SerializedName("DTE_SOGOU_AVO")
    DTE_SOGOU_AVO,
    @SerializedName("DTE_SOGOU_AVM")
    DTE_SOGOU_AVM
}
