/*
 * Holds the server's answer to a config update: a Status plus the list of Config entries, mapped
 * from JSON through the SerializedName keys and Parcelable for passing between components. The
 * parcel holds the Status first, then the entry count, then each Config. The reader decodes in
 * that same order, because a Parcel has no field names and any mismatch shifts every later read.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SetUserConfigResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("configs") val configs: ArrayList<Config>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeInt(configs.size)
        configs.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SetUserConfigResponse> {
            override fun createFromParcel(parcel: Parcel): SetUserConfigResponse {
                return SetUserConfigResponse(
                        Status.CREATOR.createFromParcel(parcel),
                        parcel.readInt().let { size ->
                            ArrayList<Config>(size).apply {
                                // A size of 0 skips the loop and yields an empty list.
                                for (index in size downTo  1) {
                                    add(Config.CREATOR.createFromParcel(parcel))
                                }
                            }
                        })
            }

            override fun newArray(size: Int): Array<SetUserConfigResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
