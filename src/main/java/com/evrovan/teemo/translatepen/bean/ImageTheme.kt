/*
 * Enumerates the image themes; the SerializedName strings equal the constant names, and Image
 * parcels a theme by name and restores it through valueOf.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ImageTheme{
    @SerializedName("CT_UNDEFINED")
    CT_UNDEFINED,

    @SerializedName("CT_PPT")
    CT_PPT,

    @SerializedName("CT_DOC")
    CT_DOC,

    @SerializedName("CT_CHART")
    CT_CHART,

    @SerializedName("CT_TRANSLATE")
    CT_TRANSLATE
}
