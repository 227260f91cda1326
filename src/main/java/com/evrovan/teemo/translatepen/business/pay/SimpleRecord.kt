/*
 * Parcelable description of one recording. The secondary constructor resolves a language code
 * through LanguageManager, and writeToParcel and ParcelCreator keep a fixed field order.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable

open class SimpleRecord(val localId: Long,
                   var cloudId: String,
                   val title: String,
                   var durationInMS: Long,
                   var isProcessed: Boolean,
                   var language: Language,
                   var field: Field): Parcelable {
    /**
     * An unknown code (getLanguage returning null) falls back to the default language; the field
     * is always the default field, whatever the code.
     */
    constructor(localId: Long,
                cloudId: String,
                title: String,
                durationInMS: Long,
                processed: Boolean,
                languageCode: String): this(localId, cloudId, title, durationInMS, processed,
            LanguageManager.getLanguage(languageCode) ?: LanguageManager.defaultLanguage,
            LanguageManager.defaultField)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(localId)
        parcel.writeString(cloudId)
        parcel.writeString(title)
        parcel.writeLong(durationInMS)
        // The flag is stored as an int, 1 or 0, and read back with any non-zero value meaning
        // true.
        parcel.writeInt(if (isProcessed) 1 else 0)
        // Language and field are written inline through their own writeToParcel, with no type
        // marker, so createFromParcel must read them right after the flag, in this order, through
        // their CREATORs.
        language.writeToParcel(parcel, 0)
        field.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField final val CREATOR: Parcelable.Creator<SimpleRecord> = ParcelCreator()

    }

    class ParcelCreator: Parcelable.Creator<SimpleRecord> {
        override fun createFromParcel(source: Parcel): SimpleRecord {
            return SimpleRecord(source.readLong(), source.readString(), source.readString(),
                    source.readLong(),
                    source.readInt() != 0,
                    Language.CREATOR.createFromParcel(source),
                    Field.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int) = arrayOfNulls<SimpleRecord?>(size)
    }

}
