/*
 * Wraps a Status and the count of remaining speed-up transfers, for Gson parsing and for passing
 * as a Parcelable.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 尝试极速传输接口响应
 *
 * @param status [Status]
 * @param remainTimes 剩余极速传输的次数
 */
data class TrySpeedUpTransferResponse(
    @SerializedName("status")
    val status: Status,
    @SerializedName("remaining_speed_times")
    val remainTimes: Int
) :Parcelable {
    companion object CREATOR :Parcelable.Creator<TrySpeedUpTransferResponse>{
        override fun createFromParcel(parcel: Parcel): TrySpeedUpTransferResponse {
            // Status is read inline by its own creator, so that creator must consume exactly what
            // status.writeToParcel wrote before the int is read.
            return TrySpeedUpTransferResponse(
                Status.CREATOR.createFromParcel(parcel),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TrySpeedUpTransferResponse?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
       return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
       // Status is written first and remainTimes after it, matching the read order in
       // createFromParcel.
       status.writeToParcel(parcel,0)
        parcel.writeInt(remainTimes)
    }


}
