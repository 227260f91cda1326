/*
 * Asks the server to delete a transfer order, sending its id under the JSON key order_id, and
 * round-trips through a Parcel as a single string.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Identifies an order by orderId alone. Equality, hashing and parcelling all use only that one
 * field.
 */
class DeleteTransOrderRequest(@SerializedName("order_id") val orderId: String): BaseUserRequest() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteTransOrderRequest) return false

        if (orderId != other.orderId) return false

        return true
    }

    override fun hashCode(): Int {
        // Equal ids give equal hashes, because the hash is the id's own String hash.
        return orderId.hashCode()
    }

    override fun toString(): String {
        return "DeleteTransOrderRequest(order_id=$orderId)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(orderId)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DeleteTransOrderRequest> = object : Parcelable.Creator<DeleteTransOrderRequest> {
            // Only one string is read, so the Parcel holds nothing else for this type.
            override fun createFromParcel(source: Parcel): DeleteTransOrderRequest = DeleteTransOrderRequest(source.readString())
            override fun newArray(size: Int): Array<DeleteTransOrderRequest?> = arrayOfNulls(size)
        }
    }
}
