/*
 * Carries the sgid, device id and ids of shared record fragments to delete, serialized by Gson
 * under the keys "sgid", "device_id" and "fragment_ids". The Parcelable code writes the two
 * strings, then a count, then each id, and the nested creator reads them back in that same order,
 * so the two sides must change together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeleteSharedRecordFragmentsRequest(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val deviceId: String,
        @SerializedName("fragment_ids")
        val fragmentIds: ArrayList<String>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        // Writing the size first lets the reader size the list and stop after exactly that many
        // strings. For example, two ids give 2 followed by two strings.
        parcel.writeInt(fragmentIds.size)
        fragmentIds.forEach { parcel.writeString(it) }
    }

    class DeleteSharedRecordFragmentsRequestCreator : Parcelable.Creator<DeleteSharedRecordFragmentsRequest> {
        override fun createFromParcel(parcel: Parcel): DeleteSharedRecordFragmentsRequest {
            val sgid = parcel.readString()
            val deviceId = parcel.readString()
            val size = parcel.readInt()
            val ids = ArrayList<String>(size)
            // Any id that reads back as null makes !! throw, so the list never holds nulls.
            for (i in 0 until size) ids.add(parcel.readString()!!)
            return DeleteSharedRecordFragmentsRequest(sgid!!, deviceId!!, ids)
        }

        override fun newArray(size: Int): Array<DeleteSharedRecordFragmentsRequest?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * This is the static CREATOR field that Parcel looks up when it rebuilds the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DeleteSharedRecordFragmentsRequest> = DeleteSharedRecordFragmentsRequestCreator()
    }
}
