/*
 * Response pairing a Status with a content string, read from the JSON keys "status" and "content"
 * and parceled as the Status followed by the string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ExportToDocxResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("content") val content: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeString(content)
    }

    companion object CREATOR : Parcelable.Creator<ExportToDocxResponse> {
        override fun createFromParcel(parcel: Parcel): ExportToDocxResponse {
            // Status must be read first, as it was written. A null string in the parcel makes !!
            // throw.
            return ExportToDocxResponse(Status.CREATOR.createFromParcel(parcel), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ExportToDocxResponse?> {
            return arrayOfNulls(size)
        }
    }

}
