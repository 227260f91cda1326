/*
 * VIP period made of a level and from and expiry time strings, parcelable as an int followed by
 * two strings.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VipInfo(
        @SerializedName("vip_level")
        val vipLevel: Int,
        @SerializedName("from_time")
        val fromTime: String,
        @SerializedName("expired_time")
        val expiredTime: String
) : Parcelable {

    /**
     * This layout is embedded inside UserInfo's parcel, so changing it shifts every UserInfo field
     * read after the VIP list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(vipLevel)
        parcel.writeString(fromTime)
        parcel.writeString(expiredTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VipInfo> {
            override fun createFromParcel(parcel: Parcel): VipInfo {
                // Reads vipLevel first as an int, then fromTime and expiredTime, mirroring
                // writeToParcel.
                return VipInfo(
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<VipInfo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
