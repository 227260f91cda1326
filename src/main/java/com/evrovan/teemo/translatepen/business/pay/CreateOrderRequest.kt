/*
 * Holds the product and pay-channel choice sent to create an order, with Gson mapping each
 * property to its snake_case JSON key. writeToParcel and CREATOR copy the three strings into a
 * Parcel and back in a fixed order, and equality, hashing and toString all cover the same three
 * fields.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CreateOrderRequest(@SerializedName("product_id") val productId: String,
                         @SerializedName("pay_channel") val payChannel: String,
                         @SerializedName("source") private val source: String) : BaseUserRequest() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateOrderRequest) return false
        if (productId != other.productId) return false
        if (payChannel != other.payChannel) return false
        if (source != other.source) return false
        return true
    }

    /**
     * Folds the three string hashes with multiplier 31, wrapping on Int overflow; for example,
     * hashes 1, 2 and 3 give 31*1+2 = 33, then 31*33+3 = 1026.
     */
    override fun hashCode(): Int {
        var result = productId.hashCode()
        result = 31 * result + payChannel.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "CreateOrderRequest(product_id=$productId, pay_channel=$payChannel, source=$source)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(productId)
        dest.writeString(payChannel)
        dest.writeString(source)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CreateOrderRequest> = object : Parcelable.Creator<CreateOrderRequest> {
            // Reads productId, payChannel and source in the order writeToParcel wrote them;
            // reordering either side would silently swap values between fields.
            override fun createFromParcel(source: Parcel): CreateOrderRequest =
                    CreateOrderRequest(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<CreateOrderRequest?> = arrayOfNulls(size)
        }
    }
}
