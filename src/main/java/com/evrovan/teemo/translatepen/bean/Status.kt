/*
 * Holds the status block of a server reply: code, message, request id and current time, all kept
 * as strings and never parsed here. Gson fills it from the listed JSON keys, and it is Parcelable
 * so that TransferMemoResponse can embed it.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Status(
        @SerializedName("code") val code: String,
        @SerializedName("message") val message: String,
        @SerializedName("requestid") val requestid: String,
        @SerializedName("current_time") val current_time: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(code)
            writeString(message)
            writeString(requestid)
            writeString(current_time)
        }
    }

    companion object CREATOR : Parcelable.Creator<Status> {
        /**
         * Reads the four strings in the order writeToParcel wrote them, and a null in any slot
         * makes !! throw.
         */
        override fun createFromParcel(source: Parcel): Status {
            return Status(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!)
        }

        override fun newArray(size: Int): Array<Status?> {
            return arrayOfNulls(size)
        }
    }
}
