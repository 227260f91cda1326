/*
 * Names the output encodings for denoising, and Gson uses the same strings as the constant names.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class DenoiseOutputEncoding {
    @SerializedName("DOE_UNDEFINED")
    DOE_UNDEFINED,
    @SerializedName("DOE_MP3")
    DOE_MP3
}
