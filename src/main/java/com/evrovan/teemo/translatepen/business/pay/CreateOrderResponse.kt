package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson response for order creation. The ids are private and exposed through getOrderId and
 * getPayId.
 */
class CreateOrderResponse(@SerializedName("status") val status: ResponseStatus,
                          @SerializedName("order_id") private val order_id: String,
                          @SerializedName("pay_id") private val pay_id: String) : Parcelable {

    fun getOrderId() = order_id

    fun getPayId() = pay_id

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateOrderResponse) return false
        if (status != other.status) return false
        if (order_id != other.order_id) return false
        if (pay_id != other.pay_id) return false
        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + order_id.hashCode()
        result = 31 * result + pay_id.hashCode()
        return result
    }

    override fun toString(): String {
        return "CreateOrderResponse(status=$status, order_id=$order_id, pay_id=$pay_id)"
    }

    override fun describeContents() = 0

    /**
     * Status goes first, in the layout of its own writeToParcel. The two ids follow as strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        dest.writeString(order_id)
        dest.writeString(pay_id)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CreateOrderResponse> = object : Parcelable.Creator<CreateOrderResponse> {
            // Read order mirrors writeToParcel: a ResponseStatus first, then order_id, then
            // pay_id. A change to the ResponseStatus layout shifts every later read.
            override fun createFromParcel(source: Parcel): CreateOrderResponse =
                    CreateOrderResponse(ResponseStatus.CREATOR.createFromParcel(source) as ResponseStatus,
                            source.readString(), source.readString())
            override fun newArray(size: Int): Array<CreateOrderResponse?> = arrayOfNulls(size)
        }
    }
}
