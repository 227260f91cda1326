/*
 * Carries an sgid, a device id and a list of record ids that Gson maps to the "sgid", "device_id"
 * and "record_ids" keys, and also flattens them into a Parcel. writeToParcel and createFromParcel
 * must keep the same order: two strings, a count, then one string per id.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@Keep
data class RestoreRecordsFromHellRequest(@SerializedName("sgid") val sgid: String, @SerializedName("device_id")val deviceId: String, @SerializedName("record_ids") val recordIds: ArrayList<String>):Parcelable {
    override fun describeContents(): Int {
       return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sgid)
        dest.writeString(deviceId)
        // The count goes before the ids so the reader knows how many strings to take; for ids
        // ["a","b"] the parcel holds 2, "a", "b".
        dest.writeInt(recordIds.size)
        recordIds.forEach { dest.writeString(it) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RestoreRecordsFromHellRequest> = object : Parcelable.Creator<RestoreRecordsFromHellRequest> {
            override fun createFromParcel(source: Parcel): RestoreRecordsFromHellRequest {
                val sgid = source.readString()
                val deviceId = source.readString()
                val size = source.readInt()
                val list = ArrayList<String>(size)
                (1..size).forEach { list.add(source.readString()!!) }
                return RestoreRecordsFromHellRequest(sgid!!, deviceId!!,list)
            }

            override fun newArray(size: Int): Array<RestoreRecordsFromHellRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
