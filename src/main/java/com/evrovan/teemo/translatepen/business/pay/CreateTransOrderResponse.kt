/*
 * Wraps the result of creating a transfer order: a ResponseStatus and a TransOrder that may be
 * absent. The Parcel layout is the status, then an int presence flag, then the order only when the
 * flag is 1; CREATOR reads the same sequence and yields null for the order when the flag is 0.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * transOrder is nullable, so hashing maps a missing order to 0 and equality treats two missing
 * orders as equal.
 */
class CreateTransOrderResponse(@SerializedName("status") val status: ResponseStatus, @SerializedName("trans_order") val transOrder: TransOrder?) : Parcelable {

    /**
     * JvmName exposes this as transOrder() on the JVM, so it does not clash with the property's
     * generated getTransOrder getter.
     */
    @JvmName("transOrder")
    fun getTransOrder() = transOrder

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateTransOrderResponse) return false

        if (status != other.status) return false
        if (transOrder != other.transOrder) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (transOrder?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CreateTransOrderResponse(status=$status, trans_order=$transOrder)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        // presence flag, then the order itself
        if (transOrder != null) {
            dest.writeInt(1)
            // transOrder is a val, so the null check above lets it be used as non-null here.
            transOrder.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateTransOrderResponse> = object : Parcelable.Creator<CreateTransOrderResponse> {
            // Kotlin evaluates the arguments left to right, so the status is read before the
            // presence flag, matching the write order.
            override fun createFromParcel(source: Parcel): CreateTransOrderResponse = CreateTransOrderResponse(
                    ResponseStatus.CREATOR.createFromParcel(source) as ResponseStatus,
                    if (source.readInt() != 0) TransOrder.CREATOR.createFromParcel(source) as TransOrder else null
            )
            override fun newArray(size: Int): Array<CreateTransOrderResponse?> = arrayOfNulls(size)
        }
    }
}
