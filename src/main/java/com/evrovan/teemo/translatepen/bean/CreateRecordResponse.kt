/*
 * Pairs a Status with a RecordInfo and makes the pair Parcelable by handing each nested object the
 * same parcel in turn. Gson maps the two properties to the status and record_info keys.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateRecordResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("record_info")
        val record_info: RecordInfo
        ) : Parcelable {
    /**
     * Status is read before record_info to match the write order, since neither nested object
     * carries a length or marker to find it by.
     */
    constructor(parcel: Parcel) : this(
            Status.CREATOR.createFromParcel(parcel),
            RecordInfo.CREATOR.createFromParcel(parcel))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        record_info.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateRecordResponse> {
        override fun createFromParcel(parcel: Parcel): CreateRecordResponse {
            return CreateRecordResponse(parcel)
        }

        override fun newArray(size: Int): Array<CreateRecordResponse?> {
            return arrayOfNulls(size)
        }
    }

}
