/*
 * Carries the five public, kept strings of a transcode request, named for Gson by @SerializedName,
 * and moves them through a Parcel. writeToParcel writes sgid, deviceId, objectKey, inEncoding and
 * outEncoding in that order, and the creator reads them back in the same order, so reordering one
 * side breaks the other.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AsyncTranscodeAudioRequest(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val deviceId: String,
        @SerializedName("object_key")
        val objectKey: String,
        @SerializedName("in_encoding")
        val inEncoding: String,
        @SerializedName("out_encoding")
        val outEncoding: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<AsyncTranscodeAudioRequest> = AsyncTranscodeAudioRequestCreator()
    }

    class AsyncTranscodeAudioRequestCreator : Parcelable.Creator<AsyncTranscodeAudioRequest> {
        override fun createFromParcel(parcel: Parcel): AsyncTranscodeAudioRequest {
            // The !! on each read makes a null string in the parcel throw instead of producing a
            // request.
            return AsyncTranscodeAudioRequest(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AsyncTranscodeAudioRequest?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        parcel.writeString(objectKey)
        parcel.writeString(inEncoding)
        parcel.writeString(outEncoding)
    }
}
