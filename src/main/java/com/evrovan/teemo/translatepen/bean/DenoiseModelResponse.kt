/*
 * Top of the denoise model reply. Gson maps the "ns" key to a DenoiseModelVersionData, and
 * parceling hands the whole tree down to that nested type.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DenoiseModelResponse(
        @SerializedName("ns")
        val nsData: DenoiseModelVersionData
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nested data is written inline, with no null marker or type tag, so the creator reads
        // it straight back at the same position.
        nsData.writeToParcel(parcel, 0)
    }

    class DenoiseModelResponseCreator: Parcelable.Creator<DenoiseModelResponse> {
        override fun createFromParcel(parcel: Parcel): DenoiseModelResponse {
            return DenoiseModelResponse(DenoiseModelVersionData.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<DenoiseModelResponse?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DenoiseModelResponse> = DenoiseModelResponseCreator()
    }
}
