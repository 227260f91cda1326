/*
 * Lists the speed-up states of a transfer; Gson maps each JSON string to the constant with the
 * same SerializedName, not by ordinal.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class SpeedUpTransferState {
    @SerializedName("STS_UNDEFINED")
    STS_UNDEFINED,
    @SerializedName("STS_CAN_NOT_SPEED_UP")
    STS_CAN_NOT_SPEED_UP,
    @SerializedName("STS_CAN_SPEED_UP")
    STS_CAN_SPEED_UP,
    @SerializedName("STS_SPEEDING_UP_NOW")
    STS_SPEEDING_UP_NOW;
}
