/*
 * Check-in request body made of five strings that Gson writes under the given JSON keys. The same
 * strings are also written to a Parcel in declaration order and read back in that order by
 * CheckinRequestCreator. Every field is non-null, so the creator asserts each string with !! and
 * throws a NullPointerException if the parcel holds a null.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CheckinRequest(
        @SerializedName("sgid") val sgid: String,
        @SerializedName("device_id") val device_id: String,
        @SerializedName("device_name") val device_name: String,
        @SerializedName("device_type") val device_type: String,
        @SerializedName("channel") val channel: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order here is the read order in createFromParcel, so reordering either side swaps
        // field values.
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(device_name)
        parcel.writeString(device_type)
        parcel.writeString(channel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckinRequest> = CheckinRequestCreator()
    }

    class CheckinRequestCreator : Parcelable.Creator<CheckinRequest> {
        /**
         * The declared nullable return never yields null; it returns an object or throws.
         */
        override fun createFromParcel(parcel: Parcel): CheckinRequest? {
            return CheckinRequest(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CheckinRequest?> {
            return arrayOfNulls(size)
        }
    }
}
