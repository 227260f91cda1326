/*
 * A request that holds only an sgid, which Gson sends under the key sgid and which is written to a
 * parcel as a single string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 试用/体验加速次数/时长的 请求
 */
data class GetTrySpeedUpTimesTransferDaysRemainingRequest(@SerializedName("sgid") private var sgid:String):Parcelable{
    override fun describeContents(): Int = 0

    /**
     * This one string is the whole parcel payload, so the creator only has to read one string
     * back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
    }

    class GetTrySpeedUpTimesTransferDaysRemainingRequestCreator : Parcelable.Creator<GetTrySpeedUpTimesTransferDaysRemainingRequest> {
        /**
         * The !! throws if the string read back is null.
         */
        override fun createFromParcel(parcel: Parcel): GetTrySpeedUpTimesTransferDaysRemainingRequest =
                GetTrySpeedUpTimesTransferDaysRemainingRequest(parcel.readString()!!)
        /**
         * Returns an empty array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<GetTrySpeedUpTimesTransferDaysRemainingRequest?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetTrySpeedUpTimesTransferDaysRemainingRequest> = GetTrySpeedUpTimesTransferDaysRemainingRequestCreator()
    }
}
