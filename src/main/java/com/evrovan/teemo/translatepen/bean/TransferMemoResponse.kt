/*
 * Wraps a single Status and makes it Parcelable, with equality, hash and text form all delegating
 * to that Status.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TransferMemoResponse(@SerializedName("status") private var status: Status): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if  (other is TransferMemoResponse){
            // Relies on the data-class equals of Status, which compares all four strings.
            if (status == other.status){
                return true
            }
        }

        return false

    }

    override fun hashCode(): Int {
        val result = status.hashCode()
        return  result
    }

    override fun toString(): String {
        return "TransferMemoResponse(status=$status)"
    }

    /**
     * Writes the four strings of Status inline rather than as a nested Parcelable, so no class
     * name comes before them and createFromParcel must read them with Status.CREATOR directly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            status.writeToParcel(dest, 0)
        }
    }

    companion object CREATOR: Parcelable.Creator<TransferMemoResponse> {
        override fun createFromParcel(source: Parcel): TransferMemoResponse {
            return TransferMemoResponse(
                    Status.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<TransferMemoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
