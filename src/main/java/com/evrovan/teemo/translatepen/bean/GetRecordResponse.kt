/*
 * Wraps a status and an optional record from a JSON response and writes them to a Parcel. An int
 * flag goes ahead of the record so that RecordResponseCreator can tell a missing record from a
 * present one when reading back.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRecordResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("record") val record: RecordInfo?
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordResponse> = RecordResponseCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        status.writeToParcel(parcel, 0)

        // The flag is needed because a nested record writes no marker of its own. A present record
        // gives 1 followed by its body, and null gives only 0; when reading, any nonzero flag
        // counts as present.
        val hasRecord = record != null
        if (hasRecord) {
            parcel.writeInt(1)
            record!!.writeToParcel(parcel,0)
        } else {
            parcel.writeInt(0)
        }

    }


    override fun describeContents(): Int {
        return 0
    }

    class RecordResponseCreator: Parcelable.Creator<GetRecordResponse> {
        override fun createFromParcel(parcel: Parcel): GetRecordResponse {

            val status = Status.CREATOR.createFromParcel(parcel)

            val hasRecord = parcel.readInt()
            val record: RecordInfo? = if (hasRecord != 0) {
                RecordInfo.CREATOR.createFromParcel(parcel)
            } else {
                null
            }

            return GetRecordResponse(status, record)
        }

        override fun newArray(size: Int): Array<GetRecordResponse?> {
            return arrayOfNulls(size)
        }
    }

}
