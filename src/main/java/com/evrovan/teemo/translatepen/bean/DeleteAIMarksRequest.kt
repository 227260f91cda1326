/*
 * Describes a request to delete AI marks from a record, identified by sgid, device id and record
 * id, with Gson names and Parcel support. The id list is flattened as a count followed by that
 * many ints, and createFromParcel reads the strings and then that count-prefixed list in the same
 * order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeleteAIMarksRequest(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val deviceId: String,
        @SerializedName("record_id")
        val recordId: String,
        @SerializedName("ai_mark_ids")
        val aiMarkIds: ArrayList<Int>
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        parcel.writeString(recordId)
        // The size prefix tells the reader how many ints follow; an empty list writes only 0.
        parcel.writeInt(aiMarkIds.size)
        for (int in aiMarkIds){
            parcel.writeInt(int)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeleteAIMarksRequest> {
        override fun createFromParcel(parcel: Parcel): DeleteAIMarksRequest {
            val sgid = parcel.readString()
            val deviceId = parcel.readString()
            val recordId = parcel.readString()
            var count = parcel.readInt()
            val aiMarkIds = ArrayList<Int>(count)
            // Counts down to zero, so a prefix of 3 reads exactly three ints and a prefix of 0
            // leaves the list empty.
            while (count != 0) {
                aiMarkIds.add(parcel.readInt())
                count--
            }
            return DeleteAIMarksRequest(sgid!!, deviceId!!, recordId!!, aiMarkIds)
        }

        override fun newArray(size: Int): Array<DeleteAIMarksRequest?> {
            return arrayOfNulls(size)
        }
    }

}
