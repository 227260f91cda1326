/*
 * Holds the response to an order query: a ResponseStatus, the order id and the order status
 * string, each mapped from its JSON key. The parcel layout is the nested status, then orderId,
 * then orderStatus.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetOrderResponse(@SerializedName(value = "status") val status: ResponseStatus,
                            @SerializedName(value = "order_id") val orderId: String,
                            @SerializedName(value = "order_status") val orderStatus: String): Parcelable {

    /**
     * The status goes first, and createFromParcel must read it before the two strings; otherwise
     * those strings would be read from the wrong place in the parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeString(orderId)
        parcel.writeString(orderStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetOrderResponse> {
        override fun createFromParcel(parcel: Parcel): GetOrderResponse {
            // Consumes the fields in write order: the status through its own creator, then
            // orderId, then orderStatus.
            return GetOrderResponse(
                    ResponseStatus.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<GetOrderResponse?> {
            return arrayOfNulls(size)
        }
    }
}
