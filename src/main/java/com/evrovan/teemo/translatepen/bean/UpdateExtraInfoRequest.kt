/*
 * Pairs an extra_info string with the sgid, device_id and record_id keys. Gson uses the snake_case
 * names, and the Parcelable methods carry the four strings in declaration order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateExtraInfoRequest(
        @SerializedName("sgid")
        val sgid:String,
        @SerializedName("device_id")
        val device_id:String,
        @SerializedName("record_id")
        val record_id:String,
        @SerializedName("extra_info")
        val extra_info:String
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(record_id)
        parcel.writeString(extra_info)
    }

    companion object CREATOR : Parcelable.Creator<UpdateExtraInfoRequest> {
        override fun createFromParcel(parcel: Parcel): UpdateExtraInfoRequest {
            // Reads the strings in the order they were written; a null string in the parcel makes
            // the !! throw.
            return UpdateExtraInfoRequest(parcel.readString()!!,
                                          parcel.readString()!!,
                                          parcel.readString()!!,
                                          parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<UpdateExtraInfoRequest?> {
            return arrayOfNulls(size)
        }
    }
}
