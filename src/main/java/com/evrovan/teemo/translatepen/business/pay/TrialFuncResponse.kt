/*
 * Response of trialFunc pairing a ResponseStatus with an AssetInfo; it parcels by delegating to
 * each part in turn.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TrialFuncResponse(
        @SerializedName("status")
        val status: ResponseStatus,
        @SerializedName("asset")
        val asset: AssetInfo
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Status is written before asset, and each part writes itself with flags 0.
        // createFromParcel must read them in this same order because the parcel has no field
        // markers.
        status.writeToParcel(parcel, 0)
        asset.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object :Parcelable.Creator<TrialFuncResponse>{
            override fun createFromParcel(parcel: Parcel): TrialFuncResponse {
                return TrialFuncResponse(
                        ResponseStatus.CREATOR.createFromParcel(parcel),
                        AssetInfo.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<TrialFuncResponse?> {
                return arrayOfNulls(size)
            }

        }
    }
}
