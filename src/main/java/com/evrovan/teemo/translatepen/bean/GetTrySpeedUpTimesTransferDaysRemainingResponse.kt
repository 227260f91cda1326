/*
 * Reply with a Status and a remaining speed-up count taken from the JSON key
 * remaining_speed_times. It is written to a parcel as the Status fields followed by one int, and
 * the creator reads them back in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 试用/体验加速次数/时长的响应
 */
data class GetTrySpeedUpTimesTransferDaysRemainingResponse(@SerializedName("status")private var status:Status,@SerializedName("remaining_speed_times") var remainTimes:Int):Parcelable{
    override fun describeContents(): Int  = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Status is written first, so the creator must read it first too.
        status.writeToParcel(parcel,0)
        parcel.writeInt(remainTimes)
    }


    class GetTrySpeedUpTimesTransferDaysRemainingResponseCreator : Parcelable.Creator<GetTrySpeedUpTimesTransferDaysRemainingResponse> {
        /**
         * Kotlin evaluates the arguments left to right, so Status.CREATOR reads the status fields
         * before readInt reads the count, which matches the write order.
         */
        override fun createFromParcel(parcel: Parcel) =
                GetTrySpeedUpTimesTransferDaysRemainingResponse(Status.CREATOR.createFromParcel(parcel),parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<GetTrySpeedUpTimesTransferDaysRemainingResponse>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetTrySpeedUpTimesTransferDaysRemainingResponse> = GetTrySpeedUpTimesTransferDaysRemainingResponseCreator()
    }
}
