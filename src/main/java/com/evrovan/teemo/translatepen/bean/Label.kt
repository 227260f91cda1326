/*
 * Pairs a label name with its LabelType and writes both to a Parcel as strings, the type by its
 * enum constant name.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class Label(val name: String, val type: LabelType) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Label> = LabelCreator()
    }

    class LabelCreator : Parcelable.Creator<Label> {
        override fun createFromParcel(source: Parcel): Label {
            val name = source.readString()
            val tyString = source.readString()
            // valueOf turns the written constant name back into the enum, and it throws
            // IllegalArgumentException for a name that is not a LabelType constant. The name must
            // be read before the type, matching the write order.
            val type = LabelType.valueOf(tyString!!)
            return Label(name!!, type)
        }

        override fun newArray(size: Int): Array<Label?> {
            return arrayOfNulls(size)
        }
    }


}
