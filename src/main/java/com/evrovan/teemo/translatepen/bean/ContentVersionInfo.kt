/*
 * Carries a content record's version metadata, filled from JSON by Gson using the serialized names
 * and passed between components as a Parcelable. The Parcel constructor reads the eight fields in
 * the same order writeToParcel writes them: two strings, three ints, then three strings.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The defaults let Kotlin callers leave out lastEditTime, autoSave and the three trailing strings,
 * while version, speakerCnt and smooth must always be given.
 */
@Keep
data class ContentVersionInfo(
    @SerializedName("version")
    val version: String,
    @SerializedName("last_edit_time")
    val lastEditTime: String = "",
    @SerializedName("speaker_cnt")
    val speakerCnt: Int,
    @SerializedName("smooth")
    val smooth: Int,
    @SerializedName("auto_save")
    val autoSave: Int = 0,
    @SerializedName("current_format_version")
    val currentFormatVersion: String = "",
    @SerializedName("create_format_version")
    val createFormatVersion: String = "",
    @SerializedName("subversion")
    val subversion: String = ""
) : Parcelable {
    /**
     * The non-null assertions throw if a string slot holds null; writeToParcel never writes one
     * because every string field is non-null.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    /**
     * Changing the order or type of any write here needs the same change in the Parcel
     * constructor, otherwise every later field is read from the wrong position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(version)
            writeString(lastEditTime)
            writeInt(speakerCnt)
            writeInt(smooth)
            writeInt(autoSave)
            writeString(currentFormatVersion)
            writeString(createFormatVersion)
            writeString(subversion)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContentVersionInfo> =
            object : Parcelable.Creator<ContentVersionInfo> {
                override fun createFromParcel(source: Parcel): ContentVersionInfo =
                    ContentVersionInfo(source)

                override fun newArray(size: Int): Array<ContentVersionInfo?> =
                    arrayOfNulls(size)
            }
    }
}
