/*
 * Has the same shape as the memo extra record, but with a Long memo id and a non-null sn. It is
 * serialized through Gson and written to a Parcel as int, long, string, in that fixed order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MemoExtraInfo(
        @SerializedName("sessionId")
        val sessionId: Int,
        @SerializedName("memo_id")
        val memo_id: Long,
        @SerializedName("sn")
        val sn: String
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sessionId)
        parcel.writeLong(memo_id)
        parcel.writeString(sn)
    }

    class MemoExtraInfoCreator: Parcelable.Creator<MemoExtraInfo> {
        override fun createFromParcel(source: Parcel): MemoExtraInfo {
            // The string is asserted non-null to fit sn's type. readLong must match writeLong, or
            // every later read shifts.
            return MemoExtraInfo(source.readInt(), source.readLong(), source.readString()!!)
        }

        override fun newArray(size: Int): Array<MemoExtraInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = MemoExtraInfoCreator()
    }
}
