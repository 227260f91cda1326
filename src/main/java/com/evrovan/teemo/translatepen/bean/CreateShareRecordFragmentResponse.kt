/*
 * Holds the status string and fragment info returned after creating a shared record fragment, with
 * Gson names and Parcel support. The fragment is flattened right after the status by its own
 * writeToParcel and rebuilt through its CREATOR, so this class relies on SharedRecordFragmentInfo
 * keeping its own order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateShareRecordFragmentResponse(
        @SerializedName("status")
        val status: String,
        @SerializedName("fragment")
        val fragment: SharedRecordFragmentInfo
): Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        fragment.writeToParcel(parcel,0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateShareRecordFragmentResponse> {
        override fun createFromParcel(parcel: Parcel): CreateShareRecordFragmentResponse {
            // The status must be read first, since the fragment's data follows it in the parcel.
            return CreateShareRecordFragmentResponse(parcel.readString()!!,
                    SharedRecordFragmentInfo.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<CreateShareRecordFragmentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
