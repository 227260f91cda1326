/*
 * Parcelable snapshot of a record inside an order, kept as six strings in a fixed order.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One record as a transcription order holds it: its cloud id, title, language, field, duration ("12.5s") and transfer state. */
data class RecordSnap(@SerializedName("record_id") val recordId: String,
                      @SerializedName("title") val title: String,
                      @SerializedName("language") val language: String,
                      @SerializedName("field") val field: String,
                      @SerializedName("duration") val duration: String,
                      @SerializedName("transfer_state") val transferState: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order recordId, title, language, field, duration, transferState matches s[0] to s[5]
        // in createFromParcel, so both must change together.
        listOf(recordId, title, language, field, duration, transferState).forEach { parcel.writeString(it) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RecordSnap> {
        override fun createFromParcel(parcel: Parcel): RecordSnap {
            // Reads the six strings one after another; a null one becomes "", so a null title
            // gives RecordSnap(id, "", ...).
            val s = List(6) { parcel.readString() ?: "" }
            return RecordSnap(s[0], s[1], s[2], s[3], s[4], s[5])
        }
        override fun newArray(size: Int) = arrayOfNulls<RecordSnap>(size)
    }
}
