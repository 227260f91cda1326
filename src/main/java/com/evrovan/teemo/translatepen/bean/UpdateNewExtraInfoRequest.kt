/*
 * Wraps a record's identifiers and a NewExtraInfo object, sent as JSON under Gson's SerializedName
 * keys and passed between Android components as a Parcelable. The parcel holds three strings
 * followed by the NewExtraInfo data written by that type's own writeToParcel.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateNewExtraInfoRequest(
    @SerializedName("sgid")                         var sgid: String,
    @SerializedName("device_id")                    var deviceId: String,
    @SerializedName("record_id")                    var recordId: String,
    @SerializedName("new_extra_info")               var extraInfo: NewExtraInfo) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(sgid)
            writeString(deviceId)
            writeString(recordId)
            extraInfo.writeToParcel(this, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateNewExtraInfoRequest> {
            override fun createFromParcel(source: Parcel): UpdateNewExtraInfoRequest {
                // Kotlin evaluates arguments left to right, so the three readString calls fill
                // sgid, deviceId and recordId before NewExtraInfo.CREATOR reads the rest of the
                // parcel.
                return UpdateNewExtraInfoRequest(source.readString()!!, source.readString()!!, source.readString()!!,
                    NewExtraInfo.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<UpdateNewExtraInfoRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

}
