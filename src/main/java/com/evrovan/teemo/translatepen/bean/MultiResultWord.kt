/*
 * Holds a word, its index and its alternative words, parcelled as string, long, count, then each
 * alternative in order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class MultiResultWord(val word: String,
                           val index: Long,
                           val alternatives: ArrayList<AlternativeWord>
                           ): Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.word)
        parcel.writeLong(index)
        // Writing the count first tells the reader how many records follow: two alternatives give
        // 2, then two records.
        parcel.writeInt(alternatives.size)
        alternatives.forEach{
            it.writeToParcel(parcel, 0)
        }
    }

    class MultiResultWordCreator: Parcelable.Creator<MultiResultWord> {
        override fun createFromParcel(source: Parcel): MultiResultWord {
            val word = source.readString()
            val index = source.readLong()
            var sizeInt = source.readInt()
            // The list is pre-sized to the count and filled by counting down to zero. Each element
            // is read by AlternativeWord's CREATOR, which must consume exactly what its
            // writeToParcel wrote.
            val list = ArrayList<AlternativeWord>(sizeInt)
            while (sizeInt != 0){
                list.add(AlternativeWord.CREATOR.createFromParcel(source))
                sizeInt--
            }
            return MultiResultWord(word!!, index, list)
        }

        override fun newArray(size: Int): Array<MultiResultWord?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR = MultiResultWordCreator()
    }
}
