/*
 * Carries a status, a record id and a playback URL from a JSON response, and copies them through a
 * Parcel as status, id, then URL. PlaybackUrlResponseCreator reads the strings back in that order,
 * so swapping the two writeString calls would silently swap the id and the URL.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRecordPlaybackUrlResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("record_id") val record_id: String,
    @SerializedName("playback_url") val playback_url: String
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordPlaybackUrlResponse> = PlaybackUrlResponseCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        status.writeToParcel(parcel, 0)

        parcel.writeString(record_id)

        parcel.writeString(playback_url)

    }


    override fun describeContents(): Int {
        return 0
    }

    class PlaybackUrlResponseCreator: Parcelable.Creator<GetRecordPlaybackUrlResponse> {
        override fun createFromParcel(parcel: Parcel): GetRecordPlaybackUrlResponse {

            val status = Status.CREATOR.createFromParcel(parcel)

            val record_id = parcel.readString()

            val playback_url = parcel.readString()

            // Both strings are non-null properties, so a null read from the parcel ends in a
            // NullPointerException here.
            return GetRecordPlaybackUrlResponse(status, record_id!!, playback_url!!)
        }

        override fun newArray(size: Int): Array<GetRecordPlaybackUrlResponse?> {
            return arrayOfNulls(size)
        }
    }

}
