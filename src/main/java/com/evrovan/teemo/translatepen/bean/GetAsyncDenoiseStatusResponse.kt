/*
 * Models a reply about an asynchronous denoise job: a Status, the job's AsyncDenoiseStatus, a
 * download URL and a progress value, all filled by Gson from the named keys. writeToParcel lets
 * the Status write its own record first, then writes the enum, the URL and the progress float.
 * createFromParcel reads the parcel in that same sequence.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetAsyncDenoiseStatusResponse(@SerializedName("status")
                                         private val status: Status,
                                         @SerializedName("denoise_status")
                                         val denoiseStatus: AsyncDenoiseStatus,
                                         @SerializedName("download_url")
                                         val downloadUrl: String,
                                         @SerializedName("progress")
                                         val progress: Float
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        // The enum is sent as its constant name, not its ordinal. On the reading side, valueOf
        // throws IllegalArgumentException if that name matches no AsyncDenoiseStatus constant.
        dest.writeString(denoiseStatus.name)
        dest.writeString(downloadUrl)
        // Progress is written last, after the two strings, so readFloat in the creator must also
        // come last.
        dest.writeFloat(progress)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetAsyncDenoiseStatusResponse> = AsyncDenoiseStatusResponseCreator()
    }

    class AsyncDenoiseStatusResponseCreator : Parcelable.Creator<GetAsyncDenoiseStatusResponse> {
        override fun createFromParcel(source: Parcel): GetAsyncDenoiseStatusResponse {
            return GetAsyncDenoiseStatusResponse(
                    Status.CREATOR.createFromParcel(source),
                    AsyncDenoiseStatus.valueOf(source.readString()!!),
                    source.readString()!!,
                    source.readFloat()
            )
        }

        override fun newArray(size: Int): Array<GetAsyncDenoiseStatusResponse?> {
            return arrayOfNulls(size)
        }
    }
}
