/*
 * Wraps a list of WordInfo and parcels it as a length prefix followed by each entry written
 * inline. createFromParcel reads the count and then calls WordInfo.CREATOR that many times, so the
 * rebuilt list keeps the original order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class WordInfos(val words: ArrayList<WordInfo>): Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<WordInfos> = object : Parcelable.Creator<WordInfos> {

            override fun createFromParcel(source: Parcel): WordInfos {
                return WordInfos(
                        arrayListOf<WordInfo>().apply {
                            val wordSize = source.readInt()
                            // Runs wordSize times, e.g. 3 gives 3, 2, 1, and a count of 0 runs no
                            // iteration and yields an empty list.
                            for (i in wordSize downTo 1) {
                                this.add(WordInfo.CREATOR.createFromParcel(source))
                            }
                        }
                )
            }

            override fun newArray(size: Int): Array<WordInfos?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(words.size)
        words.forEach {
            // WordInfo.writeToParcel ignores its flags, so passing 0 changes nothing.
            it.writeToParcel(dest, 0)
        }
    }
}
