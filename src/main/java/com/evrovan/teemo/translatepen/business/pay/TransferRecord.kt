/*
 * Transfer record read from JSON keys record_id, language and field, and passed between Android
 * components as a Parcelable made of three strings.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TransferRecord(
        @SerializedName("record_id")
        val recordId: String,
        @SerializedName("language")
        val language: String,
        @SerializedName("field")
        val field: String
) : Parcelable {

    /**
     * Write order is recordId, language, field. createFromParcel must read the same three strings
     * in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recordId)
        parcel.writeString(language)
        parcel.writeString(field)
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object :Parcelable.Creator<TransferRecord>{
            // Reads the three strings in constructor order, matching writeToParcel, so record_id
            // comes first.
            override fun createFromParcel(parcel: Parcel): TransferRecord {
                return TransferRecord(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            // Returns an array of the requested size with every slot null, as the
            // Parcelable.Creator contract expects.
            override fun newArray(size: Int): Array<TransferRecord?> {
                return arrayOfNulls(size)
            }

        }
    }
}
