/*
 * A Gson response that wraps a single Status under the status key. It is Parcelable only by
 * handing off to Status: writeToParcel calls Status.writeToParcel, and CREATOR rebuilds the object
 * with Status.CREATOR. So the Parcel layout is exactly what Status writes.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class FinishUploadDenoiseAudioResponse(
    @SerializedName("status")
    var status: Status
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The incoming flags are not passed on; Status always gets 0.
        status.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FinishUploadDenoiseAudioResponse) return false

        // equals and hashCode both rely entirely on Status's own equals and hashCode.
        return status == other.status
    }

    override fun hashCode(): Int {
        return status.hashCode()
    }

    override fun toString(): String {
        return "FinishUploadDenoiseAudioResponse(status=$status)"
    }

    companion object CREATOR : Parcelable.Creator<FinishUploadDenoiseAudioResponse> {
        override fun createFromParcel(parcel: Parcel): FinishUploadDenoiseAudioResponse {
            return FinishUploadDenoiseAudioResponse(Status.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<FinishUploadDenoiseAudioResponse?> {
            return arrayOfNulls(size)
        }
    }
}
