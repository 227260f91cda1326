/*
 * Holds a word with its type string and parcels the two as strings, word first, with CREATOR
 * reading them back in the same order. WordInfos writes and reads entries of this type inline.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class WordInfo(val word: String, val type: String): Parcelable{
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<WordInfo> = object : Parcelable.Creator<WordInfo> {

            override fun createFromParcel(source: Parcel): WordInfo {
                return WordInfo(
                        source.readString()!!,
                        source.readString()!!
                )
            }

            override fun newArray(size: Int): Array<WordInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(word)
        dest.writeString(type)
    }
}
