/*
 * Carries the sgid, device id and memo id for a request to delete a memo, with Gson names for JSON
 * and Parcel support for passing between Android components.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeleteMemoRequest(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val device_id: String,
        @SerializedName("memo_id")
        val memo_id: String
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(memo_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeleteMemoRequest> {
        override fun createFromParcel(parcel: Parcel): DeleteMemoRequest {
            // Kotlin evaluates arguments left to right, so the three reads fill sgid, device_id
            // and memo_id in the order writeToParcel wrote them.
            return DeleteMemoRequest(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DeleteMemoRequest?> {
            return arrayOfNulls(size)
        }
    }
}
