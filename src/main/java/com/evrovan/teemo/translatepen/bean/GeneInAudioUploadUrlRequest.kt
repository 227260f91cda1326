/*
 * Holds the two identifiers sent when asking for an audio upload URL. Gson maps them through their
 * serialized names, and they cross Android component boundaries as a Parcel in a fixed order:
 * sgid, then deviceId.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GeneInAudioUploadUrlRequest(
    @SerializedName("sgid") val sgid : String,
    @SerializedName("device_id") val deviceId : String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The creator reads in this same order, so swapping either side silently exchanges the two
     * values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
    }

    class GeneInAudioUploadUrlRequestCreator : Parcelable.Creator<GeneInAudioUploadUrlRequest>{
        override fun newArray(size: Int): Array<GeneInAudioUploadUrlRequest?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): GeneInAudioUploadUrlRequest {
            // Each !! throws if the parcel yields a null string, because both properties are
            // non-null.
            return GeneInAudioUploadUrlRequest(`in`.readString()!!,`in`.readString()!!)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeneInAudioUploadUrlRequest> = GeneInAudioUploadUrlRequestCreator()
    }
}
