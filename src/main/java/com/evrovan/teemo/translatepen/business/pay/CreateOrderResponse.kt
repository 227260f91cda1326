/*
 * Carries the server's answer to an order creation: a ResponseStatus plus the order and pay ids,
 * filled by Gson from status, order_id and pay_id. writeToParcel and CREATOR move it through a
 * Parcel with the status first, so both sides must keep that layout in step.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CreateOrderResponse(@SerializedName("status") val status: ResponseStatus,
                          @SerializedName("order_id") val orderId: String,
                          @SerializedName("pay_id") val payId: String) : Parcelable {

    /**
     * JvmName gives this function the JVM name orderId, which keeps it from clashing with the
     * property's generated getOrderId getter; Java callers can use either.
     */
    @JvmName("orderId")
    fun getOrderId() = orderId

    @JvmName("payId")
    fun getPayId() = payId

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateOrderResponse) return false
        if (status != other.status) return false
        if (orderId != other.orderId) return false
        if (payId != other.payId) return false
        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + orderId.hashCode()
        result = 31 * result + payId.hashCode()
        return result
    }

    override fun toString(): String {
        return "CreateOrderResponse(status=$status, order_id=$orderId, pay_id=$payId)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The status is written inline, not through writeParcelable, so no class name goes into
        // the Parcel and the reader must call ResponseStatus.CREATOR directly.
        status.writeToParcel(dest, 0)
        dest.writeString(orderId)
        dest.writeString(payId)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CreateOrderResponse> = object : Parcelable.Creator<CreateOrderResponse> {
            // Read order mirrors writeToParcel: a ResponseStatus first, then orderId, then
            // payId. A change to the ResponseStatus layout shifts every later read.
            override fun createFromParcel(source: Parcel): CreateOrderResponse =
                    CreateOrderResponse(ResponseStatus.CREATOR.createFromParcel(source) as ResponseStatus,
                            source.readString(), source.readString())
            override fun newArray(size: Int): Array<CreateOrderResponse?> = arrayOfNulls(size)
        }
    }
}
