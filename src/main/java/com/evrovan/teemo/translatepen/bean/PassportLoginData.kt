/*
 * Carries a passport login result. Gson fills its six string fields from the JSON keys named by
 * @SerializedName, and Parcelable lets it pass between Android components. writeToParcel and
 * createFromParcel must keep the same field order, because a Parcel is read back in the order it
 * was written.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PassportLoginData(
        @SerializedName("type")
        var type: String,
        @SerializedName("sgid")
        var sgid: String,
        @SerializedName("userid")
        var pstuserid: String,
        @SerializedName("uniqname")
        var uniqname: String,
        @SerializedName("sgunionid")
        var sgunionid: String,
        @SerializedName("large_avatar")
        var headpic: String
) : Parcelable {

    override fun toString(): String {
        return "PassportLoginData(type='$type', sgid='$sgid', pstuserid='$pstuserid', uniqname='$uniqname', sgunionid='$sgunionid', headpic='$headpic')"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(type)
        parcel.writeString(sgid)
        parcel.writeString(pstuserid)
        parcel.writeString(uniqname)
        parcel.writeString(sgunionid)
        parcel.writeString(headpic)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PassportLoginData> = PassportLoginDataCreator()
    }

    class PassportLoginDataCreator : Parcelable.Creator<PassportLoginData> {
        /**
         * Each readString result is asserted non-null with !!, so a missing or null string in the
         * Parcel throws instead of building an object.
         */
        override fun createFromParcel(parcel: Parcel): PassportLoginData {
            return PassportLoginData(
                    type = parcel.readString()!!,
                    sgid = parcel.readString()!!,
                    pstuserid = parcel.readString()!!,
                    uniqname = parcel.readString()!!,
                    sgunionid = parcel.readString()!!,
                    headpic = parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PassportLoginData?> {
            return arrayOfNulls(size)
        }

    }
}
