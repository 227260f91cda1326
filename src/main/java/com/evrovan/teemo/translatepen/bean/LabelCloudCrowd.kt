/*
 * A group of label-cloud items together with a float distance. It is written as the distance, then
 * the item count, then each item in LabelCloudItem's format.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class LabelCloudCrowd(val distance: Float,val items: ArrayList<LabelCloudItem>): Parcelable{
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeFloat(distance)
        dest.writeInt(items.size)
        for(c in items){
            c.writeToParcel(dest,0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LabelCloudCrowd> = LabelCloudCrowdCreator()
    }

    class LabelCloudCrowdCreator : Parcelable.Creator<LabelCloudCrowd> {
        override fun createFromParcel(source: Parcel): LabelCloudCrowd{
            val distance = source.readFloat()
            // The count is read after the distance, in write order. A count of 3 makes the loop
            // read three items one after another.
            val count = source.readInt()
            val list = ArrayList<LabelCloudItem>(count)
            for(i in 0 until count){
                val o = LabelCloudItem.CREATOR.createFromParcel(source)
                list.add(o)
            }
            return LabelCloudCrowd(distance,list)
        }

        override fun newArray(size: Int): Array<LabelCloudCrowd?> {
            return arrayOfNulls(size)
        }
    }
}
