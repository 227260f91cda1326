/*
 * Key/value pair mapped from the JSON fields `key` and `val`, parceled as two strings with the key
 * first.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Config(
        @SerializedName("key")
        val key: String,
        @SerializedName("val")
        val value: String) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Config> = ConfigCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    class ConfigCreator : Parcelable.Creator<Config> {
        override fun createFromParcel(parcel: Parcel): Config {
            // Arguments are evaluated left to right, so the key is read before the value, matching
            // the write order; `!!` throws on a null string.
            return Config(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<out Config?> {
            return arrayOfNulls<Config?>(size)
        }

    }

}
