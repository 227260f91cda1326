/*
 * Carries sgid and device_id for a request that lists all shared record fragments. Gson serializes
 * it to JSON, and it goes into a Parcel for Android. Both strings are parceled sgid first, and the
 * creator reads them by position in the same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetAllSharedRecordFragmentsRequest(
    @SerializedName("sgid") val sgid: String,
    @SerializedName("device_id") val deviceId: String
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
    }

    class GetAllSharedRecordFragmentsRequestCreator : Parcelable.Creator<GetAllSharedRecordFragmentsRequest>{
        override fun newArray(size: Int): Array<GetAllSharedRecordFragmentsRequest?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): GetAllSharedRecordFragmentsRequest {
            // Both reads use !!, so a parcel holding a null string throws instead of building an
            // object with a null in a non-null property.
            return GetAllSharedRecordFragmentsRequest(
                `in`.readString()!!,
                `in`.readString()!!
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetAllSharedRecordFragmentsRequest> = GetAllSharedRecordFragmentsRequestCreator()
    }
}
