/*
 * Request carrying sgid, device id, record id and an on/off switch, with Gson JSON keys set by
 * @SerializedName. It is Parcelable: writeToParcel writes the three strings and then the switch as
 * an int, and the nested creator reads them back in that same order. Both sides must change
 * together, or fields will shift.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ChangeDenoiseStateRequest(
        @SerializedName("sgid")
        var sgid:String,
        @SerializedName("device_id")
        var deviceId:String,
        @SerializedName("record_id")
        var recordId:String,
        @SerializedName("switch_on")
        var switchOn:Boolean
) : Parcelable {

    class DenoiseStateRequestCreator : Parcelable.Creator<ChangeDenoiseStateRequest> {
        override fun createFromParcel(parcel: Parcel): ChangeDenoiseStateRequest {
            // Any nonzero int becomes true, so a written 1 restores true and 0 restores false; a
            // null string makes !! throw.
            return ChangeDenoiseStateRequest(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt().run { this != 0 })
        }

        override fun newArray(size: Int): Array<ChangeDenoiseStateRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR:Parcelable.Creator<ChangeDenoiseStateRequest>  = DenoiseStateRequestCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(sgid)
            writeString(deviceId)
            writeString(recordId)
            writeInt(if (switchOn) 1 else 0)
        }
    }
}
