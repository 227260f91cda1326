/*
 * Carries an image's id, its collection id and its download URL as Gson fields keyed by
 * SerializedName, and flattens them into a Parcel as three strings.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ImageData(
    @SerializedName("image_id")
    val imageId: String,

    @SerializedName("collection_id")
    val collectionId: String,

    @SerializedName("download_url")
    val downloadUrl: String

) : Parcelable {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ImageData> = ImageDataCreator()
    }
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageId)
        dest.writeString(collectionId)
        dest.writeString(downloadUrl)
    }

    class ImageDataCreator : Parcelable.Creator<ImageData> {
        override fun createFromParcel(parcel: Parcel): ImageData {
            // The strings are read back in the order writeToParcel wrote them: id, collection id,
            // URL. All three are plain strings, so swapping the order on one side mixes the values
            // up without any error.
            return ImageData(
                    imageId = parcel.readString()!!,
                    collectionId = parcel.readString()!!,
                    downloadUrl = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ImageData?> {
            return arrayOfNulls(size)
        }
    }

}
