/*
 * Holds one outline entry, made of an id, its labels, a summary and its sentences, and passes it
 * between components as a Parcelable. Each list is written as a count followed by each element's
 * own record. ParcelCreator reads the count, then hands that many reads to Label.CREATOR or
 * RecordContentSentence.CREATOR. The write and read sequences must therefore match step for step.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class OutlineItem(
    val id: Int,
    val labels: ArrayList<Label>,
    val summary: String,
    val sentences: ArrayList<RecordContentSentence>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The count comes first so the reader knows how many records follow. For example, two
        // labels write 2 and then two label records.
        parcel.writeInt(labels.size)
        labels.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(summary)
        parcel.writeInt(sentences.size)
        sentences.forEach {
            it.writeToParcel(parcel,0)
        }
    }

    class ParcelCreator : Parcelable.Creator<OutlineItem> {
        override fun createFromParcel(parcel: Parcel): OutlineItem {
            val oId = parcel.readInt()
            val oLabelsSize = parcel.readInt()
            // The list is presized to the count, and the loop then reads exactly that many records
            // before the summary.
            val oLabels = ArrayList<Label>(oLabelsSize)
            var i = oLabelsSize
            while (i != 0){
                oLabels.add(Label.CREATOR.createFromParcel(parcel))
                i--
            }
            val oSummary = parcel.readString()
            val oSentencesSize = parcel.readInt()
            val oSentences = ArrayList<RecordContentSentence>(oSentencesSize)
            var j = oSentencesSize
            while (j != 0){
                oSentences.add(RecordContentSentence.CREATOR.createFromParcel(parcel))
                j--
            }
            return OutlineItem(oId, oLabels, oSummary!!, oSentences)
        }

        override fun newArray(size: Int): Array<OutlineItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

}
