/*
 * Wraps the single "status" string from a delete-shared-fragments reply so Gson can fill it and
 * Android can parcel it. The parcel holds only that one string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeleteSharedRecordFragmentsResponse(
        @SerializedName("status")
        val status: String
): Parcelable {
    override fun describeContents(): Int  = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
    }

    class DeleteSharedRecordFragmentsResponseCreator: Parcelable.Creator<DeleteSharedRecordFragmentsResponse> {
        /**
         * The status is read back with !!, so a null written value makes this throw.
         */
        override fun createFromParcel(parcel: Parcel): DeleteSharedRecordFragmentsResponse = DeleteSharedRecordFragmentsResponse(
                parcel.readString()!!
        )

        override fun newArray(size: Int): Array<DeleteSharedRecordFragmentsResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DeleteSharedRecordFragmentsResponse> = DeleteSharedRecordFragmentsResponseCreator()
    }
}
