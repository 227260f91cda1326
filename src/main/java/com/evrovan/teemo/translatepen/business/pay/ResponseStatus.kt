package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The status block of every pay and order response: code "SUCCESS" or an error code, its message, the server time. */
data class ResponseStatus(@SerializedName("code") val code: String,
                          @SerializedName("message") val message: String,
                          @SerializedName("current_time") val currentTime: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(message)
        parcel.writeString(currentTime)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ResponseStatus> {
        override fun createFromParcel(parcel: Parcel) = ResponseStatus(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "")
        override fun newArray(size: Int) = arrayOfNulls<ResponseStatus>(size)
    }
}
