/*
 * Wraps a single Status so that a denoise response can pass through Gson and a Parcel. Parceling
 * is handed entirely to Status: writeToParcel delegates to it and createFromParcel rebuilds it
 * with Status.CREATOR, so the parcel layout is whatever Status defines.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AsyncDenoiseAudioResponse(
        @SerializedName("status")
        val status: Status
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<AsyncDenoiseAudioResponse> = AsyncDenoiseAudioResponseCreator()
    }

    class AsyncDenoiseAudioResponseCreator : Parcelable.Creator<AsyncDenoiseAudioResponse> {
        override fun createFromParcel(parcel: Parcel): AsyncDenoiseAudioResponse {
            return AsyncDenoiseAudioResponse(Status.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<AsyncDenoiseAudioResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Passes flags 0 to Status, not the flags this method received.
        status.writeToParcel(parcel, 0)
    }
}
