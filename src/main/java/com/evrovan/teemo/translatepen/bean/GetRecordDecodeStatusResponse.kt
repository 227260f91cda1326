/*
 * Pairs a response status with a record's decode status. Both are nested Parcelables written back
 * to back, with no length or marker between them. Because of that, each nested creator must read
 * exactly what its own writer wrote.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRecordDecodeStatusResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("decode_status")
        val decode_status: RecordDecodeStatus
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        // Decode status comes second, matching the read order in createFromParcel.
        decode_status.writeToParcel(dest,0)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordDecodeStatusResponse> = GetRecordDecodeStatusResponseCreator()
    }

     class GetRecordDecodeStatusResponseCreator : Parcelable.Creator<GetRecordDecodeStatusResponse> {
        override fun createFromParcel(source: Parcel): GetRecordDecodeStatusResponse {
            val status = Status.CREATOR.createFromParcel(source)
            // Must follow the Status read, since the parcel position advances past whatever Status
            // consumed.
            val decode_status = RecordDecodeStatus.CREATOR.createFromParcel(source)
            return GetRecordDecodeStatusResponse(status, decode_status)
        }

        override fun newArray(size: Int): Array<GetRecordDecodeStatusResponse?> {
            return arrayOfNulls(size)
        }
    }

}
