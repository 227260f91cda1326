/*
 * Carries an avatar upload request as three strings (sgid, device_id and image data), mapped to
 * JSON keys through SerializedName and parcelable for handoff between Android components.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UploadAvatarRequest(@SerializedName("sgid") val sgid: String,
                               @SerializedName("device_id") val device_id: String,
                               @SerializedName("image_data") val image_data: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcel is read by position, so createFromParcel must read these three strings in exactly
     * this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(device_id)
        parcel.writeString(image_data)
    }

    companion object {

        @JvmField
        val CREATOR = UploadAvatarRequestCreator()
    }

    class UploadAvatarRequestCreator : Parcelable.Creator<UploadAvatarRequest> {

        override fun createFromParcel(parcel: Parcel): UploadAvatarRequest {
            // The !! throws if a slot holds null, but writeToParcel never writes null because all
            // fields are non-null.
            return UploadAvatarRequest(parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<out UploadAvatarRequest?> {
            return arrayOfNulls(size)
        }
    }

}
