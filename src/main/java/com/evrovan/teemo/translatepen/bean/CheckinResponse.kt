/*
 * Check-in response holding a status, user info, a first-check-in flag, a login type and a token,
 * mapped from JSON by Gson. Parcelling writes the nested Status and UserInfo first through their
 * own writeToParcel, then the int and two strings. CheckinResponseCreator rebuilds them in the
 * same order through each type's CREATOR.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CheckinResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("user_info") val user_info: UserInfo,
        @SerializedName("is_first_checkin") val isFirstCheckIn: Int,
        @SerializedName("login_type") val loginType: String?,
        @SerializedName("token") val token: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        user_info.writeToParcel(parcel, 0)
        // The first-check-in flag is kept as the JSON integer, not converted to a Boolean.
        parcel.writeInt(isFirstCheckIn)
        parcel.writeString(loginType)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckinResponse> = CheckinResponseCreator()
    }

    class CheckinResponseCreator : Parcelable.Creator<CheckinResponse> {
        override fun createFromParcel(parcel: Parcel): CheckinResponse? {
            // loginType may be null, so it is read without an assertion, while a null token
            // throws.
            return CheckinResponse(Status.CREATOR.createFromParcel(parcel),
                    UserInfo.CREATOR.createFromParcel(parcel),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CheckinResponse?> {
            return arrayOfNulls(size)
        }
    }
}
