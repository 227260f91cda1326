/*
 * Holds a denoise status reply (status, job state, download URL and progress), which Gson fills
 * from the JSON keys named in @SerializedName and which can be sent between Android components as
 * a Parcel. writeToParcel and createFromParcel must handle the same fields in the same order:
 * status, state name, URL, then progress.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetDenoiseStatusResponse(@SerializedName("status") var status: Status,
                                    @SerializedName("denoise_status") var denoiseStatus: AsyncDenoiseStatus,
                                    @SerializedName("download_url") var downloadUrl: String,
                                    @SerializedName("progress") var progress: Float) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetDenoiseStatusResponse> {
            override fun createFromParcel(source: Parcel): GetDenoiseStatusResponse {
                val status = Status.CREATOR.createFromParcel(source)
                // The state is sent as its name string and rebuilt with valueOf, so the name read
                // back must match one that AsyncDenoiseStatus accepts.
                val denoiseStatus = AsyncDenoiseStatus.valueOf(source.readString()!!)
                val downloadUrl = source.readString()
                val progress = source.readFloat()
                // The !! throws a NullPointerException on a null string, but writeToParcel writes
                // the non-null downloadUrl, so a Parcel it produced passes.
                return GetDenoiseStatusResponse(status, denoiseStatus, downloadUrl!!, progress)
            }

            override fun newArray(size: Int): Array<GetDenoiseStatusResponse?> = arrayOfNulls(size)
        }
    }

    /**
     * Returning 0 reports no special contents, such as file descriptors, in the Parcel.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        dest.writeString(denoiseStatus.name)
        dest.writeString(downloadUrl)
        dest.writeFloat(progress)
    }
}
