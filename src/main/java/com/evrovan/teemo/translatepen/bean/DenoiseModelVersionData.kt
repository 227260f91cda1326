/*
 * Holds the model set stored under the JSON key "v1". Parceling simply delegates to
 * DenoiseModelTypeData, so this layer adds nothing to the parcel of its own.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DenoiseModelVersionData(
        @SerializedName("v1")
        val version: DenoiseModelTypeData
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel layout is just the nested type data, which is three model entries in a row.
        version.writeToParcel(dest, 0)
    }

    class DenoiseModelVersionDataCreator : Parcelable.Creator<DenoiseModelVersionData> {
        override fun createFromParcel(parcel: Parcel): DenoiseModelVersionData =
                DenoiseModelVersionData(DenoiseModelTypeData.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<DenoiseModelVersionData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DenoiseModelVersionData> = DenoiseModelVersionDataCreator()
    }
}
