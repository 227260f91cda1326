/*
 * Request body holding an sgid, a device id, a record id, a RecordContent, a list of
 * RecordContentPart values and a client format version, which Gson maps to the annotated JSON keys
 * and which can also be flattened into a Parcel. The parcel order is three strings, the content's
 * own fields, a count followed by one part name per entry, then the version string;
 * createFromParcel must read in that same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@Keep
data class SaveEditResultRequest(@SerializedName("sgid") val sgid: String,
                                 @SerializedName("device_id") val device_id: String,
                                 @SerializedName("record_id") val record_id: String,
                                 @SerializedName("content") val content: RecordContent,
                                 @SerializedName("save_parts") val saveParts: ArrayList<RecordContentPart>,
                                 @SerializedName("client_format_version") val client_format_version: String = "1.0.1") :Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sgid)
        dest.writeString(device_id)
        dest.writeString(record_id)
        content.writeToParcel(dest, 0)
        dest.writeInt(saveParts.size)
        // Each part is stored by its name and rebuilt with valueOf, so reading fails if a stored
        // name has no matching constant.
        saveParts.forEach { dest.writeString(it.name) }
        dest.writeString(client_format_version)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SaveEditResultRequest> = object : Parcelable.Creator<SaveEditResultRequest> {
            override fun createFromParcel(source: Parcel): SaveEditResultRequest {
                val sgid = source.readString()
                val deviceId = source.readString()
                val recordId = source.readString()
                // The content is read after the three strings, and its CREATOR must consume
                // exactly what content.writeToParcel wrote.
                val content = RecordContent.CREATOR.createFromParcel(source)
                val count = source.readInt()
                val list = ArrayList<RecordContentPart>(count)
                (1..count).forEach { list.add(RecordContentPart.valueOf(source.readString()!!)) }
                val cfv = source.readString()
                // The version read from the parcel is passed explicitly, so the "1.0.1" default
                // applies only when a caller leaves it out, not when rebuilding from a parcel.
                return SaveEditResultRequest(sgid!!,deviceId!!, recordId!!, content, list, cfv!!)
            }

            override fun newArray(size: Int): Array<SaveEditResultRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
