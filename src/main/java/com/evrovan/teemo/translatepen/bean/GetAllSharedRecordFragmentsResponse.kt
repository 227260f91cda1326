/*
 * Holds a status string and a list of shared record fragments that Gson fills from the "status"
 * and "fragments" keys, and lets Android pass the result between components as a Parcelable.
 * writeToParcel writes the status, then the list size, then each fragment in order. The nested
 * creator reads them back in exactly that order, so the two methods must change together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class GetAllSharedRecordFragmentsResponse(
        @SerializedName("status")
        val status: String,
        @SerializedName("fragments")
        val fragments: ArrayList<SharedRecordFragmentInfo>
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        // This count tells createFromParcel how many fragment records follow; a list of 3 writes 3
        // and then three fragment records.
        dest.writeInt(fragments.size)
        fragments.forEach {
            it.writeToParcel(dest,0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetAllSharedRecordFragmentsResponse> = SharedRecordFragmentsCreator()
    }

    class SharedRecordFragmentsCreator:Parcelable.Creator<GetAllSharedRecordFragmentsResponse>{
        override fun createFromParcel(source: Parcel): GetAllSharedRecordFragmentsResponse {
            // The !! throws if the status string reads back null.
            val status = source.readString()!!
            val size = source.readInt()
            val arrayList = ArrayList<SharedRecordFragmentInfo>(size)
            var start = size
            // Counts down from the stored size, so a size of 0 gives an empty list.
            while (start != 0){
                start--
                arrayList.add(SharedRecordFragmentInfo.CREATOR.createFromParcel(source))
            }
            return GetAllSharedRecordFragmentsResponse(
                    status,
                    arrayList
            )
        }

        override fun newArray(size: Int): Array<GetAllSharedRecordFragmentsResponse?> {
            return arrayOfNulls(size)
        }

    }
}
