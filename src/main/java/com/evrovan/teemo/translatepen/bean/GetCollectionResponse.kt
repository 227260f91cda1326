/*
 * Pairs a Status with a single Collection, both private fields filled by Gson from their keys. The
 * object is parcelled as two nested records, status first and collection second, each written by
 * its own writeToParcel. The creator hands the same Parcel to Status.CREATOR and then
 * Collection.CREATOR, so that order must match the writer.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetCollectionResponse(
        @SerializedName("status")
        private val status: Status,
        @SerializedName("collection")
        private val collection: Collection
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        collection.writeToParcel(dest,0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetCollectionResponse> = CollectionResponseCreator()
    }

    class CollectionResponseCreator : Parcelable.Creator<GetCollectionResponse> {
        override fun createFromParcel(source: Parcel): GetCollectionResponse {
            // Both creators read from one shared parcel position, so swapping these two arguments
            // would misread each record.
            return GetCollectionResponse(
                    Status.CREATOR.createFromParcel(source),
                    Collection.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<GetCollectionResponse?> {
            return arrayOfNulls(size)
        }

    }
}
