/*
 * Carries the reply to a speaker rename, a Status and a record id, with hand-written Parcelable
 * support. The nested Status is written first and the record id after it.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RenameSpeakersResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("record_id")
        val recordId: String
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        status.writeToParcel(parcel,0)
        parcel.writeString(recordId)
    }

    companion object {
        @JvmField
        val CREATOR = RenameSpeakersResponseCreator()
    }

    class RenameSpeakersResponseCreator : Parcelable.Creator<RenameSpeakersResponse> {
        override fun createFromParcel(parcel: Parcel): RenameSpeakersResponse {
            // Status must be read before the record id to match writeToParcel. A null id string
            // throws through the !! assertion.
            return RenameSpeakersResponse(Status.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RenameSpeakersResponse?> {
            return arrayOfNulls(size)
        }

    }
}
