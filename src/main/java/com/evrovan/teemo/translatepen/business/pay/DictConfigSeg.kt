/*
 * Describes one downloadable file by name, download URL and md5 string, filled by Gson under
 * fileName, downloadUrl and md5, and parcelled as those three strings in that order.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class DictConfigSeg(@SerializedName("fileName") private val fileName: String,
                    @SerializedName("downloadUrl") private val downloadUrl: String,
                    @SerializedName("md5") private val md5: String) : Parcelable{

    /**
     * Joins the three fields with " - ", so a, b and c give "a - b - c". With no equals override,
     * instances compare by identity.
     */
    override fun toString(): String {
        return "$fileName - $downloadUrl - $md5"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fileName)
        dest.writeString(downloadUrl)
        dest.writeString(md5)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DictConfigSeg> = object : Parcelable.Creator<DictConfigSeg> {
            override fun createFromParcel(source: Parcel): DictConfigSeg =
                    DictConfigSeg(source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<DictConfigSeg?> = arrayOfNulls(size)
        }
    }
}
