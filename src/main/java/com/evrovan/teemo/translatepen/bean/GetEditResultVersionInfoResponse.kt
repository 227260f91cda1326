/*
 * Holds the version info entries for a record, next to a status and the record id, mapped from
 * JSON by Gson. In its Parcel form, status and record id come first, then the entry count, then
 * each entry through its own writeToParcel. createFromParcel reads the count and calls
 * ContentVersionInfo.CREATOR that many times, so the entries come back in the order they were
 * written.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetEditResultVersionInfoResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("record_id") val recordId: String,
        @SerializedName("version_infos") val versionInfos: ArrayList<ContentVersionInfo>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetEditResultVersionInfoResponse> {
            override fun createFromParcel(source: Parcel): GetEditResultVersionInfoResponse {
                val status = Status.CREATOR.createFromParcel(source)
                val recordId = source.readString()
                // With a count of 0, the loop does not run and an empty list is returned.
                val size = source.readInt()
                val versionInfos = ArrayList<ContentVersionInfo>(size)
                repeat(size) {
                    // Each entry is read from the Parcel's current position, so every entry must
                    // be read in turn.
                    versionInfos.add(ContentVersionInfo.CREATOR.createFromParcel(source))
                }
                return GetEditResultVersionInfoResponse(status, recordId!!, versionInfos)
            }

            override fun newArray(size: Int): Array<GetEditResultVersionInfoResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        dest.writeString(recordId)
        dest.writeInt(versionInfos.size)
        // Each entry writes itself with flags 0 and in list order, matching the read loop.
        versionInfos.forEach {
            it.writeToParcel(dest, 0)
        }
    }
}
