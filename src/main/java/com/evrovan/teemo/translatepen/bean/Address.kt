package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/** The place of a record in its extra info: the same fields as the PoiJson kept in Session.address. */
@Keep
data class Address(var name: String = "", var longitude: Double = 0.0, var latitude: Double = 0.0, var address: String = "") : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeString(address)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel) = Address(parcel.readString()!!, parcel.readDouble(), parcel.readDouble(), parcel.readString()!!)
        override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)
    }
}
