/*
 * Reply with a Status and an upload URL from the JSON key upload_url, written to a parcel as the
 * Status fields followed by the URL string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetUploadURLResponse(@SerializedName("status") private var status: Status, @SerializedName("upload_url") var upload_url: String):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Status goes first, so the creator has to rebuild it before it reads the URL.
        status?.writeToParcel(parcel,0)
        parcel.writeString(upload_url)
    }


    class GetUploadURLResponseCreator : Parcelable.Creator<GetUploadURLResponse> {
        /**
         * Status.CREATOR reads the status first and the URL string is read after it; the !! throws
         * if the URL is null.
         */
        override fun createFromParcel(parcel: Parcel) = GetUploadURLResponse(Status.CREATOR.createFromParcel(parcel),parcel.readString()!!)


        override fun newArray(size: Int) = arrayOfNulls<GetUploadURLResponse>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetUploadURLResponse> = GetUploadURLResponseCreator()
    }
}
