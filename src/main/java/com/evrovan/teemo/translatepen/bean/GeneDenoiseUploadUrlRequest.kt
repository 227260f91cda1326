/*
 * A Gson request body with sgid and device_id keys, Parcelable as two strings in a row.
 * writeToParcel writes sgid and then deviceId, and createFromParcel reads them back in that order.
 * Both are strings, so reordering only one side would silently swap the values.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GeneDenoiseUploadUrlRequest(
    @SerializedName("sgid")
    var sgid: String,
    @SerializedName("device_id")
    var deviceId: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GeneDenoiseUploadUrlRequest) return false

        return sgid == other.sgid && deviceId == other.deviceId
    }

    override fun hashCode(): Int {
        // For example, the result is 31 * sgid.hashCode() + deviceId.hashCode(), so swapping the
        // two values usually changes the hash.
        var result = sgid.hashCode()
        result = 31 * result + deviceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "GeneDenoiseUploadUrlRequest(sgid=$sgid, deviceId=$deviceId)"
    }

    companion object CREATOR : Parcelable.Creator<GeneDenoiseUploadUrlRequest> {

        override fun createFromParcel(parcel: Parcel): GeneDenoiseUploadUrlRequest {
            // !! throws a NullPointerException if either slot in the Parcel holds null.
            return GeneDenoiseUploadUrlRequest(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GeneDenoiseUploadUrlRequest?> {
            return arrayOfNulls(size)
        }
    }
}
