/*
 * Wraps only the ResponseStatus returned after a delete, so its equality, hashing and Parcel form
 * all delegate to that one status object.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DeleteTransOrderResponse(@SerializedName("status") val status: ResponseStatus): Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteTransOrderResponse) return false

        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is ResponseStatus's own, with nothing else mixed in.
        return status.hashCode()
    }

    override fun toString(): String {
        return "DeleteTransOrderResponse(status=$status)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The status is written inline with flags 0, and CREATOR reads it back through
        // ResponseStatus.CREATOR as the only read for this type.
        status.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DeleteTransOrderResponse> = object : Parcelable.Creator<DeleteTransOrderResponse> {
            override fun createFromParcel(source: Parcel): DeleteTransOrderResponse =
                    DeleteTransOrderResponse(ResponseStatus.CREATOR.createFromParcel(source) as ResponseStatus)
            override fun newArray(size: Int): Array<DeleteTransOrderResponse?> = arrayOfNulls(size)
        }
    }
}
