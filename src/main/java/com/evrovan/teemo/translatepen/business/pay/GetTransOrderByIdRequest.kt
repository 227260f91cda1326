/*
 * A request body that looks up a translation order by its id, sent by Gson as "order_id". It is
 * parcelable through BaseUserRequest, and its parcel holds just that one string.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetTransOrderByIdRequest(@SerializedName(value = "order_id") val orderId: String): BaseUserRequest() {

    /**
     * Only orderId is written, and createFromParcel reads it back as the single string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
    }

    companion object CREATOR : Parcelable.Creator<GetTransOrderByIdRequest> {
        /**
         * Reads back the single id string that writeToParcel wrote, in the same position.
         */
        override fun createFromParcel(parcel: Parcel): GetTransOrderByIdRequest {
            return GetTransOrderByIdRequest(
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<GetTransOrderByIdRequest?> {
            return arrayOfNulls(size)
        }
    }
}
