/*
 * Carries a session id, memo id and sn string, mapped to JSON keys through Gson's SerializedName
 * and passed between Android components as a Parcelable. writeToParcel and the creator must keep
 * the same field order: int, int, then string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class MemoExtra(
    @SerializedName("sessionId")
    private val sessionId: Int,
    @SerializedName("memo_id")
    private val memo_id: Int,
    @SerializedName("sn")
    private val sn: String?
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sessionId)
        parcel.writeInt(memo_id)
        parcel.writeString(sn)
    }

    class MemoExtraCreator: Parcelable.Creator<MemoExtra> {
        override fun createFromParcel(source: Parcel): MemoExtra {
            // The reads follow the exact order writeToParcel used, so both ints are consumed
            // before the nullable sn.
            return MemoExtra(source.readInt(), source.readInt(), source.readString())
        }

        override fun newArray(size: Int): Array<MemoExtra?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = MemoExtraCreator()
    }
}
