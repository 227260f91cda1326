/*
 * Wraps the list that Gson fills from key_sentences and makes it Parcelable. The list is written
 * as its size followed by each KeySentences' own parcel data. EmphasisCreator reads the count
 * first and then calls KeySentences.CREATOR that many times.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RecordEmphasis(
        @SerializedName("key_sentences") val keySentences: ArrayList<KeySentences>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeInt(keySentences.size)
            keySentences.forEach{
                it.writeToParcel(dest,0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordEmphasis> = EmphasisCreator()
    }

    class EmphasisCreator : Parcelable.Creator<RecordEmphasis> {
        override fun newArray(size: Int): Array<RecordEmphasis?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(src: Parcel): RecordEmphasis {
            with(src){
                val num = readInt()
                val keySentences = ArrayList<KeySentences>(num)
                // When num is 0 the loop is skipped and an empty list comes back. Each nested read
                // advances the shared parcel position, so entries return in the order they were
                // written.
                for (i in 0 until num){
                    val sentence = KeySentences.CREATOR.createFromParcel(src)
                    keySentences.add(sentence)
                }
                return RecordEmphasis(keySentences)
            }
        }
    }
}
