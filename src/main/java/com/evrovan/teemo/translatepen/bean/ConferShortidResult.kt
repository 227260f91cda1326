/*
 * Wraps a single `Shortid` string mapped from JSON, parceled as that one string. `ConferShortid`
 * embeds it by calling `writeToParcel` and `CREATOR.createFromParcel` directly, so the layout must
 * stay a single string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ConferShortidResult(@SerializedName("Shortid")
                          private var Shortid: String) : Parcelable {
    fun getShortid(): String {
        return Shortid
    }


    class ConferShortidResultCreator : Parcelable.Creator<com.evrovan.teemo.translatepen.bean.ConferShortidResult> {
        override fun createFromParcel(parcel: Parcel): com.evrovan.teemo.translatepen.bean.ConferShortidResult {
            // `!!` throws `NullPointerException` if the parcel held a null string.
            return com.evrovan.teemo.translatepen.bean.ConferShortidResult(parcel.readString()!!)
        }

        override fun newArray(i: Int): Array<com.evrovan.teemo.translatepen.bean.ConferShortidResult?> {
            return arrayOfNulls(i)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(Shortid)
    }

    /**
     * Equality depends only on `Shortid`, consistent with `hashCode` below.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj !== this) {
            if (!(obj is com.evrovan.teemo.translatepen.bean.ConferShortidResult) || Shortid != obj.Shortid) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        return Shortid.hashCode()
    }

    override fun toString(): String {
        return "ConferShortidResult(Shortid=" + Shortid + ")"
    }

    companion object {

        /**
         * `ConferShortid` reads its nested result through this field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<com.evrovan.teemo.translatepen.bean.ConferShortidResult> = ConferShortidResultCreator()
    }
}
