/*
 * Carries the marks to save for one record, identified by sgid, device_id and record_id, with JSON
 * names set by SerializedName, and makes it Parcelable. The parcel holds the three strings in
 * order, then the mark count, then each mark as an int. createFromParcel reads back the same
 * sequence, so both sides must change together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SaveMarksRequest(
        @SerializedName("sgid") val sgid: String,
        @SerializedName("device_id") val device_id: String,
        @SerializedName("record_id") val record_id: String,
        @SerializedName("marks") val marks: ArrayList<Int>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(record_id)
        // The leading count tells the reader how many ints follow; an empty list writes only 0.
        parcel.writeInt(marks.size)
        marks.forEach {  parcel.writeInt(it)}
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SaveMarksRequest> {
            override fun createFromParcel(parcel: Parcel): SaveMarksRequest {
                return SaveMarksRequest(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt().let { size ->
                            ArrayList<Int>(size).apply {
                                // Counting down from size to 1 just repeats size times, so marks
                                // come back in the order written. For example, size 3 reads three
                                // ints, and size 0 reads none.
                                for (index in size downTo  1) {
                                    add(parcel.readInt())
                                }
                            }
                        })
            }

            override fun newArray(size: Int): Array<SaveMarksRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
