/*
 * Holds the reply to an audio upload URL request: a Status, a presigned URL and its object key,
 * read from JSON by Gson and passed around as a Parcel. In the parcel, the Status record comes
 * first, then presignedUrl, then objectKey, and createFromParcel reads exactly that sequence.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GeneInAudioUploadUrlResponse(
    @SerializedName("status") val status : Status,
    @SerializedName("presigned_url") val presignedUrl : String,
    @SerializedName("object_key") val objectKey : String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Status writes itself inline, so the strings start right after its data, and the reader
        // must let Status.CREATOR consume that data first.
        status.writeToParcel(parcel,0)
        parcel.writeString(presignedUrl)
        parcel.writeString(objectKey)
    }

    class GeneInAudioUploadUrlResponseCreator : Parcelable.Creator<GeneInAudioUploadUrlResponse>{
        override fun newArray(size: Int): Array<GeneInAudioUploadUrlResponse?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): GeneInAudioUploadUrlResponse {
            return GeneInAudioUploadUrlResponse(Status.CREATOR.createFromParcel(`in`),`in`.readString()!!,`in`.readString()!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeneInAudioUploadUrlResponse> = GeneInAudioUploadUrlResponseCreator()
    }
}
