/*
 * Holds a status and a list of integer marks, mapped from JSON by Gson. In its Parcel form, the
 * status comes first, then the list size, then each mark as an int. createFromParcel reads them
 * back in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetMarksResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("marks") val marks: ArrayList<Int>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetMarksResponse> {
            override fun createFromParcel(source: Parcel): GetMarksResponse {
                val status = Status.CREATOR.createFromParcel(source)
                // The size tells how many ints follow. With 0, the list comes back empty.
                val size = source.readInt()
                val marks = ArrayList<Int>(size)
                repeat(size) {
                    marks.add(source.readInt())
                }
                return GetMarksResponse(status, marks)
            }

            override fun newArray(size: Int): Array<GetMarksResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        dest.writeInt(marks.size)
        // For example, marks [3, 7] are written as 2, 3, 7. The reader takes 2 as the size and
        // then reads 3 and 7.
        marks.forEach {
            dest.writeInt(it)
        }
    }
}
