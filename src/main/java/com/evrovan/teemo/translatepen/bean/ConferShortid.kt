/*
 * Maps a response carrying a numeric code, two strings and a nested `ConferShortidResult`, and
 * makes it parcelable. The nested result is written inline through its own `writeToParcel` and
 * read back through its `CREATOR`, so that class's field order becomes part of this one's parcel
 * layout. `equals`, `hashCode` and `toString` are written by hand over all four fields.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ConferShortid(@SerializedName("Code")
                    private var Code: Int,
                    @SerializedName("Status")
                    private var Status: String,
                    @SerializedName("Disp")
                    private var Disp: String,
                    @SerializedName("Result")
                    private var Result: ConferShortidResult) : Parcelable {
    fun getCode(): Int {
        return Code
    }

    fun getResult(): ConferShortidResult {
        return Result
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<com.evrovan.teemo.translatepen.bean.ConferShortid> = ConferShortidCreator()
    }

    /**
     * Parcel layout: `Code`, `Status`, `Disp`, then the result's own fields with no type marker in
     * front of them.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(Code)
        parcel.writeString(Status)
        parcel.writeString(Disp)
        Result.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two objects are equal when they are the same instance or when all four fields are equal,
     * with the result compared by its own `equals`.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj !== this) {
            if (!(obj is com.evrovan.teemo.translatepen.bean.ConferShortid) || Code != obj.Code || !Status.equals(obj.Status) || !Disp.equals(obj.Disp) || !Result.equals(obj.Result)) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        // Combines the fields with multiplier 31, so `Code` ends up scaled by 29791; with `Code` 1
        // that part contributes 29791 before the string hashes are added.
        return ((Code * 31 + Status.hashCode()) * 31 + Disp.hashCode()) * 31 + Result.hashCode()
    }

    override fun toString(): String {
        return "ConferShortid(Code=" + Code + ", Status=" + Status + ", Disp=" + Disp + ", Result=" + Result + ")"
    }


    class ConferShortidCreator : Parcelable.Creator<com.evrovan.teemo.translatepen.bean.ConferShortid> {
        override fun createFromParcel(parcel: Parcel): com.evrovan.teemo.translatepen.bean.ConferShortid {
            // Arguments are evaluated left to right, which matches the write order; the nested
            // result is read last by calling its creator directly.
            return com.evrovan.teemo.translatepen.bean.ConferShortid(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, com.evrovan.teemo.translatepen.bean.ConferShortidResult.Companion.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(i: Int): Array<com.evrovan.teemo.translatepen.bean.ConferShortid?> {
            return arrayOfNulls(i)
        }
    }
}
