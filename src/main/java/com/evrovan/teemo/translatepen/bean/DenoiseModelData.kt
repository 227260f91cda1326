/*
 * Describes one downloadable denoise model by its download URL and md5 value, filled by Gson and
 * parcelable for Android. The parcel holds exactly two strings.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DenoiseModelData(
        @SerializedName("downloadUrl")
        val downloadUrl: String,
        @SerializedName("md5")
        val md5: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The URL is written before the md5, and the creator relies on that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.downloadUrl)
        dest.writeString(this.md5)
    }

    class DenoiseModelDataCreator : Parcelable.Creator<DenoiseModelData> {
        /**
         * Kotlin evaluates arguments left to right, so the first read string becomes downloadUrl
         * and the second becomes md5. A null for either one throws.
         */
        override fun createFromParcel(parcel: Parcel): DenoiseModelData =
                DenoiseModelData(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<DenoiseModelData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DenoiseModelData> = DenoiseModelDataCreator()
    }
}
