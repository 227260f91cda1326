/*
 * Holds a status and a list of RecordInfo entries, parcelled as the status, then the entry count,
 * then each entry. The creator reads the count back and rebuilds exactly that many RecordInfo
 * objects in list order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class GetRecordByIdsResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("records")
        val records: ArrayList<RecordInfo>
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        dest.writeInt(records.size)
        // Entries are written back to back, so RecordInfo's creator must consume exactly what its
        // writeToParcel emits, or later entries misalign.
        records.forEach{it.writeToParcel(dest,0)}
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordByIdsResponse> = GetRecordByIdsResponseCreator()
    }
    class  GetRecordByIdsResponseCreator : Parcelable.Creator<GetRecordByIdsResponse> {
        override fun createFromParcel(source: Parcel): GetRecordByIdsResponse {
            val status = Status.CREATOR.createFromParcel(source)
            val temp_count = source.readInt()
            val records = ArrayList<RecordInfo>(temp_count)
            (1..temp_count).mapTo(records) { RecordInfo.CREATOR.createFromParcel(source) }
            return GetRecordByIdsResponse(status, records)
        }

        override fun newArray(size: Int): Array<GetRecordByIdsResponse?> {
            return arrayOfNulls(size)
        }
    }

}
