/*
 * Holds a ResponseStatus and a config string mapped by Gson from the status and config keys, and
 * flattens both into a Parcel. The status is written first through its own writeToParcel and the
 * string after it; createFromParcel reads them in that order, so the two must change together.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ConfigResponse(
        @SerializedName("status") val status: ResponseStatus,
        @SerializedName("config") val config: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfigResponse> = ParcelCreator()
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeString(config)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<ConfigResponse> {
        override fun createFromParcel(parcel: Parcel): ConfigResponse {
            return ConfigResponse(ResponseStatus.CREATOR.createFromParcel(parcel), parcel.readString())
        }

        override fun newArray(i: Int): Array<ConfigResponse?> {
            return arrayOfNulls(i)
        }
    }


}
