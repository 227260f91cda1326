/*
 * A request body naming the goods types to query and a valid flag, serialized by Gson and made
 * parcelable on top of BaseUserRequest.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GetAssetRequest(@SerializedName(value = "goods_types") val goodsTypes: List<String>,
                           @SerializedName(value = "valid") val valid: Boolean): BaseUserRequest() {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(goodsTypes)
        // The flag is stored as an int, 1 for true and 0 for false; the reader treats any nonzero
        // value as true.
        parcel.writeInt(if (valid) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<GetAssetRequest> {
        override fun createFromParcel(parcel: Parcel): GetAssetRequest {
            return GetAssetRequest(
                    parcel.createStringArrayList(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<GetAssetRequest?> {
            return arrayOfNulls(size)
        }
    }
}
