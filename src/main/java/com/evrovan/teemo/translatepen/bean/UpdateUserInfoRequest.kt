/*
 * Carries the profile fields for a user info update, mapped to snake_case JSON keys through
 * SerializedName and passable between Android components as a Parcelable. A Parcel is read back by
 * position, so writeToParcel and createFromParcel must handle the five strings in the same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateUserInfoRequest(@SerializedName("sgid") val sgid: String,
                                 @SerializedName("device_id") val device_id: String,
                                 @SerializedName("nickname") val nickname: String,
                                 @SerializedName("avatar_url") val avatar_url: String,
                                 @SerializedName("gender") val gender: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order sgid, device_id, nickname, avatar_url, gender is the read order
     * createFromParcel depends on. Reordering only one side would silently swap the values between
     * fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(nickname)
        parcel.writeString(avatar_url)
        parcel.writeString(gender)
    }

    companion object {

        @JvmField
        val CREATOR = UpdateUserInfoRequestCreator()
    }

    class UpdateUserInfoRequestCreator : Parcelable.Creator<UpdateUserInfoRequest> {

        override fun createFromParcel(parcel: Parcel): UpdateUserInfoRequest {
            // The !! throws if a slot holds null, but writeToParcel never writes null because
            // every field is non-null.
            return UpdateUserInfoRequest(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<out UpdateUserInfoRequest?> {
            return arrayOfNulls(size)
        }
    }
}
