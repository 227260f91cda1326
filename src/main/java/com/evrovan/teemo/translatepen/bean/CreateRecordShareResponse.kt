/*
 * Carries a share reply, a nested Status followed by five strings, and makes it Parcelable for
 * passing between Android components. Gson maps each property to its JSON key, and the constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateRecordShareResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("title") val title: String,
        @SerializedName("desc") val desc: String,
        @SerializedName("url") val url: String,
        @SerializedName("weibo_desc") val weibo_desc: String,
        @SerializedName("icon") val icon: String
) : Parcelable {
    /**
     * Status is read first because it is written first, and the five strings follow in declaration
     * order. Each string is forced non-null with !!, so a null string in the parcel throws.
     */
    constructor(parcel: Parcel) : this(
            Status.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nested status writes its own fields inline with flags 0, whatever flags this call
        // received.
        status.writeToParcel(parcel, 0)
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(url)
        parcel.writeString(weibo_desc)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateRecordShareResponse> {
        override fun createFromParcel(parcel: Parcel): CreateRecordShareResponse {
            return CreateRecordShareResponse(parcel)
        }

        override fun newArray(size: Int): Array<CreateRecordShareResponse?> {
            return arrayOfNulls(size)
        }
    }
}
