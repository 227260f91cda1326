/*
 * Reply with a Status and a list of Config entries, keyed as status and configs in JSON. The
 * parcel holds the Status fields, an int count, then each Config written by its own writeToParcel.
 * The creator reads them back in the same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetUserConfigResponse(@SerializedName("status") val status: Status, @SerializedName("configs") val configs:ArrayList<Config>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status?.writeToParcel(parcel,0)
        // The count is written before the entries so the reader knows how many Config objects
        // follow.
        parcel.writeInt(configs.size)
        configs.forEach {
            it.writeToParcel(parcel,0)
        }
    }


    class GetUserConfigResponseCreator : Parcelable.Creator<GetUserConfigResponse> {
        override fun createFromParcel(parcel: Parcel): GetUserConfigResponse {
            val status = Status.CREATOR.createFromParcel(parcel)
            val size = parcel.readInt()
            // The map calls Config.CREATOR once for each index, in order; for size 0 the range is
            // empty, which gives an empty list. toCollection copies the result into an ArrayList
            // to fit the constructor's type.
            return GetUserConfigResponse(status,(0..size-1).map { Config.CREATOR.createFromParcel(parcel) }.toCollection(ArrayList<Config>()))
        }


        override fun newArray(size: Int) = arrayOfNulls<GetUserConfigResponse>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetUserConfigResponse> = GetUserConfigResponseCreator()
    }
}
