/*
 * Holds a status, a number string and two Int fields, bind_status and is_input, all decoded by
 * Gson. It parcels them as the Status payload followed by one string and two ints.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ImeUserInfoResponse(

        @SerializedName("status")
        val status: Status,

        @SerializedName("number")
        val number: String,

        @SerializedName("bind_status")
        val bind_status: Int,

        @SerializedName("is_input")
        val is_input: Int
) : Parcelable {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ImeUserInfoResponse> = ImeUserInfoResponseCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        dest.writeString(number)
        dest.writeInt(bind_status)
        // bind_status and is_input are Ints written back to back, so swapping their order on only
        // one side exchanges their values without any error.
        dest.writeInt(is_input)
    }

    class ImeUserInfoResponseCreator : Parcelable.Creator<ImeUserInfoResponse> {
        override fun createFromParcel(parcel: Parcel): ImeUserInfoResponse {
            return ImeUserInfoResponse(
                    status = Status.CREATOR.createFromParcel(parcel),
                    number = parcel.readString()!!,
                    bind_status = parcel.readInt(),
                    is_input = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ImeUserInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
