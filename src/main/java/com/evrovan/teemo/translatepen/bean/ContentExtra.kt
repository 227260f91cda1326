/*
 * Holds the extra parts of a content record: non-speech sound infos, an outline and an optional
 * label cloud. Gson fills it from JSON using the serialized names, and it is passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must walk the
 * fields in the same order: each list as a count followed by its items, then the label cloud as a
 * presence flag followed by its body.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ContentExtra(
    @SerializedName("sound_infos")
    val soundInfos: ArrayList<NonSpeechSoundInfo>,
    @SerializedName("outline")
    val outline: ArrayList<OutlineItem>,
    @SerializedName("label_cloud")
    val labelCloud: LabelCloud?
) : Parcelable {
    /**
     * Reads back exactly what writeToParcel wrote. Each list reads its count and then that many
     * items through the item type's CREATOR, and the cast holds because mutableListOf builds an
     * ArrayList.
     */
    constructor(source: Parcel) : this(
        mutableListOf<NonSpeechSoundInfo>().apply {
            val count = source.readInt()
            for (i in 0 until count) {
                add(NonSpeechSoundInfo.CREATOR.createFromParcel(source))
            }
        } as ArrayList<NonSpeechSoundInfo>,
        mutableListOf<OutlineItem>().apply {
            val count = source.readInt()
            for (i in 0 until count) {
                add(OutlineItem.CREATOR.createFromParcel(source))
            }
        } as ArrayList<OutlineItem>,
        if (source.readInt() != 0) LabelCloud.CREATOR.createFromParcel(source) else null
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(soundInfos.size)
            soundInfos.forEach {
                it.writeToParcel(parcel, 0)
            }
            writeInt(outline.size)
            outline.forEach {
                it.writeToParcel(parcel, 0)
            }

            // Example: two sound infos, an empty outline and no label cloud write the int 2, the
            // two items, the int 0, then the flag 0.
            if (labelCloud == null) {
                writeInt(0)
            } else {
                writeInt(1)
                labelCloud.writeToParcel(parcel, 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentExtra> = object : Parcelable.Creator<ContentExtra> {
            override fun createFromParcel(source: Parcel): ContentExtra =
                ContentExtra(source)

            override fun newArray(size: Int): Array<ContentExtra?> = arrayOfNulls(size)
        }
    }
}
