/*
 * Parcels a request that writes nothing of its own beyond a single int marker, and its creator
 * reads that marker back.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable

class GetTransferLanguageAndFieldsInfoRequest : BaseUserRequest() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<GetTransferLanguageAndFieldsInfoRequest> {
        override fun createFromParcel(parcel: Parcel): GetTransferLanguageAndFieldsInfoRequest? {
            val notNull = parcel.readInt()
            // A 0 marker gives null, while the 1 written by writeToParcel gives a new instance.
            return if (notNull == 0) null else GetTransferLanguageAndFieldsInfoRequest()
        }

        override fun newArray(size: Int): Array<GetTransferLanguageAndFieldsInfoRequest?> {
            return arrayOfNulls(size)
        }
    }
}
