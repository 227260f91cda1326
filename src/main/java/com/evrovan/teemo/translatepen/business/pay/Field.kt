package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The zh-rTW JSON keys contain a hyphen, which a Kotlin name cannot hold, so SerializedName maps
 * them onto underscore properties.
 */
data class Field(@SerializedName(value = "code") val code: String,
                 @SerializedName(value = "name") val name: String,
                 @SerializedName(value = "short_name") val short_name: String,
                 @SerializedName(value = "name_en") val name_en: String? = null,
                 @SerializedName(value = "short_name_en") val short_name_en: String? = null,
                 @SerializedName(value = "name_zh-rTW") val name_zh_rTW: String? = null,
                 @SerializedName(value = "short_name_zh-rTW") val short_name_zh_rTW: String? = null): Parcelable {

    /**
     * Strings are written in constructor order and createFromParcel reads them back by position,
     * so adding or reordering a field means changing both lists together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(short_name)
        parcel.writeString(name_en)
        parcel.writeString(short_name_en)
        parcel.writeString(name_zh_rTW)
        parcel.writeString(short_name_zh_rTW)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Field> {
        override fun createFromParcel(parcel: Parcel): Field {
            return Field(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<Field?> {
            return arrayOfNulls(size)
        }
    }
}
