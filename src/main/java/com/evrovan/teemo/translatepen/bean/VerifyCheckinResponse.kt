/*
 * Pairs a Status with a UserInfo from a check-in reply and parcels them by nesting one after the
 * other in the same Parcel. createFromParcel reads them back through each type's CREATOR in the
 * order writeToParcel wrote them, and neither object carries a header of its own.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VerifyCheckinResponse(
        @SerializedName("status")    val status: Status,
        @SerializedName("user_info") val user_info: UserInfo
): Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<VerifyCheckinResponse> = object : Parcelable.Creator<VerifyCheckinResponse> {
            override fun createFromParcel(source: Parcel): VerifyCheckinResponse {
                // Status must consume exactly the bytes its writeToParcel produced, or UserInfo
                // starts reading in the middle of a field.
                return VerifyCheckinResponse(Status.CREATOR.createFromParcel(source),
                        UserInfo.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<VerifyCheckinResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        user_info.writeToParcel(dest, 0)
    }

}
