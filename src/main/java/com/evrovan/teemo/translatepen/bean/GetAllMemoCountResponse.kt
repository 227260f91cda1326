/*
 * Holds a Status and the memo count from the count JSON key, and round-trips both through a
 * Parcel. The count is written as one int directly after the Status record, and the creator reads
 * the Status first, then the int.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetAllMemoCountResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("count") val count: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        // No range is enforced, so zero or negative counts pass through unchanged.
        parcel.writeInt(count)
    }

    class GetAllMemoCountResponseCreator : Parcelable.Creator<GetAllMemoCountResponse> {
        override fun newArray(size: Int): Array<GetAllMemoCountResponse?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): GetAllMemoCountResponse {
            return GetAllMemoCountResponse(
                Status.CREATOR.createFromParcel(`in`),
                `in`.readInt()
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetAllMemoCountResponse> = GetAllMemoCountResponseCreator()
    }
}
