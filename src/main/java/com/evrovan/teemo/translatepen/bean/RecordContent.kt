/*
 * Bundles a record's sentences, version info, optional extra and channel contents, mapped to JSON
 * keys through Gson names and passable through a Parcel. writeToParcel and
 * RecordContentCreator.createFromParcel must handle the fields in the same order: sentence count
 * then sentences, version info, extra flag then extra, channel count then channels. Each element
 * writes and reads its own data through its type's writeToParcel or CREATOR, so a change in order
 * on one side breaks the other.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RecordContent(
        @SerializedName("sentences")
        val sentences: ArrayList<RecordContentSentence>,

        @SerializedName("version_info")
        val versionInfo: ContentVersionInfo,

        @SerializedName("extra")
        val extra: ContentExtra?,

        @SerializedName("channel_contents")
        val channelContents: ArrayList<ChannelContent>
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count comes before the items so the reader knows how many sentence blocks follow;
        // three sentences write 3, then three blocks.
        parcel.writeInt(this.sentences.size)
        this.sentences.forEach {
            it.writeToParcel(parcel, 0)
        }

        this.versionInfo.writeToParcel(parcel, 0)
        // presence flag for the optional extra
        if (extra != null) {
            parcel.writeInt(1)
            extra.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(this.channelContents.size)
        this.channelContents.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = RecordContentCreator()
    }
}

class RecordContentCreator : Parcelable.Creator<RecordContent> {
    override fun createFromParcel(parcel: Parcel): RecordContent {
        val sentenceCount = parcel.readInt()
        val sentences = ArrayList<RecordContentSentence>(sentenceCount)
        (0 until sentenceCount).forEach {
            val ret = RecordContentSentence.CREATOR.createFromParcel(parcel)
            sentences.add(ret)
        }
        val versionInfo = ContentVersionInfo.CREATOR.createFromParcel(parcel)
        var extra: ContentExtra? = null
        // Any nonzero flag means an extra block follows; 0 leaves extra null.
        if (parcel.readInt() != 0) {
            extra = ContentExtra.CREATOR.createFromParcel(parcel)
        }
        val channelCount = parcel.readInt()
        val channels = ArrayList<ChannelContent>(channelCount)
        (0 until channelCount).forEach {
            val ret = ChannelContent.CREATOR.createFromParcel(parcel)
            channels.add(ret)
        }
        return RecordContent(sentences, versionInfo, extra, channels)
    }

    override fun newArray(size: Int): Array<RecordContent?> {
        return arrayOfNulls(size)
    }
}
