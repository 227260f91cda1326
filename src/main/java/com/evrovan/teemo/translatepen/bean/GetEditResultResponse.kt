/*
 * Holds an edit result reply: a status, a record id and content that may be null. Because content
 * is optional, the Parcel form writes a 1 or 0 flag before it. createFromParcel reads that flag to
 * decide whether to call RecordContent.CREATOR or to leave content null.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetEditResultResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("record_id")
        val recordId: String,
        @SerializedName("content")
        val content: RecordContent?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetEditResultResponse> {
            override fun createFromParcel(source: Parcel): GetEditResultResponse {
                val status = Status.CREATOR.createFromParcel(source)
                val recordId = source.readString()
                // The flag has to be read before any content, because the content bytes appear
                // only when the flag was written as 1.
                val hasContent = source.readInt() != 0
                val content = if (hasContent) RecordContent.CREATOR.createFromParcel(source) else null
                return GetEditResultResponse(status, recordId!!, content)
            }

            override fun newArray(size: Int): Array<GetEditResultResponse?> {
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
        // For example, a null content writes status, recordId and then 0. The reader sees 0, reads
        // nothing more and returns content as null.
        if (content != null) {
            dest.writeInt(1)
            content.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
}
