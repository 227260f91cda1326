/*
 * Holds the user-info response, a ResponseStatus and a UserInfo that Gson maps from the status and
 * user_info keys, and carries it between Android components as a Parcelable. Each nested object
 * writes itself straight into the same parcel, so reading it back works only if each nested
 * creator consumes exactly what its writeToParcel wrote.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetUserInfoResponse(
    @SerializedName("status")
    val status: ResponseStatus,
    @SerializedName("user_info")
    val userInfo: UserInfo
) : Parcelable {
    /**
     * Reads status then userInfo in the order writeToParcel writes them; both sides must stay in
     * step.
     */
    constructor(parcel: Parcel) : this(
        ResponseStatus.CREATOR.createFromParcel(parcel),
        UserInfo.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        userInfo.writeToParcel(parcel, 0)
    }

    /**
     * 0 declares that the parcel holds no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetUserInfoResponse> {
        override fun createFromParcel(parcel: Parcel): GetUserInfoResponse {
            return GetUserInfoResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetUserInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
