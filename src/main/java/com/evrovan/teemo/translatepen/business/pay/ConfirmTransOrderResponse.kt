/*
 * Pairs a ResponseStatus with a TransOrder, both filled by Gson from the status and trans_order
 * keys, and passes them through a Parcel by delegating to each type's own writeToParcel and
 * CREATOR. Its parcel layout is therefore the status data followed by the order data.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ConfirmTransOrderResponse(
        @SerializedName("status") val status: ResponseStatus,
        @SerializedName("trans_order") val transOrder: TransOrder) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmTransOrderResponse> = ParcelCreator()
    }

    /**
     * status is written before transOrder, each by its own writeToParcel; createFromParcel reads
     * them with the matching creators in that order.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        status.writeToParcel(parcel, 0)
        transOrder.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<ConfirmTransOrderResponse> {
        override fun createFromParcel(parcel: Parcel): ConfirmTransOrderResponse {
            // Kotlin evaluates arguments left to right, which is what keeps the status read ahead
            // of the order.
            return ConfirmTransOrderResponse(ResponseStatus.CREATOR.createFromParcel(parcel), TransOrder.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(i: Int): Array<ConfirmTransOrderResponse?> {
            return arrayOfNulls(i)
        }
    }

}
