/*
 * Parcelable wrapper for one alternative word string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/** One other reading the recogniser offered for a word of a MultiResultWord. */
@Keep
data class AlternativeWord(val word: String) : Parcelable {
    /**
     * The parcel holds only the string, read back by createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(word)
    /**
     * No file descriptors inside.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AlternativeWord> {
        /**
         * !! throws if the parcel holds a null string here.
         */
        override fun createFromParcel(parcel: Parcel) = AlternativeWord(parcel.readString()!!)
        override fun newArray(size: Int): Array<AlternativeWord?> = arrayOfNulls(size)
    }
}
