/*
 * Holds the sgid, device id and record id list for a delete request, with Gson JSON keys taken
 * from the annotations, and lets Android pass it between components as a Parcelable. writeToParcel
 * and the nested creator must keep the same order: sgid, device id, id count, then each id.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeleteRecordsRequest(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val device_id:String,
        @SerializedName("record_id")
        val record_id: ArrayList<String>): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        // The count tells createFromParcel how many ids follow. An empty list writes 0 and reads
        // back as an empty list.
        parcel.writeInt(record_id.size)
        record_id.forEach{ parcel.writeString(it)}
    }

    class DeleteRecordsRequestCreator: Parcelable.Creator<DeleteRecordsRequest> {
        override fun createFromParcel(parcel: Parcel): DeleteRecordsRequest {
            val sgid = parcel.readString()
            val deviceId = parcel.readString()
            val size = parcel.readInt()
            val list = ArrayList<String>(size)
            for (x in 0 until size) {
                list.add(parcel.readString()!!)
            }
            // If the sgid or device id reads back as null, the !! here throws instead of building
            // a request.
            return DeleteRecordsRequest(sgid!!, deviceId!!, list)
        }

        override fun newArray(size: Int): Array<DeleteRecordsRequest?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DeleteRecordsRequest> = DeleteRecordsRequestCreator()
    }
}
