/*
 * Holds a status and a list of label strings, parcelled as the status, then the label count, then
 * each label as a string. The creator reads them back in that order, using the count to know how
 * many strings to read.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class GetRecentRecordLabelsResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("labels")
        val labels: ArrayList<String>
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        dest.writeInt(labels.size)
        // Labels are written as plain strings right after the count, with no per-item marker.
        labels.forEach{ dest.writeString(it)}
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecentRecordLabelsResponse> = GetRecentRecordLabelsResponseCreator()
    }

     class GetRecentRecordLabelsResponseCreator : Parcelable.Creator<GetRecentRecordLabelsResponse> {
        override fun createFromParcel(source: Parcel): GetRecentRecordLabelsResponse {
            val status = Status.CREATOR.createFromParcel(source)
            val temp_count = source.readInt()
            val labels = ArrayList<String>(temp_count)
            (1..temp_count).mapTo(labels) { source.readString()!!}
            return GetRecentRecordLabelsResponse(status, labels)
        }

        override fun newArray(size: Int): Array<GetRecentRecordLabelsResponse?> {
            return arrayOfNulls(size)
        }
    }

}
