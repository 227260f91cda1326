/*
 * Carries a detection request whose JSON keys come from @SerializedName, and flattens it into a
 * Parcel in a fixed field order that createFromParcel reads back in the same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DetectionRequest(
        @SerializedName("sgid") val sgid: String,
        @SerializedName("device_id") val device_id: String,
        @SerializedName("texts") val texts:ArrayList<String>,
        @SerializedName("language_code") val languageCode: String,
        @SerializedName("level") val level:String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        // The list is written as a count followed by that many strings, so ["a","b"] becomes 2,
        // "a", "b", and an empty list writes only 0.
        parcel.writeInt(texts.size)
        texts.forEach {
            parcel.writeString(it)
        }
        parcel.writeString(languageCode)
        parcel.writeString(level)
    }

    companion object CREATOR : Parcelable.Creator<DetectionRequest> {
        override fun createFromParcel(parcel: Parcel): DetectionRequest {
            val sgid = parcel.readString()
            val device_id = parcel.readString()
            val texts = ArrayList<String>().apply {
                repeat(parcel.readInt()) {
                    add(parcel.readString()!!)
                }
            }
            val languageCode = parcel.readString()
            val level = parcel.readString()
            // Every field is non-null, so if any string read from the parcel is null, the matching
            // !! throws a NullPointerException and no object is built.
            return DetectionRequest(sgid!!,device_id!!,texts,languageCode!!,level!!)
        }

        override fun newArray(size: Int): Array<DetectionRequest?> {
            return arrayOfNulls(size)
        }
    }

}
