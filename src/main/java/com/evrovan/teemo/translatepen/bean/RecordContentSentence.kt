/*
 * Holds one sentence of record content, filled by Gson from the snake_case keys in the
 * @SerializedName annotations and passed between Android components through Parcel. writeToParcel
 * and SentenceCreator.createFromParcel handle the fields in the same fixed order. The word list is
 * written as a count followed by each MultiResultWord's own parcel data.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RecordContentSentence(
        @SerializedName("id") val id : Int,
        @SerializedName("start") val start : String,
        @SerializedName("end") val end : String,
        @SerializedName("text") val text : String,
        @SerializedName("stop") val stop : Int,
        @SerializedName("speaker") val speaker : String,
        @SerializedName("multi_result_words") val multiResultWords : ArrayList<MultiResultWord>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeInt(id)
            writeString(start)
            writeString(end)
            writeString(text)
            writeInt(stop)
            writeString(speaker)
            // The size goes first so createFromParcel knows how many entries to read back; for
            // example, three words write 3 and then three nested records.
            writeInt(multiResultWords.size)
            multiResultWords.forEach {
                it.writeToParcel(dest,0)
            }
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RecordContentSentence> = SentenceCreator()
    }

    class SentenceCreator : Parcelable.Creator<RecordContentSentence> {

        override fun createFromParcel(source: Parcel): RecordContentSentence {
            with(source){
                val id = readInt()
                val start = readString()
                val end = readString()
                val text = readString()
                val stop = readInt()
                val speaker = readString()
                val wordsLen = readInt()
                // The capacity is preset to wordsLen, and a count of 0 skips the loop and yields
                // an empty list.
                val multiResultWords = ArrayList<MultiResultWord>(wordsLen)
                for (i in 0 until wordsLen){
                    val word = MultiResultWord.CREATOR.createFromParcel(this)
                    multiResultWords.add(word)
                }
                // A null string read from the parcel makes the !! operator throw a
                // NullPointerException here.
                return RecordContentSentence(id,start!!,end!!,text!!,stop,speaker!!,multiResultWords)
            }
        }

        override fun newArray(size: Int): Array<RecordContentSentence?> {
            return arrayOfNulls(size)
        }
    }
}
