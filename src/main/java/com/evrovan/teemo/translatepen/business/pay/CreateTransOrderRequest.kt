/*
 * Sends a list of TransferRecord items to create a transfer order, serialised by Gson under
 * records. In a Parcel the list becomes a size count followed by each record written inline, and
 * CREATOR rebuilds it in that same order.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class CreateTransOrderRequest(@SerializedName("records") private val records: List<TransferRecord>): BaseUserRequest() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateTransOrderRequest) return false

        // List equality is element by element and order-sensitive, so the same records in a
        // different order are not equal.
        if (records != other.records) return false

        return true
    }

    override fun hashCode(): Int {
        return records.hashCode()
    }

    override fun toString(): String {
        return "CreateTransOrderRequest(records=$records)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count comes first: two records give the int 2 followed by two record blocks, and an
        // empty list writes only 0.
        dest.writeInt(records.size)
        for (record in records) {
            record.writeToParcel(dest, 0)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CreateTransOrderRequest> = object : Parcelable.Creator<CreateTransOrderRequest> {
            override fun createFromParcel(source: Parcel): CreateTransOrderRequest {
                val size = source.readInt()
                val records = ArrayList<TransferRecord>(size)
                for (i in 0 until size)  {
                    records.add(TransferRecord.CREATOR.createFromParcel(source) as TransferRecord)
                }
                return CreateTransOrderRequest(records)
            }

            override fun newArray(size: Int): Array<CreateTransOrderRequest?> = arrayOfNulls(size)
        }
    }
}
