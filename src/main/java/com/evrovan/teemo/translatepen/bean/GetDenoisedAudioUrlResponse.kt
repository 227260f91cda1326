/*
 * Holds a status reply that also carries a record id and a denoised audio URL, mapped from JSON by
 * Gson. It is Parcelable by writing status, record id and URL in that order and reading them back
 * in the same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetDenoisedAudioUrlResponse(@SerializedName("status") var status: Status,
                                       @SerializedName("record_id") var recordId: String,
                                       @SerializedName("denoised_auido_url") var denoisedAuidoUrl: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetDenoisedAudioUrlResponse> {
            override fun createFromParcel(source: Parcel): GetDenoisedAudioUrlResponse {
                val status = Status.CREATOR.createFromParcel(source)
                val recordId = source.readString()
                val url = source.readString()
                // Both strings are non-null in the constructor, so the !! turns a null read into a
                // NullPointerException.
                return GetDenoisedAudioUrlResponse(status, recordId!!, url!!)
            }

            override fun newArray(size: Int): Array<GetDenoisedAudioUrlResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The status goes first because createFromParcel reads it first, and it gets flags 0
        // rather than the caller's flags.
        status.writeToParcel(dest, 0)
        dest.writeString(recordId)
        dest.writeString(denoisedAuidoUrl)
    }
}
