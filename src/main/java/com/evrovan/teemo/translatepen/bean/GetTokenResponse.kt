/*
 * Holds a token reply that Gson fills from the JSON keys status, token and end_time, and that can
 * also be written to and rebuilt from a Parcel. writeToParcel and the creator must use the same
 * field order: Status first, then token, then end time.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetTokenResponse(@SerializedName("status") val status: Status, @SerializedName("token") val token: String, @SerializedName("end_time") val endTime: String ):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Status writes its own fields straight into this parcel, so the reader must call
        // Status.CREATOR at this same position before reading the two strings.
        status.writeToParcel(parcel,0)
        parcel.writeString(token)
        parcel.writeString(endTime)
    }


    class GetTokenResponseCreator : Parcelable.Creator<GetTokenResponse> {
        /**
         * Kotlin evaluates the arguments left to right, so the reads follow the write order, and
         * the !! throws if a null string was read.
         */
        override fun createFromParcel(parcel: Parcel) = GetTokenResponse(Status.CREATOR.createFromParcel(parcel),parcel.readString()!!,parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<GetTokenResponse>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetTokenResponse> = GetTokenResponseCreator()
    }

}
