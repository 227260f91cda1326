/*
 * Parcels the user-info request as the single int 1, and its creator rebuilds a new instance from
 * that marker, or returns null when the marker read is 0.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable

/**
 * 请求用户信息
 */
class GetUserInfoRequest : BaseUserRequest() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<GetUserInfoRequest> {
        override fun createFromParcel(parcel: Parcel): GetUserInfoRequest? {
            val notNull = parcel.readInt()
            return if (notNull == 0) null else GetUserInfoRequest()
        }

        override fun newArray(size: Int): Array<GetUserInfoRequest?> {
            return arrayOfNulls(size)
        }
    }
}
