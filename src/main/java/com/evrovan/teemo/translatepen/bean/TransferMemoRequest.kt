/*
 * Bundles an sgid, a device id and a memo id, which Gson writes under the snake_case keys and
 * which pass between components as a Parcelable. It is a plain class with hand-written equals,
 * hashCode and toString over the same three fields, so any new field must be added to all three
 * and to both parcel methods.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TransferMemoRequest(@SerializedName("sgid") private var sgid: String, @SerializedName("device_id") private var deviceId: String, @SerializedName("memo_id") private var memo_id: String): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
       if (this === other) return true
        if (other is TransferMemoRequest) {
            if (sgid == other.sgid && deviceId == other.deviceId && memo_id == other.memo_id ) {
                return true
            }
        }
        return  false
    }

    /**
     * Folds the three hashes as 31*(31*h(sgid)+h(deviceId))+h(memo_id), which matches equals so
     * that equal requests hash alike.
     */
    override fun hashCode(): Int {
        var result = sgid.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + memo_id.hashCode()

        return result
    }

    override fun toString(): String {
        return "TransferMemoRequest(sgid=$sgid, deviceId=$deviceId, memo_id=$memo_id)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(sgid)
            writeString(deviceId)
            writeString(memo_id)

        }
    }

    companion object CREATOR: Parcelable.Creator<TransferMemoRequest> {
        /**
         * The arguments follow the write order sgid, deviceId, memo_id, and a null slot makes !!
         * throw.
         */
        override fun createFromParcel(source: Parcel): TransferMemoRequest {
            return TransferMemoRequest(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TransferMemoRequest?> {
            return arrayOfNulls(size)
        }
    }
}
