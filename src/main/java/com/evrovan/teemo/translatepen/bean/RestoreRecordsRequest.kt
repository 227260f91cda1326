/*
 * Request body with an sgid, a device id and record ids, mapped to the "sgid", "device_id" and
 * "record_ids" JSON keys, that can also travel as a Parcel. The parcel layout is sgid, device id,
 * id count, then the ids, and the reader relies on that exact order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@Keep
data class RestoreRecordsRequest(@SerializedName("sgid") val sgid: String,
                                 @SerializedName("device_id")  val deviceId: String,
                                 @SerializedName("record_ids") val recordIds: ArrayList<String>) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sgid)
        dest.writeString(deviceId)
        // Writing the size lets the reader size the list up front and stop after that many
        // strings; with ids ["x"] the parcel holds 1, then "x".
        dest.writeInt(recordIds.size)
        recordIds.forEach { dest.writeString(it) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RestoreRecordsRequest> = object : Parcelable.Creator<RestoreRecordsRequest> {
            override fun createFromParcel(source: Parcel): RestoreRecordsRequest {
                val sg = source.readString()
                val deviceId = source.readString()
                val size = source.readInt()
                val array = ArrayList<String>(size)
                (1..size).forEach { array.add(source.readString()!!) }
                // The !! operators turn a null sgid or device id read from the parcel into an
                // exception instead of a null in a non-null field.
                return RestoreRecordsRequest(sg!!, deviceId!!, array)
            }

            override fun newArray(size: Int): Array<RestoreRecordsRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
