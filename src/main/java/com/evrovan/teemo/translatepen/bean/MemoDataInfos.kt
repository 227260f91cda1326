/*
 * Holds one memo record as Gson maps it from JSON. Every field is a string except wave, which is a
 * list of doubles. As a Parcelable it has a fixed layout: nine strings, an int count, that many
 * doubles, then the duration string. The nested creator reads back the same layout, and
 * MemoByIdResponse embeds this layout inside its own parcel.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MemoDataInfos(
        @SerializedName("memo_id")
        val memo_id: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("content")
        val content: String,
        @SerializedName("create_time")
        val create_time: String,
        @SerializedName("last_edit_time")
        val last_edit_time: String,
        @SerializedName("extra_info")
        val extra_info: String,
        @SerializedName("tranfer_state")
        val tranfer_state: String,
        @SerializedName("tranfer_error_info")
        val tranfer_error_info: String,
        @SerializedName("language")
        val language: String,
        @SerializedName("wave")
        val wave: List<Double>,
        @SerializedName("duration")
        val duration: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(memo_id)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(create_time)
        dest.writeString(last_edit_time)
        dest.writeString(extra_info)
        dest.writeString(tranfer_state)
        dest.writeString(tranfer_error_info)
        dest.writeString(language)
        // The count goes before the values so the reader knows how many doubles to consume. For
        // example, a wave of [0.1, 0.5] writes 2, 0.1, 0.5, and an empty wave writes only 0.
        dest.writeInt(wave.size)
        wave.forEach { dest.writeDouble(it) }

        // Duration follows the wave block, so the reader must consume every double before reading
        // it.
        dest.writeString(duration)
    }

    class MemoDataInfosCreator : Parcelable.Creator<MemoDataInfos> {
        override fun createFromParcel(source: Parcel): MemoDataInfos {
            val memo_id = source.readString()
            val title = source.readString()
            val content = source.readString()
            val create_time = source.readString()
            val last_edit_time = source.readString()
            val extra_info = source.readString()
            val tranfer_state = source.readString()
            val tranfer_error_info = source.readString()
            val language = source.readString()
            val size = source.readInt()
            // The loop reads exactly size doubles, which keeps the parcel position aligned for
            // duration. A negative count makes the ArrayList constructor throw.
            val wave = ArrayList<Double>(size)
            (0 until size).forEach { wave.add(source.readDouble()) }

            val duration = source.readString()
            // A null in any of the ten string slots makes its non-null assertion throw a
            // NullPointerException here.
            return MemoDataInfos(memo_id!!, title!!, content!!, create_time!!, last_edit_time!!, extra_info!!, tranfer_state!!, tranfer_error_info!!, language!!, wave, duration!!)
        }

        override fun newArray(size: Int): Array<MemoDataInfos?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = MemoDataInfosCreator()
    }
}
