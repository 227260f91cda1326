/*
 * Carries the sgid and device id that pay requests share. Gson reads them under the sgid and
 * device_id keys, and they pass between components as a Parcelable.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 用于支付模块的请求参数基类
 */
open class BaseUserRequest(
        @SerializedName("sgid")
        var sgid: String = "",
        @SerializedName("device_id")
        var deviceId: String = ""
) :  Parcelable {

    companion object {
        @JvmField val CREATOR = BaseUserRequestCreator()
    }

    /**
     * Returns 0 because neither field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only sgid and deviceId are written, in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(deviceId)
    }

    class BaseUserRequestCreator : Parcelable.Creator<BaseUserRequest> {
        /**
         * Always builds a plain BaseUserRequest, reading sgid and then deviceId.
         */
        override fun createFromParcel(parcel: Parcel): BaseUserRequest {
            with(parcel) {
                return BaseUserRequest(readString(), readString())
            }
        }

        override fun newArray(size: Int): Array<BaseUserRequest?> {
            return arrayOfNulls(size)
        }

    }
}
