/*
 * Holds one field entry that Gson fills from JSON, mapping keys such as "short_name_en" and
 * "name_zh-rTW" onto properties, and lets it pass through a Parcel. writeToParcel writes the seven
 * strings in constructor order, and CREATOR.createFromParcel reads them back in that same order,
 * so the two lists must change together.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Field(@SerializedName(value = "code") val code: String,
                 @SerializedName(value = "name") val name: String,
                 @SerializedName(value = "short_name") val shortName: String,
                 @SerializedName(value = "name_en") val nameEn: String? = null,
                 @SerializedName(value = "short_name_en") val shortNameEn: String? = null,
                 @SerializedName(value = "name_zh-rTW") val nameZhRTW: String? = null,
                 @SerializedName(value = "short_name_zh-rTW") val shortNameZhRTW: String? = null): Parcelable {

    /**
     * The write order code, name, shortName, nameEn, shortNameEn, nameZhRTW, shortNameZhRTW is the
     * whole layout; the optional translations may be null, and writeString records null so it
     * reads back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(shortName)
        parcel.writeString(nameEn)
        parcel.writeString(shortNameEn)
        parcel.writeString(nameZhRTW)
        parcel.writeString(shortNameZhRTW)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Field> {
        /**
         * Arguments are positional, so each readString fills the parameter at the same index as
         * its write in writeToParcel; swapping two writes would, for example, put nameEn into
         * shortName with no error.
         */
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
