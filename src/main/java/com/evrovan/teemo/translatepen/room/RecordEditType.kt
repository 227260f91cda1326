/*
 * Edit mode of a record, plain or advanced, written by Gson as string codes 0 to 2.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class RecordEditType {
    @SerializedName("0")
    RET_UNDEFINED,
    @SerializedName("1")
    RET_PLAIN,
    @SerializedName("2")
    RET_ADVANCE
}
