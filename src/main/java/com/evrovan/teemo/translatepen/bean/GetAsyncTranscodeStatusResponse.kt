/*
 * Holds a transcode job reply: a Status, the transcode state as a plain string, a download URL and
 * a progress value. Gson maps these fields, and @Keep stops code shrinking from removing or
 * renaming them. The Parcel layout is the Status's own record, then two strings, then a float, and
 * createFromParcel reads them in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetAsyncTranscodeStatusResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("trans_status")
        val transStatus: String,
        @SerializedName("download_url")
        val downloadUrl: String,
        @SerializedName("progress")
        val progress: Float
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        // The state stays a String rather than an enum, so any server value round-trips without
        // needing a matching constant.
        dest.writeString(transStatus)
        dest.writeString(downloadUrl)
        dest.writeFloat(progress)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetAsyncTranscodeStatusResponse> = AsyncTranscodeStatusResponseCreator()
    }

    class AsyncTranscodeStatusResponseCreator : Parcelable.Creator<GetAsyncTranscodeStatusResponse> {
        override fun createFromParcel(source: Parcel): GetAsyncTranscodeStatusResponse {
            return GetAsyncTranscodeStatusResponse(
                    Status.CREATOR.createFromParcel(source),
                    source.readString()!!,
                    source.readString()!!,
                    source.readFloat()
            )
        }

        override fun newArray(size: Int): Array<GetAsyncTranscodeStatusResponse?> {
            return arrayOfNulls(size)
        }
    }
}
