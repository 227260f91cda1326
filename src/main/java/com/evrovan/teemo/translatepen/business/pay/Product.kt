/*
 * Gson-mapped shop product that also travels between screens as a Parcelable. Product's own parcel
 * format is hand-written and must be read in exactly the order it is written. The nested
 * TransferCard and Vip get their parcel code from @Parcelize and are stored inside it as nested
 * parcelables.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** A product of the shop: a membership (productType "PT_VIP", vip set) or a transfer card ("PT_TRANSFERCARD", transferCard set). Durations are "Ns". */
data class Product(@SerializedName("product_id") val productId: String,
                   @SerializedName("product_name") val productName: String,
                   @SerializedName("product_type") val productType: String,
                   @SerializedName("price") val price: Double,
                   @SerializedName("ori_price") val oriPrice: Double,
                   @SerializedName("transfer_card") val transferCard: TransferCard?,
                   @SerializedName("vip") val vip: Vip?) : Parcelable {

    /**
     * Product writes this with writeParcelable, which stores the class name and can carry a null
     * card.
     */
    @Parcelize
    data class TransferCard(@SerializedName("period") val period: String,
                            @SerializedName("transfer_duration") val transferDuration: String) : Parcelable

    @Parcelize
    data class Vip(@SerializedName("period") val period: String) : Parcelable

    /**
     * Writes seven values in a fixed order; createFromParcel reads them in the same order, so
     * adding or moving a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(productName)
        parcel.writeString(productType)
        parcel.writeDouble(price)
        parcel.writeDouble(oriPrice)
        parcel.writeParcelable(transferCard, flags)
        parcel.writeParcelable(vip, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Product> {
        /**
         * The nested classes' loaders let readParcelable find their generated creators; a null
         * string reads back as "", so a missing id becomes empty instead of failing.
         */
        override fun createFromParcel(parcel: Parcel) = Product(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
                parcel.readDouble(), parcel.readDouble(),
                parcel.readParcelable(TransferCard::class.java.classLoader), parcel.readParcelable(Vip::class.java.classLoader))
        override fun newArray(size: Int) = arrayOfNulls<Product>(size)
    }
}
