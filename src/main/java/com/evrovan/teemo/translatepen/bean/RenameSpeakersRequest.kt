/*
 * Carries a speaker-renaming request with hand-written Parcelable support. writeToParcel writes
 * sgid, deviceId and recordId as strings, then lets the nested SpeakerNameConf append itself. The
 * creator reads them back in exactly that order. The SerializedName keys set the JSON field names
 * Gson uses.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RenameSpeakersRequest(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val deviceId: String,
        @SerializedName("record_id")
        val recordId: String,
        @SerializedName("conf")
        val conf: SpeakerNameConf
):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        parcel.writeString(recordId)
        conf.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR = RenameSpeakersRequestCreator()
    }

    class RenameSpeakersRequestCreator : Parcelable.Creator<RenameSpeakersRequest> {
        override fun createFromParcel(parcel: Parcel): RenameSpeakersRequest {
            // Reads must mirror the write order in writeToParcel. A null string in the parcel
            // throws here because of the !! assertions.
            return RenameSpeakersRequest(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    SpeakerNameConf.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<RenameSpeakersRequest?> {
            return arrayOfNulls(size)
        }

    }
}
