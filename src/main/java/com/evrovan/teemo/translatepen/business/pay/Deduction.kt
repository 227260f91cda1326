package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Gson model with three string fields. Two deductions are equal only when type, time and note all
 * match.
 */
class Deduction(@SerializedName("deduction_type") private val deduction_type: String,
            @SerializedName("deduction_time") private val deduction_time: String,
            @SerializedName("deduction_note") private val deduction_note: String) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Deduction) return false

        if (deduction_type != other.deduction_type) return false
        if (deduction_time != other.deduction_time) return false
        if (deduction_note != other.deduction_note) return false

        return true
    }

    /**
     * Same fields as equals, so equal deductions hash equally. The 31-multiplier keeps field order
     * significant.
     */
    override fun hashCode(): Int {
        var result = deduction_type.hashCode()
        result = 31 * result + deduction_time.hashCode()
        result = 31 * result + deduction_note.hashCode()
        return result
    }

    override fun toString(): String {
        return "Deduction(deduction_type=$deduction_type, deduction_time=$deduction_time, deduction_note=$deduction_note)"
    }

    override fun describeContents() = 0

    /**
     * Three strings, read back by CREATOR in this same order: type, time, note.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deduction_type)
        dest.writeString(deduction_time)
        dest.writeString(deduction_note)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Deduction> = object : Parcelable.Creator<Deduction> {
            override fun createFromParcel(source: Parcel): Deduction =
                    Deduction(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<Deduction?> = arrayOfNulls(size)
        }
    }
}
