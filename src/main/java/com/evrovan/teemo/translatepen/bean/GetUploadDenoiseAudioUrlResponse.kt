/*
 * Reply with a Status, a record id and a denoised audio URL, keyed as status, record_id and
 * denoised_audio_url in JSON. The parcel holds the Status fields, then the record id, then the
 * URL, and the creator reads them back in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetUploadDenoiseAudioUrlResponse(@SerializedName("status") private var status: Status, @SerializedName("record_id")var recordId:String, @SerializedName("denoised_audio_url") var denoisedAuidoUrl: String): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The status, record id and URL order here must match the argument order in
        // createFromParcel.
        status?.writeToParcel(parcel,0)
        parcel.writeString(recordId)
        parcel.writeString(denoisedAuidoUrl)
    }


    class GetUploadDenoiseAudioUrlResponseCreator : Parcelable.Creator<GetUploadDenoiseAudioUrlResponse> {
        /**
         * The arguments are evaluated left to right, so the status, id and URL are read in the
         * order they were written; each !! throws if its string is null.
         */
        override fun createFromParcel(parcel: Parcel) = GetUploadDenoiseAudioUrlResponse(Status.CREATOR.createFromParcel(parcel),parcel.readString()!!,parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<GetUploadDenoiseAudioUrlResponse>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetUploadDenoiseAudioUrlResponse> = GetUploadDenoiseAudioUrlResponseCreator()
    }
}
