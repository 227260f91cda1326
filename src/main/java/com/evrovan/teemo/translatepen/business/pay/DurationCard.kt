/*
 * Models a duration card with its id, expiry, description and length in seconds, plus mutable
 * selected, speed and canBoost fields. writeToParcel writes eight values in declaration order,
 * storing each Boolean as int 1 or 0. CREATOR reads them back in that order and treats any nonzero
 * int as true.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable

/**
 * The class is open, but CREATOR always builds a plain DurationCard from exactly these eight
 * values.
 */
open class DurationCard(val id: String,
                        val expiredDate: Long,
                        val desc: String,
                        val durationInSec: Long,
                        val isFreeCard: Boolean,
                        var selected: Boolean,
                        var speed: String,
                        var canBoost: Boolean
                        ) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeLong(expiredDate)
        dest.writeString(desc)
        dest.writeLong(durationInSec)
        dest.writeInt(if (isFreeCard) 1 else 0)
        // selected is a var, so the Parcel stores its value at the moment of writing.
        dest.writeInt(if (selected) 1 else 0)
        dest.writeString(speed)
        dest.writeInt(if (canBoost) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DurationCard> = object : Parcelable.Creator<DurationCard> {
            override fun createFromParcel(source: Parcel): DurationCard = DurationCard(
                    source.readString(),
                    source.readLong(),
                    source.readString(),
                    source.readLong(),
                    source.readInt()!=0,
                    source.readInt()!=0,
                    source.readString(),
                    source.readInt()!=0
            )
            override fun newArray(size: Int): Array<DurationCard?> = arrayOfNulls(size)
        }
    }
}
