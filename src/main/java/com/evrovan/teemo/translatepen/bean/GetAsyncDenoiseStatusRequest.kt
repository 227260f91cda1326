/*
 * Carries an sgid, a device id and an object key under Gson's snake_case keys, and flattens them
 * into a Parcel as three strings. The creator reads the strings back in the order writeToParcel
 * wrote them and passes them to the constructor by position. Reordering either side would silently
 * swap field values.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetAsyncDenoiseStatusRequest(
        @SerializedName("sgid")
        private var sgid: String,
        @SerializedName("device_id")
        private var deviceId: String,
        @SerializedName("object_key")
        private var objectKey: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sgid)
        dest.writeString(deviceId)
        dest.writeString(objectKey)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetAsyncDenoiseStatusRequest> = AsyncDenoiseStatusRequestCreator()
    }

    class AsyncDenoiseStatusRequestCreator : Parcelable.Creator<GetAsyncDenoiseStatusRequest> {
        override fun createFromParcel(source: Parcel): GetAsyncDenoiseStatusRequest {
            // Each !! throws if a string reads back null.
            return GetAsyncDenoiseStatusRequest(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GetAsyncDenoiseStatusRequest?> {
            return arrayOfNulls(size)
        }
    }
}
