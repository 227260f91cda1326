/*
 * Holds the response to an avatar upload: a Status plus an avatar URL. It is parcelable because it
 * hands the nested Status to that type's own parcel code.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UploadAvatarResponse(@SerializedName("status") val status: Status,
                                @SerializedName("avatar_url") val avatar_url:String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Status writes its part first, so on the way back createFromParcel must let
        // Status.CREATOR read that part before it reads avatar_url.
        status.writeToParcel(parcel,0)
        parcel.writeString(avatar_url)
    }

    companion object {

        @JvmField
        val CREATOR = UploadAvatarResponseCreator()
    }

    class UploadAvatarResponseCreator : Parcelable.Creator<UploadAvatarResponse> {

        override fun createFromParcel(parcel: Parcel): UploadAvatarResponse {
            return UploadAvatarResponse(Status.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<out UploadAvatarResponse?> {
            return arrayOfNulls(size)
        }
    }
}
