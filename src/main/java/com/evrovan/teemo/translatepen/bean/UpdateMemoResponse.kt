/*
 * Holds the result of a memo update, a Status and the memo id, and parcels them with the Status
 * first and the id second.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateMemoResponse(@SerializedName("status") val status: Status,
                              @SerializedName("memo_id") val memo_id: String): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeString(memo_id)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateMemoResponse> {
            override fun createFromParcel(source: Parcel): UpdateMemoResponse {
                // Status.CREATOR consumes the Status data first, so the following readString picks
                // up memo_id; changing the order in writeToParcel alone would misread both.
                return UpdateMemoResponse(Status.CREATOR.createFromParcel(source), source.readString()!!)
            }

            override fun newArray(size: Int): Array<UpdateMemoResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
