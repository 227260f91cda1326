/*
 * Holds one collection record that Gson fills from JSON through the `@SerializedName` keys and
 * that can be passed between Android components as a `Parcelable`. `writeToParcel` flattens the
 * record into a fixed sequence: the title, then a theme count followed by that many theme names,
 * then the remaining scalars. Enum values are stored by name. `CollectionCreator.createFromParcel`
 * must read that same sequence in the same order, so any field added, removed or moved on one side
 * has to be mirrored on the other.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Collection(
        @SerializedName("title")
        val title: String,
        @SerializedName("themes")
        val themes: ArrayList<ImageTheme>,
        @SerializedName("image_nums")
        val imageNums: Int,
        @SerializedName("thumbnail_url")
        val thumbnailUrl: String,
        @SerializedName("client_collection_id")
        val clientCollectionId: String,
        @SerializedName("client_created_time")
        val clientCreatedTime: String,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("updated_at")
        val updatedAt: String,
        @SerializedName("collection_id")
        val collectionId: String,
        @SerializedName("ocr_state")
        val ocrState: OCRState,
        @SerializedName("ocr_origin_language_code")
        val ocrOriginLanguageCode: String,
        @SerializedName("ocr_target_language_code")
        val ocrTargetLanguageCode: String,
        @SerializedName("thumbnail_content")
        val thumbnailContent: String,
        @SerializedName("source")
        val source: ImageSource

) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Collection> = CollectionCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // The count goes before the names so the creator knows how many strings to read; two
        // themes produce 2 followed by two name strings.
        parcel.writeInt(themes.size)
        themes.forEach {
            // Only the constant's name is stored; the creator restores it with `valueOf`, so the
            // name must match an `ImageTheme` constant exactly.
            parcel.writeString(it.name)
        }
        parcel.writeInt(imageNums)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(clientCollectionId)
        parcel.writeString(clientCreatedTime)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(collectionId)
        // `OCRState` and, below, `ImageSource` are also stored by constant name and rebuilt with
        // `valueOf`.
        parcel.writeString(ocrState.name)
        parcel.writeString(ocrOriginLanguageCode)
        parcel.writeString(ocrTargetLanguageCode)
        parcel.writeString(thumbnailContent)
        parcel.writeString(source.name)

    }

    class CollectionCreator : Parcelable.Creator<Collection> {
        /**
         * Reads values strictly in the order `writeToParcel` wrote them.
         */
        override fun createFromParcel(parcel: Parcel): Collection {
            val title = parcel.readString()
            val themeSize = parcel.readInt()
            // The list is sized up front to the stored count and filled with exactly that many
            // names.
            val themes = ArrayList<ImageTheme>(themeSize).also { list ->
                for (i in 0 until themeSize) {
                    // `!!` throws if the string is null, and `valueOf` throws
                    // `IllegalArgumentException` for a name with no matching constant.
                    list.add(ImageTheme.valueOf(parcel.readString()!!))
                }
            }

            val imageNums = parcel.readInt()
            val thumbnailUrl = parcel.readString()
            val clientCollectionId = parcel.readString()
            val clientCreatedTime = parcel.readString()
            val createdAt = parcel.readString()
            val updatedAt = parcel.readString()
            val collectionId = parcel.readString()
            val ocrStae = OCRState.valueOf(parcel.readString()!!)
            val ocrOriginLanguageCode = parcel.readString()
            val ocrTargetLanguageCode = parcel.readString()
            val thumbnailContent = parcel.readString()
            val source = ImageSource.valueOf(parcel.readString()!!)

            // Each `!!` throws `NullPointerException` if the parcel held a null for that string
            // field.
            return Collection(title!!, themes, imageNums, thumbnailUrl!!, clientCollectionId!!, clientCreatedTime!!, createdAt!!,
                    updatedAt!!, collectionId!!, ocrStae, ocrOriginLanguageCode!!, ocrTargetLanguageCode!!, thumbnailContent!!, source)
        }

        override fun newArray(size: Int): Array<out Collection?> {
            // Returns an array of the requested size with every slot null.
            return arrayOfNulls<Collection?>(size)
        }

    }


}
