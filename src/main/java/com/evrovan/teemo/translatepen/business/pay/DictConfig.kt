/*
 * Holds a list of DictConfigSeg entries and a ver string, both private and filled by Gson from
 * wordseg and ver. The Parcel form is a segment count, then each segment inline, then ver last, so
 * the reader must consume every segment before it reaches ver.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * There is no equals or hashCode override, so two instances compare by identity.
 */
class DictConfig(@SerializedName("wordseg") private val wordseg: List<DictConfigSeg>,
                 @SerializedName("ver") private val ver: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(wordseg.size)
        for (seg in wordseg) {
            seg.writeToParcel(dest, 0)
        }
        dest.writeString(ver)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DictConfig> = object : Parcelable.Creator<DictConfig> {
            override fun createFromParcel(source: Parcel): DictConfig {
                val size = source.readInt()
                val segs = ArrayList<DictConfigSeg>(size)
                for (i in 0 until size)  {
                    segs.add(DictConfigSeg.CREATOR.createFromParcel(source) as DictConfigSeg)
                }
                return DictConfig(segs, source.readString())
            }
            override fun newArray(size: Int): Array<DictConfig?> = arrayOfNulls(size)
        }
    }
}
