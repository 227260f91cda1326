/*
 * Holds a detection result: a Status, a list of texts and a list of WordInfos, which Gson fills
 * from the JSON keys. Parceling writes the status first, then each list as a size followed by its
 * items. The creator reads them back in exactly that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DetectionResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("texts") val texts:ArrayList<String>,
        @SerializedName("wordinfos") val wordinfos: ArrayList<WordInfos>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Status and each WordInfos write their own fields inline, so any change to their layout
        // shifts every later read in createFromParcel.
        status.writeToParcel(parcel, 0)
        parcel.writeInt(texts.size)
        texts.forEach {
            parcel.writeString(it)
        }
        parcel.writeInt(wordinfos.size)
        wordinfos.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<DetectionResponse> {
        override fun createFromParcel(parcel: Parcel): DetectionResponse {
            val status = Status.CREATOR.createFromParcel(parcel)
            val texts = ArrayList<String>().apply {
                // This count must be read right after Status, which is where writeToParcel put it.
                // Reading the lists out of order would treat string data as a count.
                repeat(parcel.readInt()) {
                    add(parcel.readString()!!)
                }
            }
            val wordinfos = ArrayList<WordInfos>().apply {
                repeat(parcel.readInt()) {
                    add(WordInfos.CREATOR.createFromParcel(parcel))
                }
            }
            return DetectionResponse(status, texts, wordinfos)
        }

        override fun newArray(size: Int): Array<DetectionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
