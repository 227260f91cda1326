/*
 * Carries the six strings sent to create a shared fragment of a record, with Gson names for JSON
 * and Parcel support for Android. writeToParcel writes the fields in declaration order and CREATOR
 * reads them back in that same order, so both sides must change together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateShareRecordFragmentRequest(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val deviceId: String,
        @SerializedName("record_id")
        val recordId: String,
        @SerializedName("text")
        val text: String,
        @SerializedName("audio_begin_time")
        val audioBeginTime: String,
        @SerializedName("audio_end_time")
        val audioEndTime: String
): Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        parcel.writeString(recordId)
        parcel.writeString(text)
        parcel.writeString(audioBeginTime)
        parcel.writeString(audioEndTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator< CreateShareRecordFragmentRequest> {
        override fun createFromParcel(parcel: Parcel): CreateShareRecordFragmentRequest {
            // Reading is positional: each readString takes the next written value, and the
            // non-null assertion throws if the parcel holds a null string at that spot.
            return CreateShareRecordFragmentRequest(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array< CreateShareRecordFragmentRequest?> {
            return arrayOfNulls(size)
        }
    }
}
