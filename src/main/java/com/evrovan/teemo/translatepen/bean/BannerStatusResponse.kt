/*
 * Holds a status object and a nullable switch string, which Gson fills from the "status" and
 * "netswitch" keys, and lets the pair travel in a Parcel. The parcel holds the status, written by
 * its own writeToParcel, and then the string.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BannerStatusResponse(
        @SerializedName("status") val status: Status,
        @SerializedName("netswitch") val netSwitch: String?
) : Parcelable {
    class ParcelCreator : Parcelable.Creator<BannerStatusResponse> {
        override fun createFromParcel(source: Parcel): BannerStatusResponse {
            // Reads the fields in the order writeToParcel wrote them; swapping the two reads would
            // misalign the parcel.
            return BannerStatusResponse(Status.CREATOR.createFromParcel(source), source.readString())
        }

        override fun newArray(size: Int): Array<BannerStatusResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        dest.writeString(netSwitch)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerStatusResponse> = ParcelCreator()
    }
}
