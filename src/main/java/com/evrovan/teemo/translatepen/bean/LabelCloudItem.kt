/*
 * A label string with a float distance, written to a Parcel as the float and then the string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class LabelCloudItem(val distance: Float,val label: String): Parcelable{
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(distance)
        dest.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LabelCloudItem> = LabelCloudItemCreator()
    }

    class LabelCloudItemCreator : Parcelable.Creator<LabelCloudItem> {
        override fun createFromParcel(source: Parcel): LabelCloudItem {
            // Kotlin evaluates arguments from left to right, so readFloat runs before readString,
            // matching the write order. The !! throws if the string read is null.
            return LabelCloudItem(source.readFloat(),source.readString()!!)
        }

        override fun newArray(size: Int): Array<LabelCloudItem?> {
            return arrayOfNulls(size)
        }
    }
}
