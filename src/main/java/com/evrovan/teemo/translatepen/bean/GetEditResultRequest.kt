/*
 * Describes a request for a record's edit result, with fields mapped to JSON keys by Gson. @Keep
 * stops code shrinking from removing or renaming the class. In its Parcel form, four strings come
 * first, then the flag as an int, then clientFormatVersion, then a list of part names with its
 * count written first. The creator reads these in the same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetEditResultRequest(
        @SerializedName("sgid") val sgid: String,
        @SerializedName("device_id") val deviceId: String,
        @SerializedName("record_id") val recordId: String,
        @SerializedName("version") val version: String,
        @SerializedName("change_to_current_version") val changeToCurrentVersion: Boolean,
        @SerializedName("client_format_version") val clientFormatVersion: String,
        @SerializedName("content_parts") val contentParts: ArrayList<RecordContentPart>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetEditResultRequest> {
            override fun createFromParcel(source: Parcel): GetEditResultRequest {
                val sgid = source.readString()
                val deviceId = source.readString()
                val recordId = source.readString()
                val version = source.readString()
                // Any nonzero int reads as true. writeToParcel writes only 1 or 0.
                val changeToCurrentVersion = source.readInt() != 0
                val clientFormatVersion = source.readString()
                // The count tells the loop how many names follow. With 0, the loop does not run
                // and contentParts stays empty.
                val size = source.readInt()
                val contentParts = ArrayList<RecordContentPart>(size)
                repeat(size) {
                    // Each part is rebuilt with valueOf from the name that writeToParcel wrote
                    // with it.name, so the order of the list is kept.
                    contentParts.add(RecordContentPart.valueOf(source.readString()!!))
                }
                return GetEditResultRequest(sgid!!, deviceId!!, recordId!!, version!!, changeToCurrentVersion, clientFormatVersion!!, contentParts)
            }

            override fun newArray(size: Int): Array<GetEditResultRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sgid)
        dest.writeString(deviceId)
        dest.writeString(recordId)
        dest.writeString(version)
        // The Boolean is written as an int because the read side turns it back with a nonzero
        // check.
        dest.writeInt(if (changeToCurrentVersion) 1 else 0)
        dest.writeString(clientFormatVersion)
        // For example, two parts are written as 2 followed by their two names. The reader gets 2
        // and loops twice.
        dest.writeInt(contentParts.size)
        contentParts.forEach {
            dest.writeString(it.name)
        }
    }
}
