package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CreateOrderRequest(@SerializedName("product_id") private val product_id: String,
                         @SerializedName("pay_channel") private val pay_channel: String,
                         @SerializedName("source") private val source: String) : BaseUserRequest() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateOrderRequest) return false
        if (product_id != other.product_id) return false
        if (pay_channel != other.pay_channel) return false
        if (source != other.source) return false
        return true
    }

    /**
     * Uses the same fields as equals, so equal requests hash equally. Each step is 31 * running
     * result + next field hash.
     */
    override fun hashCode(): Int {
        var result = product_id.hashCode()
        result = 31 * result + pay_channel.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "CreateOrderRequest(product_id=$product_id, pay_channel=$pay_channel, source=$source)"
    }

    /**
     * Writes only these three strings. CREATOR reads them back in this exact order, so the two
     * must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(product_id)
        dest.writeString(pay_channel)
        dest.writeString(source)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CreateOrderRequest> = object : Parcelable.Creator<CreateOrderRequest> {
            override fun createFromParcel(source: Parcel): CreateOrderRequest =
                    CreateOrderRequest(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<CreateOrderRequest?> = arrayOfNulls(size)
        }
    }
}
