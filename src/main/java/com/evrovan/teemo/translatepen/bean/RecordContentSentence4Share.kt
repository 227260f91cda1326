/*
 * Carries a sentence's start, end, text, stop and speaker values, which are the
 * RecordContentSentence fields without id and the word list, for Gson and Parcel transfer. Writes
 * and reads follow one order: three strings, an int, then a string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RecordContentSentence4Share(
        @SerializedName("start") val start : String,
        @SerializedName("end") val end : String,
        @SerializedName("text") val text : String,
        @SerializedName("stop") val stop : Int,
        @SerializedName("speaker") val speaker : String) : Parcelable {
    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeString(start)
            writeString(end)
            writeString(text)
            writeInt(stop)
            writeString(speaker)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RecordContentSentence4Share> = Sentence4ShareCreator()
    }

    class Sentence4ShareCreator : Parcelable.Creator<RecordContentSentence4Share> {

        /**
         * Parcel stores no field names, so swapping two readString calls here would silently swap
         * those values.
         */
        override fun createFromParcel(source: Parcel): RecordContentSentence4Share {
            with(source){
                val start = readString()
                val end = readString()
                val text = readString()
                val stop = readInt()
                val speaker = readString()
                // Any null string from the parcel throws a NullPointerException through !!.
                return RecordContentSentence4Share(start!!,end!!,text!!,stop,speaker!!)
            }
        }

        override fun newArray(size: Int): Array<RecordContentSentence4Share?> {
            return arrayOfNulls(size)
        }
    }

}
