/*
 * Pairs a memo id with its last edit time, both held as strings under the JSON keys memo_id and
 * last_edit_time, and parcels them as two strings in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MemoVersionInfos(@SerializedName("memo_id") val memo_id:String,
                            @SerializedName("last_edit_time") val last_edit_time:String): Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(memo_id)
        parcel.writeString(last_edit_time)
    }

    class MemoVersionInfosCreator: Parcelable.Creator<MemoVersionInfos> {
        override fun createFromParcel(source: Parcel): MemoVersionInfos {
            // Both reads assert non-null, so a parcel written with a null string in either slot
            // throws when it is rebuilt.
            return MemoVersionInfos(source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<MemoVersionInfos?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = MemoVersionInfosCreator()
    }
}
