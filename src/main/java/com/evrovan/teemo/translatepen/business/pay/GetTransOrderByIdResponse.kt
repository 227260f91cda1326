/*
 * Holds the order-detail response, a ResponseStatus and a TransOrder that Gson maps from the
 * status and order keys, and passes it between Android components as a Parcelable. The Parcel
 * constructor reads status then order, the same order writeToParcel writes them, so both sides
 * must change together.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 获取订单详情
 */
data class GetTransOrderByIdResponse(
    @SerializedName("status")
    val status: ResponseStatus,
    @SerializedName("order")
    val order: TransOrder
) : Parcelable {
    constructor(parcel: Parcel) : this(
        ResponseStatus.CREATOR.createFromParcel(parcel),
        TransOrder.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nested objects are written with no null marker, so both fields must be non-null here.
        status.writeToParcel(parcel, 0)
        order.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetTransOrderByIdResponse> {
        override fun createFromParcel(parcel: Parcel): GetTransOrderByIdResponse {
            return GetTransOrderByIdResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetTransOrderByIdResponse?> {
            return arrayOfNulls(size)
        }
    }
}
