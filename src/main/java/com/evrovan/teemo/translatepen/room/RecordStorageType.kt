/*
 * Whether a record is stored temporarily or for a member, written by Gson as string codes 0 to 2.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class RecordStorageType{
    @SerializedName("0")
    RST_UNDEFINED,
    @SerializedName("1")
    RST_TEMP,
    @SerializedName("2")
    RST_MEMBER
}
