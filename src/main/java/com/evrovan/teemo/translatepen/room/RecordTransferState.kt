/*
 * Transfer progress of a record, from not started through transferring to finished or failed. Gson
 * writes each state as string codes 0 to 4.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class RecordTransferState{
    @SerializedName("0")
    RTS_UNDEFINED,
    @SerializedName("1")
    RTS_UNSTART,
    @SerializedName("2")
    RTS_TRANSFERRING,
    @SerializedName("3")
    RTS_TRANSFER_FINISHED,
    @SerializedName("4")
    RTS_TRANSFER_FAILED
}
