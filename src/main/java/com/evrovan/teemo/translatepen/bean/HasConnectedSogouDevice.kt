/*
 * Holds a status and a connection flag that Gson decodes from the "status" and "has_connected"
 * keys, and moves them through a Parcel. writeToParcel and the nested creator must handle the same
 * fields in the same order, status first.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class HasConnectedSogouDevice(

        @SerializedName("status")
        var status: Status,

        @SerializedName("has_connected")
        var has_connected: Boolean

):Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<HasConnectedSogouDevice> = HasConnectedSogouDeviceCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        // The Boolean travels as an Int, 1 for true and 0 for false, and createFromParcel treats
        // any non-zero value as true.
        dest.writeInt(if(has_connected)1 else 0)
    }

    class HasConnectedSogouDeviceCreator : Parcelable.Creator<HasConnectedSogouDevice> {
        override fun createFromParcel(parcel: Parcel): HasConnectedSogouDevice {
            return HasConnectedSogouDevice(
                    status = Status.CREATOR.createFromParcel(parcel),
                    has_connected =parcel.readInt() !=0
            )
        }

        override fun newArray(size: Int): Array<HasConnectedSogouDevice?> {
            return arrayOfNulls(size)
        }
    }
}
