/*
 * Mutable value holding a speed-up factor, a time-saved label and a flag, made Parcelable by hand.
 */
package com.evrovan.teemo.translatepen.manager

import android.os.Parcel
import android.os.Parcelable

data class SpeedUpItem(var speedUpTimes: Float = 0f, var timeSave: String = "0s", var hasSpeedUp: Boolean = false) : Parcelable {
    /**
     * The write order must match the reads in createFromParcel. The boolean is written as an int:
     * 1 for true, 0 for false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(speedUpTimes)
        parcel.writeString(timeSave)
        parcel.writeInt(if (hasSpeedUp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpeedUpItem> {
        /**
         * Reads fields in the order they were written; any nonzero int becomes true.
         */
        override fun createFromParcel(parcel: Parcel): SpeedUpItem = SpeedUpItem(
                parcel.readFloat(),
                parcel.readString(),
                parcel.readInt() != 0)

        override fun newArray(size: Int): Array<SpeedUpItem?> = arrayOfNulls(size)
    }
}
