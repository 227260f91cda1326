/*
 * Holds a create-record request and makes it Parcelable, with Gson mapping each property to its
 * snake_case JSON key. The parcel constructor reads back exactly what writeToParcel writes: six
 * strings, then the nested NewExtraInfo, then the denoise flag. Any change to the field order on
 * one side must be made on the other.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateRecordRequest(
        @SerializedName("sgid")
        val sgid: String,
        @SerializedName("device_id")
        val device_id: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("object_key")
        val object_key: String,
        @SerializedName("storage_type")
        val storage_type: String,
        @SerializedName("audio_encoding")
        val audio_encoding: String,
        @SerializedName("new_extra_info")
        val new_extra_info: NewExtraInfo,
        @SerializedName("need_denoise")
        val need_denoise: Boolean
) : Parcelable {
    /**
     * Each readString result is forced non-null with !!, so a parcel holding a null string throws
     * here instead of producing a null property.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            NewExtraInfo.CREATOR.createFromParcel(parcel),
            parcel.readInt() != 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(title)
        parcel.writeString(object_key)
        parcel.writeString(storage_type)
        parcel.writeString(audio_encoding)
        // No presence marker is written because new_extra_info is non-null, and its fields are
        // written inline with flags 0 whatever flags this call received.
        new_extra_info.writeToParcel(parcel, 0)
        // Parcel has no boolean slot here, so true is stored as 1 and false as 0, and the
        // constructor treats any nonzero value as true.
        parcel.writeInt(if (need_denoise) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreateRecordRequest> {
        override fun createFromParcel(parcel: Parcel): CreateRecordRequest {
            return CreateRecordRequest(parcel)
        }

        override fun newArray(size: Int): Array<CreateRecordRequest?> {
            return arrayOfNulls(size)
        }
    }

}
