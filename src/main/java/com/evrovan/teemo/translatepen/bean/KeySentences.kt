/*
 * Holds a key-sentence record: Gson fills it from JSON through the SerializedName keys, and it is
 * passed between Android components as a Parcel. writeToParcel and
 * KeySentencesCreator.createFromParcel must handle the same ints in the same order: id, list size,
 * each sentence id, and then a 0/1 flag before each of the two nullable ids. If either side
 * changes, the other must change too, or every later read is shifted.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class KeySentences(@SerializedName("id") val id: Int,
                        @SerializedName("sentence_ids") val sentenceIds: ArrayList<Int>,
                        @SerializedName("ai_mark_id") val aiMarkId :Int?,
                        /** 噪音标记，NULL 为非噪音标记 */
                        @SerializedName("non_speech_sound_id") val nonSpeechSoundId :Int?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        // The size goes first so the reader knows how many ints to read; for example, sentence ids
        // [4, 7] are written as 2, 4, 7.
        dest.writeInt(sentenceIds.size)
        for (s in sentenceIds) {
            dest.writeInt(s)
        }

        // A present value is written as flag 1 followed by the value, and null as a single 0; so 5
        // is written as 1, 5.
        if (aiMarkId != null) {
            dest.writeInt(1)
            dest.writeInt(aiMarkId)
        } else {
            dest.writeInt(0)
        }

        if (nonSpeechSoundId != null) {
            dest.writeInt(1)
            dest.writeInt(nonSpeechSoundId)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which is where the Android Parcelable mechanism
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<KeySentences> = KeySentencesCreator()
    }

    class KeySentencesCreator : Parcelable.Creator<KeySentences> {
        override fun createFromParcel(source: Parcel): KeySentences {
            val id = source.readInt()
            val k0_size = source.readInt()
            val k0_list = arrayListOf<Int>()
            var k0_count = k0_size
            // The loop counts down from the size that was read, so a size of 0 gives an empty
            // list.
            while (k0_count != 0) {
                val s = source.readInt()
                k0_list.add(s)
                k0_count--
            }

            val i_aiMarkId = source.readInt()
            // Any nonzero flag means a value follows. The value is read only in that branch, which
            // keeps the read position in line with what writeToParcel wrote.
            val aiMarkId: Int? = if (i_aiMarkId != 0) {
                source.readInt()
            } else {
                null
            }

            val i_nonSpeechSoundId = source.readInt()
            val nonSpeechSoundId: Int? = if (i_nonSpeechSoundId != 0) {
                source.readInt()
            } else {
                null
            }

            return KeySentences(
                    id,
                    k0_list,
                    aiMarkId,
                    nonSpeechSoundId
            )
        }

        override fun newArray(size: Int): Array<KeySentences?> {
            return arrayOfNulls(size)
        }
    }


}
