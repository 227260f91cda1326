/*
 * Reply to a transfer-status query: a Status plus a list of TransferStatus items, keyed as status
 * and trans_status in JSON. The parcel holds the Status fields, an int count, then each item
 * written by its own writeToParcel. The creator reads them back in the same order through each
 * type's CREATOR.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetTrasnferStatusResponse(@SerializedName("status")val status: Status,@SerializedName("trans_status") val trans_status:ArrayList<TransferStatus>):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status?.writeToParcel(parcel,0)
        // The count comes first so the creator knows how many TransferStatus entries follow in the
        // stream.
        parcel.writeInt(trans_status.size)
        trans_status.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    class GetTrasnferStatusResponseCreator : Parcelable.Creator<GetTrasnferStatusResponse> {
        override fun createFromParcel(parcel: Parcel):GetTrasnferStatusResponse {
            // Status must be read before the count, because it was written first.
            val status = Status.CREATOR.createFromParcel(parcel)
            val size = parcel.readInt()
            val list = ArrayList<TransferStatus>(size)
            (0..size-1).forEach {
                // Each call consumes exactly one item's fields, so the items are rebuilt one after
                // another in their original order.
                list.add(TransferStatus.CREATOR.createFromParcel(parcel))
            }
            return GetTrasnferStatusResponse(status,list)
        }


        override fun newArray(size: Int) = arrayOfNulls<GetTrasnferStatusResponse>(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetTrasnferStatusResponse> = GetTrasnferStatusResponseCreator()
    }
}
