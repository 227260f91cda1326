/*
 * Wraps the asset query response with its status and list of AssetInfo and makes it parcelable.
 * The layout is the status, then the asset count, then each asset in order. createFromParcel
 * mirrors this and hands each item to AssetInfo.CREATOR.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetAssetResponse(@SerializedName(value = "status") val status: ResponseStatus,
                            @SerializedName(value = "assets") val assets: List<AssetInfo>): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeInt(assets.size)
        assets.forEach({ it.writeToParcel(parcel, 0)  })
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetAssetResponse> {
        override fun createFromParcel(parcel: Parcel): GetAssetResponse {
            val status = ResponseStatus.CREATOR.createFromParcel(parcel)
            var count = parcel.readInt()
            val assets = ArrayList<AssetInfo>(count)
            // Consumes exactly count assets from the parcel; for a count of 2 it reads two
            // AssetInfo records, and a count of 0 leaves the list empty.
            while (count != 0) {
                assets.add(AssetInfo.CREATOR.createFromParcel(parcel))
                count--
            }
            return GetAssetResponse(status, assets)
        }

        override fun newArray(size: Int): Array<GetAssetResponse?> {
            return arrayOfNulls(size)
        }
    }
}
