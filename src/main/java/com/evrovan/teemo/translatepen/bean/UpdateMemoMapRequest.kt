/*
 * Carries a title, content and extra_info string. Gson names them by matching keys, and they are
 * parcelled as three strings in declaration order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateMemoMapRequest(
        @SerializedName("title")
        val title:String,
        @SerializedName("content")
        val content:String,
        @SerializedName("extra_info")
        val extra_info:String
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here defines the parcel layout, so createFromParcel must read title, content and
     * extra_info in the same sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(extra_info)
    }

    companion object CREATOR : Parcelable.Creator<UpdateMemoMapRequest> {
        override fun createFromParcel(parcel: Parcel): UpdateMemoMapRequest {
            // Each !! throws a NullPointerException if the parcel stored null at that position.
            return UpdateMemoMapRequest(parcel.readString()!!,
                                        parcel.readString()!!,
                                        parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<UpdateMemoMapRequest?> {
            return arrayOfNulls(size)
        }
    }
}
