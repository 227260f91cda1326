/*
 * Holds the centre labels and the groups of labels around them. Each list is written as a count
 * followed by each element in its own parcel format. The creator reads the two sections in the
 * order they were written and hands each element to LabelCloudItem.CREATOR or
 * LabelCloudCrowd.CREATOR, so any change to those formats changes this one too.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LabelCloud(@SerializedName("centre_labels") val centreLabels: ArrayList<LabelCloudItem>,
                      val crowds: ArrayList<LabelCloudCrowd>): Parcelable{
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(centreLabels.size)
        for (s in centreLabels){
            // Each element writes itself straight into the same Parcel, with no separators between
            // elements.
            s.writeToParcel(dest,0)
        }
        dest.writeInt(crowds.size)
        for(c in crowds){
            c.writeToParcel(dest,0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LabelCloud> = LabelCloudCreator()
    }

    class LabelCloudCreator : Parcelable.Creator<LabelCloud> {
        override fun createFromParcel(source: Parcel): LabelCloud {
            val oneSize = source.readInt()
            // The list capacity is set from the count that was read, and a count of 0 gives an
            // empty list.
            val ones = ArrayList<LabelCloudItem>(oneSize)
            for (i in 0 until oneSize){
                val s = LabelCloudItem.CREATOR.createFromParcel(source)
                ones.add(s)
            }

            // This count can only be read once every centre item has been read, because it comes
            // right after them in the Parcel.
            val twoSize = source.readInt()
            val twos = ArrayList<LabelCloudCrowd>(twoSize)
            for (i in 0 until twoSize){
                val c = LabelCloudCrowd.CREATOR.createFromParcel(source)
                twos.add(c)
            }

            return LabelCloud(ones,twos)
        }

        override fun newArray(size: Int): Array<LabelCloud?> {
            return arrayOfNulls(size)
        }
    }


}
