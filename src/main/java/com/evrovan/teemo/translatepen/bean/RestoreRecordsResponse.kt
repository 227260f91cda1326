/*
 * Response with a status and a list of ids taken from the "status" and "restored_ids" keys, also
 * writable to a Parcel. The layout is the status's own fields, an id count, then the ids, and
 * createFromParcel reads them in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@Keep
data class RestoreRecordsResponse(@SerializedName("status")val status: Status,
                                  @SerializedName("restored_ids")val restoredIds: ArrayList<String>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        dest.writeInt(restoredIds.size)
        restoredIds.forEach { dest.writeString(it) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RestoreRecordsResponse> = object : Parcelable.Creator<RestoreRecordsResponse> {
            override fun createFromParcel(source: Parcel): RestoreRecordsResponse {
                // Status consumes exactly the fields its writeToParcel put first, leaving the
                // parcel positioned at the count.
                val rs = Status.CREATOR.createFromParcel(source)
                val size = source.readInt()
                val list = ArrayList<String>(size)
                (1..size).forEach { list.add(source.readString()!!) }
                return RestoreRecordsResponse(rs, list)
            }

            override fun newArray(size: Int): Array<RestoreRecordsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
