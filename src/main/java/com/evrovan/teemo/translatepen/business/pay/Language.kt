/*
 * Describes one language entry as served in JSON: a code, full and abbreviated names, laughter and
 * applause description strings, optional English and Traditional Chinese (zh-rTW) name variants,
 * and two string lists named fields and flags. Gson fills it by the SerializedName keys. The
 * Parcel constructor and writeToParcel mirror each other field for field, which lets a Language be
 * nested inside LanguageConfig's parcel.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Language(
    @SerializedName("code")
    val code: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("short_name")
    val shortName: String,
    @SerializedName("s_short_name")
    val shortShortName: String,
    @SerializedName("laughter_desc")
    val laughterDesc: String,
    @SerializedName("applause_desc")
    val applauseDesc: String,
    @SerializedName("name_en")
    val nameEn: String? = null,
    @SerializedName("short_name_en")
    val shortNameEn: String? = null,
    @SerializedName("s_short_name_en")
    val shortShortNameEn: String? = null,
    @SerializedName("name_zh-rTW")
    val nameZhRTW: String? = null,
    @SerializedName("short_name_zh-rTW")
    val shortNameZhRTW: String? = null,
    @SerializedName("s_short_name_zh-rTW")
    val shortShortNameZhRTW: String? = null,
    @SerializedName("fields")
    val fields: List<String>,
    @SerializedName("flags")
    val flags: List<String>
) : Parcelable {
    /** Lost: the language config in the tree carries no handler type, so every language reads 0. */
    val handlerType: Int get() = 0

    /**
     * Twelve readString calls, then two createStringArrayList calls, matching writeToParcel one
     * for one. The six optional localized names come back null when null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(shortName)
        parcel.writeString(shortShortName)
        parcel.writeString(laughterDesc)
        parcel.writeString(applauseDesc)
        // writeString accepts null for the optional variants from here on, and the constructor's
        // readString returns that null.
        parcel.writeString(nameEn)
        parcel.writeString(shortNameEn)
        parcel.writeString(shortShortNameEn)
        parcel.writeString(nameZhRTW)
        parcel.writeString(shortNameZhRTW)
        parcel.writeString(shortShortNameZhRTW)
        // The list is written as a count plus each string, and createStringArrayList rebuilds it
        // as an ArrayList in the same order.
        parcel.writeStringList(fields)
        // The this qualifier is required because, inside this method, the Int parameter named
        // flags shadows the flags list property.
        parcel.writeStringList(this.flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Language> {
        override fun createFromParcel(parcel: Parcel): Language {
            return Language(parcel)
        }

        override fun newArray(size: Int): Array<Language?> {
            return arrayOfNulls(size)
        }
    }
}
