/*
 * Decode progress of a record. Gson uses the string codes 0 to 3, so renaming constants leaves
 * stored JSON unchanged.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class RecordDecodeState{
    @SerializedName("0")
    RDS_UNDEFINED,
    @SerializedName("1")
    RDS_DECODING,
    @SerializedName("2")
    RDS_DECODED,
    @SerializedName("3")
    RDS_ERROR
}
