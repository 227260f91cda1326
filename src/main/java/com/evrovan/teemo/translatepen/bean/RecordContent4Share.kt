/*
 * Holds only a list of share sentences and sends it through a Parcel as a count followed by each
 * sentence's own parcel data. RecordContent4ShareCreator reads the same layout back, so both sides
 * must stay in step.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RecordContent4Share(
        @SerializedName("sentences")
        val sentences: ArrayList<RecordContentSentence4Share>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sentences.size)
        sentences.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = RecordContent4ShareCreator()
    }
}

class RecordContent4ShareCreator : Parcelable.Creator<RecordContent4Share> {
    override fun createFromParcel(parcel: Parcel): RecordContent4Share {
        // The first int is the sentence count; 2 reads two sentence blocks, 0 reads none.
        val sentenceCount = parcel.readInt()
        val sentences = ArrayList<RecordContentSentence4Share>(sentenceCount)
        (0 until sentenceCount).forEach {
            sentences.add(RecordContentSentence4Share.CREATOR.createFromParcel(parcel))
        }
        return RecordContent4Share(sentences)
    }

    override fun newArray(size: Int): Array<RecordContent4Share?> {
        return arrayOfNulls(size)
    }
}
