/*
 * Holds one OCR record as ten strings, and the SerializedName annotations fix the JSON keys that
 * Gson maps. The record can also pass between Android components as a Parcelable. writeToParcel
 * writes the fields in declaration order, and ParcelCreator reads them back by position in that
 * same order. Any added, removed or reordered field must change both lists together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OcrDetail(
        @SerializedName("image_id") val image_id: String,
        @SerializedName("content") val content: String,
        @SerializedName("version") val version: String,
        @SerializedName("ocr_id") val ocr_id: String,
        @SerializedName("client_created_time") val client_created_time: String,
        @SerializedName("last_edit_time") val last_edit_time: String,
        @SerializedName("collection_id") val collection_id: String,
        @SerializedName("ocr_origin_language_code") val ocr_origin_language_code: String,
        @SerializedName("ocr_target_language_code") val ocr_target_language_code: String,
        @SerializedName("translate_image_url") val translate_image_url: String
) : Parcelable {

    /**
     * Returns 0 because the record holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image_id)
        parcel.writeString(content)
        parcel.writeString(version)
        parcel.writeString(ocr_id)
        parcel.writeString(client_created_time)
        parcel.writeString(last_edit_time)
        parcel.writeString(collection_id)
        parcel.writeString(ocr_origin_language_code)
        parcel.writeString(ocr_target_language_code)
        parcel.writeString(translate_image_url)
    }

    class ParcelCreator : Parcelable.Creator<OcrDetail> {
        /**
         * Each read takes the next string and asserts it is non-null, so a null entry in the
         * parcel throws. The values reach the constructor by position only.
         */
        override fun createFromParcel(parcel: Parcel): OcrDetail {
            return OcrDetail(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OcrDetail?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Android finds the creator through a static CREATOR field, which JvmField exposes from this
     * companion.
     */
    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

}
