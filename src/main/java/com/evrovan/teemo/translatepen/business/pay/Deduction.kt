/*
 * Holds one deduction entry as three strings for type, time and note, mapped by Gson from
 * deduction_type, deduction_time and deduction_note. Nothing here parses the time; it stays the
 * text as received. The Parcel layout is the three strings in that order, and equality and hashing
 * cover all of them.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Deduction(@SerializedName("deduction_type") val deductionType: String,
            @SerializedName("deduction_time") val deductionTime: String,
            @SerializedName("deduction_note") val deductionNote: String) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Deduction) return false

        if (deductionType != other.deductionType) return false
        if (deductionTime != other.deductionTime) return false
        if (deductionNote != other.deductionNote) return false

        return true
    }

    /**
     * Uses the same 31-based fold as the other models: deductionType's hash, then times 31 plus
     * deductionTime's, then times 31 plus deductionNote's.
     */
    override fun hashCode(): Int {
        var result = deductionType.hashCode()
        result = 31 * result + deductionTime.hashCode()
        result = 31 * result + deductionNote.hashCode()
        return result
    }

    override fun toString(): String {
        return "Deduction(deduction_type=$deductionType, deduction_time=$deductionTime, deduction_note=$deductionNote)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deductionType)
        dest.writeString(deductionTime)
        dest.writeString(deductionNote)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Deduction> = object : Parcelable.Creator<Deduction> {
            // Reads type, time and note in writeToParcel's order; swapping the writes would
            // silently swap these fields.
            override fun createFromParcel(source: Parcel): Deduction =
                    Deduction(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<Deduction?> = arrayOfNulls(size)
        }
    }
}
