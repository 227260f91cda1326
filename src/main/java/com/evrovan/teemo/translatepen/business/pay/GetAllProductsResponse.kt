/*
 * Wraps the product list response with its status and makes it parcelable. The parcel layout is
 * the status first, then the product count, then each product in order. createFromParcel reads it
 * back in exactly that order and hands the nested objects to the ResponseStatus and Product
 * creators.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetAllProductsResponse(@SerializedName(value = "status") val status: ResponseStatus,
                                  @SerializedName(value = "products") val products: List<Product>): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeInt(products.size)
        products.forEach({ it.writeToParcel(parcel, 0)  })
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetAllProductsResponse> {
        override fun createFromParcel(parcel: Parcel): GetAllProductsResponse {
            val status = ResponseStatus.CREATOR.createFromParcel(parcel)
            var count = parcel.readInt()
            val products = ArrayList<Product>(count)
            // Reads exactly the stored count of products; for a count of 3 the loop runs three
            // times, and a count of 0 yields an empty list.
            while (count != 0) {
                products.add(Product.CREATOR.createFromParcel(parcel))
                count--
            }
            return GetAllProductsResponse(status, products)
        }

        override fun newArray(size: Int): Array<GetAllProductsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
