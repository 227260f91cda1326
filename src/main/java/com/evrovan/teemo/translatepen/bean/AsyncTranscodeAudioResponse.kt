/*
 * Wraps a single Status so that a transcode response can be parsed by Gson and passed through a
 * Parcel. Parceling is handed to Status: writeToParcel delegates with flags 0, and
 * createFromParcel reads the same bytes back through Status.CREATOR, so any change to Status's
 * layout changes this one.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AsyncTranscodeAudioResponse(
        @SerializedName("status")
        val status: Status
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<AsyncTranscodeAudioResponse> = AsyncTranscodeAudioResponseCreator()
    }

    class AsyncTranscodeAudioResponseCreator : Parcelable.Creator<AsyncTranscodeAudioResponse> {
        override fun createFromParcel(parcel: Parcel): AsyncTranscodeAudioResponse {
            return AsyncTranscodeAudioResponse(Status.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<AsyncTranscodeAudioResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
    }
}
