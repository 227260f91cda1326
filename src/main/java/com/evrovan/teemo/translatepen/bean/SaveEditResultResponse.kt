/*
 * Holds the server's reply to saving an edit, read from JSON through the SerializedName keys and
 * made Parcelable so it can pass between Android components. writeToParcel and
 * CREATOR.createFromParcel use one field order: status, recordId, then an int flag, then
 * versionInfo only when the flag is set.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SaveEditResultResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("record_id") val recordId: String,
        @SerializedName("version_info") val versionInfo: ContentVersionInfo?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeString(recordId)
        // presence flag for the optional version info
        if (versionInfo != null) {
            parcel.writeInt(1)
            versionInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SaveEditResultResponse> {
            override fun createFromParcel(parcel: Parcel): SaveEditResultResponse {
                return SaveEditResultResponse(
                        Status.CREATOR.createFromParcel(parcel),
                        parcel.readString()!!,
                        if (parcel.readInt() != 0) ContentVersionInfo.CREATOR.createFromParcel(parcel) else null)
            }

            override fun newArray(size: Int): Array<SaveEditResultResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
