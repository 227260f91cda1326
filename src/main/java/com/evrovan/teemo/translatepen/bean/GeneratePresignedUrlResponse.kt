/*
 * Holds the reply carrying a presigned URL, the object key it refers to, and a Status. Gson fills
 * it from the status, presigned_url and object_key JSON keys. For parceling, the Status record is
 * written first and the two strings follow, and the nested creator reads them back in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GeneratePresignedUrlResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("presigned_url") val presigned_url: String,
    @SerializedName("object_key") val object_key: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel,0)
        parcel.writeString(presigned_url)
        parcel.writeString(object_key)
    }

    class GeneratePresignedUrlResponseCreator : Parcelable.Creator<GeneratePresignedUrlResponse>{
        override fun newArray(size: Int): Array<GeneratePresignedUrlResponse?> {
            return arrayOfNulls(size)
        }

        /**
         * Kotlin evaluates arguments left to right, so the Status is read before both strings,
         * which matches writeToParcel.
         */
        override fun createFromParcel(`in`: Parcel): GeneratePresignedUrlResponse {
            return GeneratePresignedUrlResponse(
                Status.CREATOR.createFromParcel(`in`),
                `in`.readString()!!,
                `in`.readString()!!
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeneratePresignedUrlResponse> = GeneratePresignedUrlResponseCreator()
    }
}
