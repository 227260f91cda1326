/*
 * Holds one page of records along with a status, the next offset and a total, as Gson reads them
 * from JSON, and flattens them into a Parcel. Fields are written as status, record count, each
 * record, nextOffset, then total. RecordListResponseCreator reads them back in the same order, so
 * adding or reordering a field means changing both methods together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRecordListResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("records") val records: ArrayList<RecordInfo>,
    @SerializedName("nextOffset") val nextOffset: Int,
    @SerializedName("total") val total: Int
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordListResponse> = RecordListResponseCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        status.writeToParcel(parcel, 0)

        parcel.writeInt(records.size)
        records.forEach {
            it.writeToParcel(parcel, 0)
        }

        parcel.writeInt(nextOffset)
        parcel.writeInt(total)
    }

    override fun describeContents(): Int {
        return 0
    }

    class RecordListResponseCreator: Parcelable.Creator<GetRecordListResponse> {
        override fun createFromParcel(parcel: Parcel): GetRecordListResponse {

            val status = Status.CREATOR.createFromParcel(parcel)

            // The count read here sizes both the list and the loop. A zero count gives an empty
            // list, and a negative one makes the ArrayList constructor throw.
            val recordsSize = parcel.readInt()
            val records = ArrayList<RecordInfo>(recordsSize)
            for (i in 0 until recordsSize) {
                val recordInfo = RecordInfo.CREATOR.createFromParcel(parcel)
                records.add(recordInfo)
            }

            val nextOffset = parcel.readInt()
            val total = parcel.readInt()

            return GetRecordListResponse(status, records, nextOffset, total)
        }

        override fun newArray(size: Int): Array<GetRecordListResponse?> {
            return arrayOfNulls(size)
        }

    }
}
