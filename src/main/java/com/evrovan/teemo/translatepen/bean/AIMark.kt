package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/** A mark the user set on a record: its id and the time into the recording ("12.5s"). */
@Keep
data class AIMark(@SerializedName("id") val id: Int, @SerializedName("point_time") val pointTime: String?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(pointTime)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AIMark> {
        override fun createFromParcel(parcel: Parcel) = AIMark(parcel.readInt(), parcel.readString())
        override fun newArray(size: Int): Array<AIMark?> = arrayOfNulls(size)
    }
}
