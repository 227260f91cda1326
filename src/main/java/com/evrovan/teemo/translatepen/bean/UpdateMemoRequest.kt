/*
 * Carries the identifiers of a memo plus a map of field updates, sent as JSON under Gson's
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must use the same order: three strings, then an entry count, then
 * alternating key and value strings.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 *@param update_fields 需要修改的字段放到update_fields中，每个字段以key, value形式存放
 *
 * 所有参数必带
 *
 */

@Keep
data class UpdateMemoRequest(@SerializedName("sgid") val sgid: String,
                                          @SerializedName("device_id") val device_id: String,
                                          @SerializedName("memo_id") val memo_id: String,
                                          @SerializedName("update_fields") val update_fields: MutableMap<String, String>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(sgid)
            writeString(device_id)
            writeString(memo_id)
            // The count goes ahead of the entries so the reader knows how many key/value pairs to
            // take; an empty map writes 0 and reads back as an empty map.
            writeInt(update_fields.size)
            update_fields.forEach {
                writeString(it.key)
                writeString(it.value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateMemoRequest> {
            override fun createFromParcel(source: Parcel): UpdateMemoRequest {
                return UpdateMemoRequest(source.readString()!!, source.readString()!!, source.readString()!!,
                        mutableMapOf<String, String>().apply {
                            repeat(source.readInt()) {
                                val key = source.readString()
                                val value = source.readString()
                                // The !! throws a NullPointerException if a null string was read,
                                // so every key and value in the parcel must be non-null.
                                put(key!!, value!!)
                            }
                        })
            }

            override fun newArray(size: Int): Array<UpdateMemoRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

}
