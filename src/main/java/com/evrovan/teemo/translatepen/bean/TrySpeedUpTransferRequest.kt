/*
 * Holds the sgid, device and record identifiers for a speed-up transfer request. Gson serializes
 * it with snake_case keys, and it is parcelled as three strings in a fixed order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TrySpeedUpTransferRequest(
    @SerializedName("sgid")
    private var sgid: String,
    @SerializedName("device_id")
    private var deviceId:String,
    @SerializedName("record_id")
    private var recordId:String) :Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        parcel.writeString(recordId)
    }
    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
     * needs. It reads the strings back in the order writeToParcel wrote them.
     */
    companion object CREATOR :Parcelable.Creator<TrySpeedUpTransferRequest>{
        override fun createFromParcel(parcel: Parcel): TrySpeedUpTransferRequest {
            return TrySpeedUpTransferRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TrySpeedUpTransferRequest?> {
            return arrayOfNulls(size)
        }

    }


}
