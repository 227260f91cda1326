/*
 * Wraps a single Status, which Gson reads from the "status" key, and makes it Parcelable by
 * handing both writing and reading to Status's own parcel code.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DenoiseRespnose(@SerializedName("status") val status: Status) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel holds only Status's fields with no marker, so createFromParcel can pass the
        // parcel straight to Status.CREATOR.
        status.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<DenoiseRespnose> {
        override fun createFromParcel(parcel: Parcel): DenoiseRespnose {
            return DenoiseRespnose(Status.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<DenoiseRespnose?> {
            return arrayOfNulls(size)
        }
    }

}
