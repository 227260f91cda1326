/*
 * Classification choices that Gson reads and writes as the numeric strings "0" through "3" rather
 * than as names.
 */
package com.evrovan.teemo.translatepen.room

import com.google.gson.annotations.SerializedName

enum class HomeClassifyType {

    @SerializedName("0")
    UNDEFINED,

    @SerializedName("1")
    HOMECLASSIFY_ALL,

    @SerializedName("2")
    HOMECLASSIFY_TRANSWRITED,

    @SerializedName("3")
    HOMECLASSIFY_UNTRANSWRITE
}
