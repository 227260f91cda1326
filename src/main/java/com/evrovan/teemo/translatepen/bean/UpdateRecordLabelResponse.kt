/*
 * Holds only the Status returned after updating a record's labels, serialized by Gson under the
 * status key and parcelled by handing the work to Status.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UpdateRecordLabelResponse(
    @SerializedName("status")           val status: Status
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            status.writeToParcel(this, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateRecordLabelResponse> {
            override fun createFromParcel(source: Parcel): UpdateRecordLabelResponse {
                // The whole parcel content is the Status written by writeToParcel, so
                // Status.CREATOR alone rebuilds it.
                return UpdateRecordLabelResponse(Status.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<UpdateRecordLabelResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
