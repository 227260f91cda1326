/*
 * Holds one shared fragment of a record, parsed by Gson from the snake_case keys in each
 * SerializedName and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must stay in step: both walk the same eight strings in constructor
 * order, so any field that is added, removed or reordered must change in both.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops the shrinker from renaming or dropping the class, so Gson's reflective field lookup
 * still works.
 */
@Keep
data class SharedRecordFragmentInfo(
        @SerializedName("fragment_id") val fragmentId: String,
        @SerializedName("record_id") val recordId: String,
        @SerializedName("text") val text: String,
        @SerializedName("audio_begin_time") val audioBeginTime: String,
        @SerializedName("audio_end_time") val audioEndTime: String,
        @SerializedName("create_time") val createTime: String,
        @SerializedName("expire_time") val expireTime: String,
        @SerializedName("shared_url") val sharedUrl: String
        ) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(fragmentId)
            writeString(recordId)
            writeString(text)
            writeString(audioBeginTime)
            writeString(audioEndTime)
            writeString(createTime)
            writeString(expireTime)
            writeString(sharedUrl)
        }
    }

    companion object CREATOR : Parcelable.Creator<SharedRecordFragmentInfo> {
        override fun createFromParcel(source: Parcel): SharedRecordFragmentInfo {
            // Reads the strings in the order they were written, and each !! throws if its slot
            // holds null.
            return SharedRecordFragmentInfo(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SharedRecordFragmentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
