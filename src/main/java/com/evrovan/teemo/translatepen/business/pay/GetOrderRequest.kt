/*
 * A request body that carries only the order id, sent by Gson as "order_id" and parcelable through
 * BaseUserRequest.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetOrderRequest(@SerializedName(value = "order_id") val orderId: String): BaseUserRequest() {

    /**
     * Only orderId is written, and createFromParcel reads it back as the single string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
    }

    companion object CREATOR : Parcelable.Creator<GetOrderRequest> {
        /**
         * Rebuilds the request from the one string that writeToParcel stored.
         */
        override fun createFromParcel(parcel: Parcel): GetOrderRequest {
            return GetOrderRequest(
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<GetOrderRequest?> {
            return arrayOfNulls(size)
        }
    }
}
