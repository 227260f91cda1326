/*
 * Wraps one status object that Gson fills from the "status" JSON key and that can also be passed
 * through an Android Parcel; the parcel holds only the status's own fields, so writing and reading
 * both hand off to Status.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

@Keep
data class ResponseData(@SerializedName("status")val status: Status) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseData> = object : Parcelable.Creator<ResponseData> {
            override fun createFromParcel(source: Parcel): ResponseData {
                // Reads back exactly what writeToParcel wrote, since nothing but the status is in
                // the parcel.
                return ResponseData(Status.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<ResponseData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
