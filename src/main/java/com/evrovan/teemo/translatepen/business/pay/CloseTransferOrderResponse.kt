/*
 * Carries a single ResponseStatus, filled by Gson from the status key, and passes it through a
 * Parcel by delegating to the status's own writeToParcel and ResponseStatus.CREATOR. Its parcel
 * layout is therefore exactly the status's, and createFromParcel must stay in step with
 * writeToParcel.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CloseTransferOrderResponse(@SerializedName("status") val status: ResponseStatus) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CloseTransferOrderResponse> = ParcelCreator()
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        status.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<CloseTransferOrderResponse> {
        override fun createFromParcel(parcel: Parcel): CloseTransferOrderResponse {
            return CloseTransferOrderResponse(ResponseStatus.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(i: Int): Array<CloseTransferOrderResponse?> {
            return arrayOfNulls(i)
        }
    }
}
