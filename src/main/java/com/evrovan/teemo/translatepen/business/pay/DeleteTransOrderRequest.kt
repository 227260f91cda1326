package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Identifies an order by order_id alone. Equality, hashing and parcelling all use only that one
 * field.
 */
class DeleteTransOrderRequest(@SerializedName("order_id") private val order_id: String): BaseUserRequest() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteTransOrderRequest) return false

        if (order_id != other.order_id) return false

        return true
    }

    override fun hashCode(): Int {
        return order_id.hashCode()
    }

    override fun toString(): String {
        return "DeleteTransOrderRequest(order_id=$order_id)"
    }

    /**
     * The single string written here is the only thing CREATOR reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(order_id)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DeleteTransOrderRequest> = object : Parcelable.Creator<DeleteTransOrderRequest> {
            override fun createFromParcel(source: Parcel): DeleteTransOrderRequest = DeleteTransOrderRequest(source.readString())
            override fun newArray(size: Int): Array<DeleteTransOrderRequest?> = arrayOfNulls(size)
        }
    }
}
