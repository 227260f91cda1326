/*
 * Response pairing a Status with a storage_left long, mapped to JSON by Gson and kept by @Keep.
 * Parceling writes the Status through its own writeToParcel and then the long. The creator reads
 * the Status via Status.CREATOR before calling readLong, and that order is required because the
 * long sits after the Status data.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChangeRecordToVipStorageResponse(@SerializedName("status")
                                            val status:Status,
                                            @SerializedName("storage_left")
                                            val storage_left:Long
                                            ):Parcelable {

    class RecordToVipStorageResponseCreator :Parcelable.Creator<ChangeRecordToVipStorageResponse> {
        override fun createFromParcel(parcel: Parcel): ChangeRecordToVipStorageResponse {
            parcel.run {
                // Kotlin evaluates constructor arguments left to right, so the Status is read
                // before the long.
                return ChangeRecordToVipStorageResponse(
                        Status.CREATOR.createFromParcel(parcel),
                        readLong()
                )
            }
        }

        override fun newArray(size: Int): Array<ChangeRecordToVipStorageResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR:Parcelable.Creator<ChangeRecordToVipStorageResponse> = RecordToVipStorageResponseCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            status.writeToParcel(parcel, 0)
            writeLong(storage_left)
        }
    }
}
