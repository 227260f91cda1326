/*
 * Pairs a Status with a list of Image entries from a collection, with Gson filling the "images"
 * key. The object is written to a Parcel as the status record, an image count, and one record per
 * image. CollectionImagesResponseCreator reads the same sequence back, using the count to decide
 * how many Image records to take.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class GetCollectionImagesResponse(
        @SerializedName("status")
        private val status: Status,
        @SerializedName("images")
        val images: ArrayList<Image>
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        // Writing the size first lets the reader know when to stop; an empty list writes 0 and no
        // image records.
        dest.writeInt(images.size)
        images.forEach {
            it.writeToParcel(dest,0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetCollectionImagesResponse> = CollectionImagesResponseCreator()
    }

    class CollectionImagesResponseCreator : Parcelable.Creator<GetCollectionImagesResponse> {
        override fun createFromParcel(source: Parcel): GetCollectionImagesResponse {
            val status: Status = Status.CREATOR.createFromParcel(source)
            val size = source.readInt()
            val arrayListOf: ArrayList<Image> = ArrayList(size)
            var start:Int = size
            // Each pass reads one Image record, and a stored size of 0 skips the loop entirely.
            while (start != 0){
                start--
                arrayListOf.add(Image.CREATOR.createFromParcel(source))
            }
            return GetCollectionImagesResponse(
                    status,
                    arrayListOf
            )
        }

        override fun newArray(size: Int): Array<GetCollectionImagesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
