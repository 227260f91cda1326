/*
 * Carries the five strings of a denoise request, named for Gson by @SerializedName, and moves them
 * through a Parcel. writeToParcel writes the fields in declaration order and createFromParcel
 * reads them back in that same order, so the two methods must change together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AsyncDenoiseAudioRequest(
        @SerializedName("sgid")
        private var sgid: String,
        @SerializedName("device_id")
        private var deviceId: String,
        @SerializedName("object_key")
        private var objectKey: String,
        @SerializedName("in_encoding")
        private var inEncoding: String,
        @SerializedName("out_encoding")
        private var outEncoding: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<AsyncDenoiseAudioRequest> = AsyncDenoiseAudioRequestCreator()
    }

    class AsyncDenoiseAudioRequestCreator : Parcelable.Creator<AsyncDenoiseAudioRequest> {
        override fun createFromParcel(parcel: Parcel): AsyncDenoiseAudioRequest {
            // Each readString is forced non-null with !!, so a parcel that holds a null string
            // throws instead of building a request.
            return AsyncDenoiseAudioRequest(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AsyncDenoiseAudioRequest?> {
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
