/*
 * Models one image record that Gson decodes using the SerializedName keys, including its theme,
 * OCR detail and flags, and copies it through a Parcel. writeToParcel emits the eleven fields in
 * declaration order, and ImageCreator.createFromParcel reads them back in exactly that order.
 * Adding, removing or reordering a field needs the same change in both methods, or every later
 * field reads the wrong data.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Image (
    @SerializedName("image_id")
    val imageId: String,

    @SerializedName("collection_id")
    val collectionId: String,

    @SerializedName("theme")
    val theme: ImageTheme,

    @SerializedName("location")
    val location: String,

    @SerializedName("download_url")
    val downloadUrl: String,

    @SerializedName("client_created_time")
    val clientCreatedTime: String,

    @SerializedName("client_image_id")
    val clientImageId: String,

    @SerializedName("orc_detail")
    val orcDetail: OcrDetail,

    @SerializedName("is_ocr")
    val isOcr: Boolean,

    @SerializedName("image_size")
    val imageSize: Int ,

    @SerializedName("mark_time")
    val markTime: String

):Parcelable{
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Image> = ImageCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageId)
        dest.writeString(collectionId)
        // The enum travels as its constant name, so createFromParcel rebuilds it with
        // ImageTheme.valueOf, which throws IllegalArgumentException when the name matches no
        // constant.
        dest.writeString(theme.name)
        dest.writeString(location)
        dest.writeString(downloadUrl)
        dest.writeString(clientCreatedTime)
        dest.writeString(clientImageId)
        // The OCR detail writes its own fields inline with no length or marker, so
        // OcrDetail.CREATOR must consume exactly what it wrote before isOcr is read.
        orcDetail.writeToParcel(dest,0)
        dest.writeInt(if(isOcr)1 else 0)
        dest.writeInt(imageSize)
        dest.writeString(markTime)
    }

    class ImageCreator : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            // Each !! throws NullPointerException if the parcel holds a null string at that
            // position.
            return Image(
                    imageId = parcel.readString()!!,
                    collectionId = parcel.readString()!!,
                    theme = ImageTheme.valueOf(parcel.readString()!!),
                    location = parcel.readString()!!,
                    downloadUrl = parcel.readString()!!,
                    clientCreatedTime = parcel.readString()!!,
                    clientImageId = parcel.readString()!!,
                    orcDetail = OcrDetail.CREATOR.createFromParcel(parcel),
                    isOcr =parcel.readInt() !=0,
                    imageSize = parcel.readInt(),
                    markTime = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
