/*
 * Holds a share request with three string identifiers, an integer share type, optional content and
 * a channel string. Gson maps the properties to JSON keys, and the parcel form writes and reads
 * the fields in one fixed order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateRecordShareRequest(
        @SerializedName("sgid") val sgid: String,
        @SerializedName("device_id") val device_id: String,
        @SerializedName("record_id") val record_id: String,
        @SerializedName("share_type") val share_type: Int,
        @SerializedName("content") val content: RecordContent4Share?,
        @SerializedName("channel") val channel: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            if (parcel.readInt() == 0) null else RecordContent4Share.CREATOR.createFromParcel(parcel),
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(record_id)
        parcel.writeInt(share_type)
        // With content null, only 0 is written, so the next value the reader finds is the channel
        // string.
        if (content != null) {
            parcel.writeInt(1)
            content.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Channel comes after the optional block, so its position in the parcel depends on the
        // reader first handling the content flag.
        parcel.writeString(channel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateRecordShareRequest> {
        override fun createFromParcel(parcel: Parcel): CreateRecordShareRequest {
            return CreateRecordShareRequest(parcel)
        }

        override fun newArray(size: Int): Array<CreateRecordShareRequest?> {
            return arrayOfNulls(size)
        }
    }
}
