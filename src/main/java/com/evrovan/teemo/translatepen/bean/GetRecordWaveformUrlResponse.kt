/*
 * Carries a status, a record id and a waveform URL from a JSON response, and copies them through a
 * Parcel in that order. WaveformUrlResponseCreator must read status, id and URL in the same
 * sequence, or the two strings would come back exchanged.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRecordWaveformUrlResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("record_id") val record_id: String,
    @SerializedName("waveform_url") val waveform_url: String
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordWaveformUrlResponse> = WaveformUrlResponseCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        status.writeToParcel(parcel, 0)

        parcel.writeString(record_id)

        parcel.writeString(waveform_url)

    }


    override fun describeContents(): Int {
        return 0
    }

    class WaveformUrlResponseCreator: Parcelable.Creator<GetRecordWaveformUrlResponse> {
        override fun createFromParcel(parcel: Parcel): GetRecordWaveformUrlResponse {

            val status = Status.CREATOR.createFromParcel(parcel)

            val record_id = parcel.readString()

            val waveform_url = parcel.readString()

            // A null string read from the parcel makes the !! checks throw, since both properties
            // are declared non-null.
            return GetRecordWaveformUrlResponse(status, record_id!!, waveform_url!!)
        }

        override fun newArray(size: Int): Array<GetRecordWaveformUrlResponse?> {
            return arrayOfNulls(size)
        }
    }

}
