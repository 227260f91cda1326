/*
 * A request body whose fields Gson maps to the sgid, device_id, record_id and switch_on JSON keys.
 * It is also Parcelable, so it can travel inside a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. equals, hashCode and toString
 * are written by hand over all four fields.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class FinishUploadDenoiseAudioRequest(
    @SerializedName("sgid")
    var sgid: String,
    @SerializedName("device_id")
    var deviceId: String,
    @SerializedName("record_id")
    var recordId: String,
    @SerializedName("switch_on")
    var switchOn: Boolean
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        parcel.writeString(recordId)
        // The boolean is stored as an int, 1 or 0. On reading, the value is compared with != 0, so
        // any nonzero int comes back as true.
        parcel.writeInt(if (switchOn) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FinishUploadDenoiseAudioRequest) return false

        return sgid == other.sgid &&
            deviceId == other.deviceId &&
            recordId == other.recordId &&
            switchOn == other.switchOn
    }

    override fun hashCode(): Int {
        var result = sgid.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + recordId.hashCode()
        // switchOn adds 1 or 0 last. So two requests that differ only in switchOn have hashes
        // exactly one apart.
        result = 31 * result + (if (switchOn) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "FinishUploadDenoiseAudioRequest(sgid=$sgid, deviceId=$deviceId, recordId=$recordId, switchOn=$switchOn)"
    }

    companion object CREATOR : Parcelable.Creator<FinishUploadDenoiseAudioRequest> {
        override fun createFromParcel(parcel: Parcel): FinishUploadDenoiseAudioRequest {
            // The values are read in the order they were written: sgid, deviceId, recordId, then
            // the int flag. readString returns a nullable value, and !! throws if a slot holds
            // null.
            return FinishUploadDenoiseAudioRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<FinishUploadDenoiseAudioRequest?> {
            return arrayOfNulls(size)
        }
    }
}
