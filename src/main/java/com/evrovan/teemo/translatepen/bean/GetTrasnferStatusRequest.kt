/*
 * Carries a transfer-status query made of an sgid, a device id and a list of record ids, mapped to
 * JSON by Gson and also passable through a Parcel. The parcel layout is sgid, device id, an int
 * count, then that many strings, and the creator reads them back in exactly that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetTrasnferStatusRequest( @SerializedName("sgid") val sgid: String,
                                      @SerializedName("device_id") val device_id: String,
                                      @SerializedName("record_ids") val record_ids:ArrayList<String> ) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        // The count goes before the strings so the reader knows how many to take; for example,
        // ["a","b"] is written as 2, "a", "b".
        parcel.writeInt(record_ids.size)
        record_ids.forEach {
            parcel.writeString(it)
        }
    }


    class GetTrasnferStatusRequestCreator : Parcelable.Creator<GetTrasnferStatusRequest> {
        override fun createFromParcel(parcel: Parcel):GetTrasnferStatusRequest {
            val sgid = parcel.readString()
            val deviceId = parcel.readString()
            val size = parcel.readInt()
            // The list is sized to the count read from the parcel; for size 0 the range 0..-1 is
            // empty, so the list stays empty.
            val list = ArrayList<String>(size)
            (0..size-1).forEach {
                // Each pass reads the next string, so the items come back in the order they were
                // written.
                list.add(parcel.readString()!!)
            }
            // The !! throws a NullPointerException if either id was read back as null.
            return GetTrasnferStatusRequest(sgid!!,deviceId!!,list)
        }

        override fun newArray(size: Int) = arrayOfNulls<GetTrasnferStatusRequest>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetTrasnferStatusRequest> = GetTrasnferStatusRequestCreator()
    }

}
