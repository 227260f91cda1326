/*
 * Carries an order id, a list of card ids and a boost flag, serialized by Gson under order_id,
 * card_ids and boost, and made parcelable through writeToParcel and ParcelCreator.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ConfirmTransOrderRequest(
        @SerializedName("order_id") val orderId: String,
        @SerializedName("card_ids") val cardIds: List<String>,
        @SerializedName("boost") val boost: Boolean) : BaseUserRequest() {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmTransOrderRequest> = ParcelCreator()
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(orderId)
        parcel.writeStringList(cardIds)
        // boost is stored as 1 or 0; the reader treats any nonzero int as true.
        parcel.writeInt(if (boost) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<ConfirmTransOrderRequest> {
        override fun createFromParcel(parcel: Parcel): ConfirmTransOrderRequest {
            // Reads must follow the write order: orderId, cardIds, boost.
            return ConfirmTransOrderRequest(parcel.readString(), parcel.createStringArrayList(), parcel.readInt() != 0)
        }

        override fun newArray(i: Int): Array<ConfirmTransOrderRequest?> {
            return arrayOfNulls(i)
        }
    }

}
