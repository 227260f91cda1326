/*
 * Same shape as ExportToDocxResponse, except that Gson fills content from the JSON key
 * "download_url", so the property name differs from the key on the wire.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ExportToDocxResponseV2(
        @SerializedName("status") val status: Status,
        @SerializedName("download_url") val content: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeString(content)
    }

    companion object CREATOR : Parcelable.Creator<ExportToDocxResponseV2> {
        override fun createFromParcel(parcel: Parcel): ExportToDocxResponseV2 {
            // Reads back in write order, Status and then the string. A null string makes !! throw
            // instead of giving a null content.
            return ExportToDocxResponseV2(Status.CREATOR.createFromParcel(parcel), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ExportToDocxResponseV2?> {
            return arrayOfNulls(size)
        }
    }

}
