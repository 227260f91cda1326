/*
 * Request with sgid, device id and a list of record ids, serialized by Gson under the given keys
 * and kept from shrinking by @Keep. writeToParcel lays out the two strings, then the list size as
 * an int, then each id. The creator reads the same sequence and uses the size to know how many id
 * strings follow.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class ChangeRecordToVipStorageRequest(
                                           @SerializedName("sgid")
                                           val sgid: String,
                                           @SerializedName("device_id")
                                           val device_id: String,
                                           @SerializedName("record_ids")
                                           val recordIds: ArrayList<String>
                                           ):Parcelable {
    class RecordToVipStorageRequestCreator:Parcelable.Creator<ChangeRecordToVipStorageRequest> {
        override fun createFromParcel(parcel: Parcel): ChangeRecordToVipStorageRequest {
            parcel.run {
                val sgid = readString()
                val device_id = readString()
                // The count written first bounds the loop; for example, 2 reads two more strings,
                // and 0 yields an empty list.
                val listSize = readInt()
                val list = ArrayList<String>(listSize)
                var index = 0
                while (listSize != index) {
                    // A null element makes !! throw instead of storing null.
                    list.add(readString()!!)
                    ++index
                }
                // sgid and device_id are checked for null only here, after the whole list has been
                // read.
                return ChangeRecordToVipStorageRequest(
                        sgid!!,
                        device_id!!,
                        list
                        )
            }
        }

        override fun newArray(size: Int): Array<ChangeRecordToVipStorageRequest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR:Parcelable.Creator<ChangeRecordToVipStorageRequest> = RecordToVipStorageRequestCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(sgid)
            writeString(device_id)
            writeInt(recordIds.size)
            recordIds.forEach {
                writeString(it)
            }
        }
    }
}
