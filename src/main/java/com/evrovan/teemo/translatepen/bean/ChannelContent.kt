/*
 * Holds one channel's sentences together with extra data, read from JSON keys channel_id,
 * sentences and extra, and passed between Android components as a Parcelable. writeToParcel writes
 * the channel id, then a sentence count, then each sentence, then the extra block.
 * ChannelContentCreator reads the same fields in the same order and uses the count to know how
 * many sentences to rebuild, so both sides must change together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ChannelContent(
        @SerializedName("channel_id") val channelId: Int,
        @SerializedName("sentences") val sentences: ArrayList<RecordContentSentence>,
        @SerializedName("extra") val extra: ContentExtra
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(channelId)
        dest.writeInt(sentences.size)
        sentences.forEach {
            // Each sentence writes itself with no separator, so reading relies on
            // RecordContentSentence.CREATOR consuming exactly what this call wrote.
            it.writeToParcel(dest, 0)
        }
        extra.writeToParcel(dest, 0)
    }

    class ChannelContentCreator : Parcelable.Creator<ChannelContent> {
        override fun createFromParcel(parcel: Parcel): ChannelContent {
            val channel = parcel.readInt()
            var size = parcel.readInt()
            // The count read just above presizes the list so it does not grow while sentences are
            // added.
            val sentences = ArrayList<RecordContentSentence>(size)
            // Post-decrement runs the body once per sentence: a count of 3 passes at 3, 2 and 1
            // and stops when the test sees 0.
            while(size-- != 0) {
                sentences.add(RecordContentSentence.CREATOR.createFromParcel(parcel))
            }
            val extra = ContentExtra.CREATOR.createFromParcel(parcel)
            return ChannelContent(channel, sentences, extra)
        }

        override fun newArray(size: Int): Array<ChannelContent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ChannelContent> = ChannelContentCreator()
    }
}
