/*
 * Enumerates the image source kinds; each SerializedName repeats its constant's name, so Gson
 * reads and writes the names unchanged.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ImageSource {
    @SerializedName("IMS_UNDEFINED")
    IMS_UNDEFINED,

    @SerializedName("IMS_ORDINARY")
    IMS_ORDINARY,

    @SerializedName("IMS_RECORD")
    IMS_RECORD;
}
