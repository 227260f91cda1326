/*
 * Holds a status and a list of ids, read from the "status" and "restored_ids" JSON keys, and
 * flattens both into a Parcel. The status writes its own fields first, then a count and each id
 * follow, and createFromParcel reads them back in that same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@Keep
data class RestoreRecordsFromHellResponse(@SerializedName("status")val status: Status,
                                          @SerializedName("restored_ids") val restoredIds: ArrayList<String>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        dest.writeInt(restoredIds.size)
        restoredIds.forEach { dest.writeString(it) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RestoreRecordsFromHellResponse> = object : Parcelable.Creator<RestoreRecordsFromHellResponse> {
            override fun createFromParcel(source: Parcel): RestoreRecordsFromHellResponse {
                // The status must be read first because its fields lead the parcel; reading the
                // count earlier would misalign every later value.
                val rs = Status.CREATOR.createFromParcel(source)
                val size = source.readInt()
                val list = ArrayList<String>(size)
                (1..size).forEach { list.add(source.readString()!!) }
                return RestoreRecordsFromHellResponse(rs, list)
            }

            override fun newArray(size: Int): Array<RestoreRecordsFromHellResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
