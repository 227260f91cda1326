/*
 * Pairs a status and record id with a nested content object, mapped from JSON by Gson. They are
 * written to a Parcel as status, id string, then content, and OriginTransferResponseCreator reads
 * the same three in that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRecordOriginTransferResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("record_id") val record_id: String,
    @SerializedName("content") val content: RecordContent
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordOriginTransferResponse> = OriginTransferResponseCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        status.writeToParcel(parcel, 0)

        parcel.writeString(record_id)

        content.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }


    class OriginTransferResponseCreator: Parcelable.Creator<GetRecordOriginTransferResponse> {
        override fun createFromParcel(parcel: Parcel): GetRecordOriginTransferResponse {

            val status = Status.CREATOR.createFromParcel(parcel)

            // If readString returns null here, the !! below throws a NullPointerException, because
            // record_id is declared non-null.
            val record_id = parcel.readString()

            val content = RecordContent.CREATOR.createFromParcel(parcel)

            return GetRecordOriginTransferResponse(status, record_id!!, content)
        }

        override fun newArray(size: Int): Array<GetRecordOriginTransferResponse?> {
            return arrayOfNulls(size)
        }

    }

}
