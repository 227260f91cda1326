/*
 * Wraps a single Status that Gson decodes from the "status" key, and passes it through a Parcel.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ImeUserAuthResponse(

        @SerializedName("status")
        val status: Status
) : Parcelable {
    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery
         * requires in order to rebuild the object.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImeUserAuthResponse> = ImeUserAuthResponseCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel holds only what Status.writeToParcel writes, so createFromParcel hands the
        // whole parcel to Status.CREATOR and the format is exactly Status's own.
        status.writeToParcel(dest ,0)
    }

    class ImeUserAuthResponseCreator : Parcelable.Creator<ImeUserAuthResponse> {
        override fun createFromParcel(parcel: Parcel): ImeUserAuthResponse {
            return ImeUserAuthResponse(
                    status = Status.CREATOR.createFromParcel(parcel)
                    )
        }

        override fun newArray(size: Int): Array<ImeUserAuthResponse?> {
            return arrayOfNulls(size)
        }
    }
}
