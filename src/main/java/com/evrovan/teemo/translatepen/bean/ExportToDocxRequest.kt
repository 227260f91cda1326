/*
 * Request body with sgid, device_id, record_id and a RecordContent, all nullable. Gson uses the
 * @SerializedName keys, and the Parcel form keeps the same field order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ExportToDocxRequest(
        @SerializedName("sgid") val sgid: String?,
        @SerializedName("device_id") val device_id: String?,
        @SerializedName("record_id") val record_id: String?,
        @SerializedName("content") val content: RecordContent?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(record_id)
        // A 0/1 int flag records whether content is present, because a null content has no
        // writeToParcel to call. A null content writes only 0, while a value writes 1 and then
        // RecordContent's own fields.
        if(content==null){
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            content.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ExportToDocxRequest> {
        override fun createFromParcel(parcel: Parcel): ExportToDocxRequest {
            // Kotlin evaluates arguments left to right, so the three strings are read before the
            // flag, matching writeToParcel. Any nonzero flag means a RecordContent follows.
            return ExportToDocxRequest(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt()!=0) RecordContent.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<ExportToDocxRequest?> {
            return arrayOfNulls(size)
        }
    }

}
