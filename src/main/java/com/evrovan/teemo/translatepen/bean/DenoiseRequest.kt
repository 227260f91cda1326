/*
 * Asks for denoising of one record, identified by sgid, device id and record id and serialized
 * under "sgid", "device_id" and "record_id". The fields are private, so only Gson and the parcel
 * code read them. Both parcel methods must use the order sgid, device id, record id.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DenoiseRequest(
        @SerializedName("sgid")
        private var sgid:String,
        @SerializedName("device_id")
        private var deviceId:String,
        @SerializedName("record_id")
        private var recordId: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.sgid)
        dest.writeString(this.deviceId)
        dest.writeString(this.recordId)
    }

    class DenoiseRequestCreator : Parcelable.Creator<DenoiseRequest> {
        /**
         * The three strings are read in the order they were written, and a null for any of them
         * makes !! throw.
         */
        override fun createFromParcel(parcel: Parcel): DenoiseRequest =
                DenoiseRequest(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<DenoiseRequest?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DenoiseRequest> = DenoiseRequestCreator()
    }
}
