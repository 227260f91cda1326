/*
 * Bundles a version string with lists of Language and Field entries and parcels them by hand. Each
 * list is written as its size followed by its elements, and the version comes last. The creator
 * reads in that same order, using each count to know how many elements to consume before the next
 * section begins.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class LanguageConfig(
    @SerializedName("languages")
    val languages: List<Language>,
    @SerializedName("fields")
    val fields: List<Field>,
    @SerializedName("version")
    val version: String
) : Parcelable {

    /**
     * Joins the version with the first language's name and the first field's name, using empty
     * text for an empty list, so version "3" with language "English" and no fields gives
     * "3English".
     */
    override fun toString(): String {
        return version + (languages.firstOrNull()?.name ?: "") + (fields.firstOrNull()?.name ?: "")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // An empty list writes just 0, so the reader's loop runs zero times.
        parcel.writeInt(languages.size)
        for (item in languages) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(fields.size)
        for (item in fields) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LanguageConfig> {
        override fun createFromParcel(parcel: Parcel): LanguageConfig {

            val languageSize = parcel.readInt()
            var languageList = ArrayList<Language>(languageSize)
            for (i in 0 until languageSize) {
                languageList.add(Language.createFromParcel(parcel))
            }

            val fieldSize = parcel.readInt()
            var fieldsList = ArrayList<Field>(fieldSize)
            for (i in 0 until fieldSize) {
                fieldsList.add(Field.createFromParcel(parcel))
            }

            // The version is read last because writeToParcel writes it after both lists.
            return LanguageConfig(languageList, fieldsList, parcel.readString())
        }

        override fun newArray(size: Int): Array<LanguageConfig?> {
            return arrayOfNulls(size)
        }
    }
}
