/*
 * Names audio encodings that Gson maps from the numeric strings "0" to "4"; "0" becomes
 * ASE_DEFAULT, and "3" becomes ASE_SOGOU_AVO.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class AudioSpecialEncoding {
    @SerializedName(value = "0") ASE_DEFAULT,
    @SerializedName(value = "1") ASE_SOGOU_AVC_1,
    @SerializedName(value = "2") ASE_SOGOU_AVC_2,
    @SerializedName(value = "3") ASE_SOGOU_AVO,
    @SerializedName(value = "4") ASE_SOGOU_AVM;
}
