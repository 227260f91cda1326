/*
 * Carries the identifiers and the new title of a record, mapped to JSON keys by Gson's
 * SerializedName and passed between Android components as a Parcelable. writeToParcel stores the
 * four strings in declaration order and createFromParcel reads them back in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateRecordTitleRequest(
    @SerializedName("sgid")                         val sgid: String,
    @SerializedName("device_id")                    val device_id: String,
    @SerializedName("record_id")                    val record_id: String,
    @SerializedName("title")                        val title: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(sgid)
            writeString(device_id)
            writeString(record_id)
            writeString(title)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateRecordTitleRequest> {
            override fun createFromParcel(source: Parcel): UpdateRecordTitleRequest {
                // Each !! throws a NullPointerException if a null string was stored, so all four
                // fields must be present in the parcel.
                return UpdateRecordTitleRequest(source.readString()!!, source.readString()!!,
                    source.readString()!!, source.readString()!!)
            }

            override fun newArray(size: Int): Array<UpdateRecordTitleRequest?> {
                return arrayOfNulls(size)
            }

        }

    }

}
