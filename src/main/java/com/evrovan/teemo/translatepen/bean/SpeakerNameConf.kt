/*
 * Holds four speaker names and passes them between components as a Parcelable: the four strings
 * are written in speaker1 to speaker4 order, and CREATOR reads them back in that same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class SpeakerNameConf(
        val speaker1: String,
        val speaker2: String,
        val speaker3: String,
        val speaker4: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(speaker1)
            writeString(speaker2)
            writeString(speaker3)
            writeString(speaker4)
        }
    }

    companion object CREATOR : Parcelable.Creator<SpeakerNameConf> {
        override fun createFromParcel(source: Parcel): SpeakerNameConf {
            // The read is positional, so the n-th string becomes speakerN, and a null in any slot
            // makes !! throw.
            return SpeakerNameConf(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!)
        }

        override fun newArray(size: Int): Array<SpeakerNameConf?> {
            return arrayOfNulls(size)
        }

    }
}
