/*
 * Builds a request that sends a list of Config entries for a user (sgid) and a device, mapped to
 * JSON through the SerializedName keys and passed between components as a Parcelable. Each Config
 * writes itself into the same parcel after a leading count. createFromParcel rebuilds the list by
 * reading that count, then calling Config.CREATOR once per entry, in the order written.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SetUserConfigRequest(
        @SerializedName("sgid") val sgid: String,
        @SerializedName("device_id") val deviceId: String,
        @SerializedName("configs") val configs: ArrayList<Config>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        // Without this count the reader could not tell where the Config entries end.
        parcel.writeInt(configs.size)
        configs.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SetUserConfigRequest> {
            override fun createFromParcel(parcel: Parcel): SetUserConfigRequest {
                return SetUserConfigRequest(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt().let { size ->
                            ArrayList<Config>(size).apply {
                                for (index in size downTo  1) {
                                    add(Config.CREATOR.createFromParcel(parcel))
                                }
                            }
                        })
            }

            override fun newArray(size: Int): Array<SetUserConfigRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
