/*
 * Describes one VIP entry as a level with start and expiry strings, filled by Gson from the keys
 * in its annotations. It parcels these three fields as an int followed by two strings, and CREATOR
 * reads them back in that order. UserInfo embeds entries of this type inline in its own parcel.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VipInfo(
        @SerializedName("vip_level")    val vipLevel: Int,
        @SerializedName("from_time")    val fromTime: String,
        @SerializedName("expired_time") val expiredTime: String
):Parcelable{
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<VipInfo> = object : Parcelable.Creator<VipInfo> {

            override fun createFromParcel(source: Parcel): VipInfo {
                return VipInfo(
                        source.readInt(),
                        source.readString()!!,
                        source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<VipInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(vipLevel)
        dest.writeString(fromTime)
        dest.writeString(expiredTime)
    }
}
