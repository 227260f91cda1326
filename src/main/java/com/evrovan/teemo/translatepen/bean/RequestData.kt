/*
 * Carries an sgid and device id pair as a Parcelable, with JSON keys set by SerializedName. The
 * two strings are written and read in the same order, sgid first.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RequestData(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val device_id: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
    }

    companion object {
        @JvmField
        val CREATOR = RequestDataCreator()
    }

    class RequestDataCreator : Parcelable.Creator<RequestData> {
        override fun createFromParcel(parcel: Parcel): RequestData {
            // Arguments are read in writeToParcel's order. A null string throws via the !!
            // assertion.
            return RequestData(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RequestData?> {
            return arrayOfNulls(size)
        }

    }
}
