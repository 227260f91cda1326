/*
 * Describes a request for a presigned URL: the operation in op and the target object_key,
 * alongside sgid and device_id. Property names match the JSON keys, and the four strings go into a
 * parcel in declaration order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GeneratePresignedUrlRequest(
    @SerializedName("sgid") val sgid: String,
    @SerializedName("device_id") val device_id: String,
    @SerializedName("op") val op: String,
    @SerializedName("object_key") val object_key: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The creator passes four reads to the constructor by position, so this order (sgid,
     * device_id, op, object_key) must stay aligned with it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(op)
        parcel.writeString(object_key)
    }

    class GeneratePresignedUrlRequestCreator : Parcelable.Creator<GeneratePresignedUrlRequest>{
        override fun newArray(size: Int): Array<GeneratePresignedUrlRequest?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): GeneratePresignedUrlRequest {
            // A null string for any of the four throws at its !!, which ends the whole read.
            return GeneratePresignedUrlRequest(`in`.readString()!!,`in`.readString()!!,`in`.readString()!!,`in`.readString()!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeneratePresignedUrlRequest> = GeneratePresignedUrlRequestCreator()
    }
}
