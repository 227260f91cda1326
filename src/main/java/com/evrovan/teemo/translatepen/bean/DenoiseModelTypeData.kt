/*
 * Groups three model entries under the JSON keys "256lstm", "768crn" and "1024crn". When parceled,
 * the three DenoiseModelData blocks sit back to back, and the creator splits them only by reading
 * them in the same sequence.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DenoiseModelTypeData(
        @SerializedName("256lstm")
        val lstm256Data: DenoiseModelData,
        @SerializedName("768crn")
        val crn768Data: DenoiseModelData,
        @SerializedName("1024crn")
        val crn1024Data: DenoiseModelData
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order is lstm256, then crn768, then crn1024. Reordering these lines without
        // matching the creator would hand each field another model's URL and md5.
        lstm256Data.writeToParcel(dest, 0)
        crn768Data.writeToParcel(dest,0)
        crn1024Data.writeToParcel(dest, 0)
    }

    class DenoiseModelTypeDataCreator : Parcelable.Creator<DenoiseModelTypeData> {
        /**
         * Arguments are evaluated left to right, so the three consecutive reads fill lstm256Data,
         * crn768Data and crn1024Data in the order they were written.
         */
        override fun createFromParcel(parcel: Parcel): DenoiseModelTypeData =
                DenoiseModelTypeData(DenoiseModelData.CREATOR.createFromParcel(parcel),
                        DenoiseModelData.CREATOR.createFromParcel(parcel),
                        DenoiseModelData.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<DenoiseModelTypeData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DenoiseModelTypeData> = DenoiseModelTypeDataCreator()
    }
}
