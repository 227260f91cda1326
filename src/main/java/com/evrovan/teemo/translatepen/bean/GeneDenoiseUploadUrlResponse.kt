/*
 * A Gson response that carries a Status plus the object_key and presigned_url strings. It is
 * Parcelable in the order status, objectKey, presignedUrl. Status.writeToParcel writes its own
 * fields first, and Status.CREATOR reads them back, leaving the Parcel positioned at objectKey.
 * The two strings must then be read in the order they were written.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GeneDenoiseUploadUrlResponse(
    @SerializedName("status")
    var status: Status,
    @SerializedName("object_key")
    var objectKey: String,
    @SerializedName("presigned_url")
    var presignedUrl: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Passes 0 to Status rather than the incoming flags.
        status.writeToParcel(parcel, 0)
        parcel.writeString(objectKey)
        parcel.writeString(presignedUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is GeneDenoiseUploadUrlResponse) return false

        return status == other.status &&
            objectKey == other.objectKey &&
            presignedUrl == other.presignedUrl
    }

    override fun hashCode(): Int {
        // Starts from Status's hash and folds in both strings with the 31 multiplier. This matches
        // equals, which compares the same three fields.
        var result = status.hashCode()
        result = 31 * result + objectKey.hashCode()
        result = 31 * result + presignedUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "GeneDenoiseUploadUrlResponse(status=$status, objectKey=$objectKey, presignedUrl=$presignedUrl)"
    }

    companion object CREATOR : Parcelable.Creator<GeneDenoiseUploadUrlResponse> {
        override fun createFromParcel(parcel: Parcel): GeneDenoiseUploadUrlResponse {
            // Status must be read first, because the strings are read from wherever Status leaves
            // the Parcel position.
            return GeneDenoiseUploadUrlResponse(
                Status.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GeneDenoiseUploadUrlResponse?> {
            return arrayOfNulls(size)
        }
    }
}
