/*
 * Request body for creating a memo: the sgid, the device id, an upload URL, a title, extra info, a
 * transfer flag, a wave array of ints and a language. Gson serializes it to JSON from the private
 * fields, and it is passed between components as a Parcelable. Because wave is an array, the
 * generated data class members would compare, hash and print it by reference, so equals, hashCode
 * and toString are written out to use its contents instead. Parcel writing and reading share one
 * field order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreateMemoRequest(
    @SerializedName("sgid")
    private var sgid: String,
    @SerializedName("device_id")
    private var deviceId: String,
    @SerializedName("upload_url")
    private var upload_url: String,
    @SerializedName("title")
    private var title: String,
    @SerializedName("extra_info")
    private var extra_info: String,
    @SerializedName("need_transfer")
    private var need_transfer: Boolean,
    @SerializedName("wave")
    private var wave: Array<Int>,
    @SerializedName("language")
    private var language: String
) : Parcelable {

    /**
     * The boolean comes back as true for any non-zero int. The wave array is rebuilt by reading
     * its length and then that many ints, and Array's init lambda runs in index order, so elements
     * return in the order they were written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        Array(parcel.readInt()) { parcel.readInt() },
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
        parcel.writeString(upload_url)
        parcel.writeString(title)
        parcel.writeString(extra_info)
        // Example: need_transfer true and wave [3, 5] write the ints 1, 2, 3, 5 before the
        // language string.
        parcel.writeInt(if (need_transfer) 1 else 0)
        parcel.writeInt(wave.size)
        for (number in wave) {
            parcel.writeInt(number)
        }
        parcel.writeString(language)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateMemoRequest) return false

        if (sgid != other.sgid) return false
        if (deviceId != other.deviceId) return false
        if (upload_url != other.upload_url) return false
        if (title != other.title) return false
        if (extra_info != other.extra_info) return false
        if (need_transfer != other.need_transfer) return false
        // contentEquals compares the wave elements one by one, so two requests with equal fields
        // but different array instances are still equal.
        if (!wave.contentEquals(other.wave)) return false
        if (language != other.language) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sgid.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + upload_url.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + extra_info.hashCode()
        result = 31 * result + (if (need_transfer) 1 else 0)
        // contentHashCode keeps the hash consistent with the content-based equals. Each step
        // multiplies the running result by 31 before adding the next field's hash.
        result = 31 * result + wave.contentHashCode()
        result = 31 * result + language.hashCode()
        return result
    }

    override fun toString(): String {
        return "CreateMemoRequest(sgid=$sgid, deviceId=$deviceId, upload_url=$upload_url, title=$title, extra_info=$extra_info, need_transfer=$need_transfer, wave=${wave.contentToString()}, language=$language)"
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<CreateMemoRequest> {
        override fun createFromParcel(parcel: Parcel): CreateMemoRequest {
            return CreateMemoRequest(parcel)
        }

        override fun newArray(size: Int): Array<CreateMemoRequest?> {
            return arrayOfNulls(size)
        }
    }
}
