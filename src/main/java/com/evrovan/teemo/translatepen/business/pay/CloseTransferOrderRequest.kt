package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CloseTransferOrderRequest(@SerializedName("order_id") val orderId: String) : BaseUserRequest() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloseTransferOrderRequest> = ParcelCreator()
    }

    /**
     * Writes only orderId; createFromParcel reads back exactly that one string, so any new field
     * must be added to both.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(orderId)
    }

    class ParcelCreator : Parcelable.Creator<CloseTransferOrderRequest> {
        override fun createFromParcel(parcel: Parcel): CloseTransferOrderRequest {
            return CloseTransferOrderRequest(parcel.readString())
        }

        override fun newArray(i: Int): Array<CloseTransferOrderRequest?> {
            return arrayOfNulls(i)
        }
    }
}
