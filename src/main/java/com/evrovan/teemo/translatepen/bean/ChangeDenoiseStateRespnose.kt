/*
 * Response holding one Status and parceled by delegating wholly to Status. writeToParcel calls
 * status.writeToParcel, and the creator rebuilds the value through Status.CREATOR, so the parcel
 * layout is whatever Status itself writes.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ChangeDenoiseStateRespnose(
        @SerializedName("status")
        var status:Status
        ) : Parcelable {

    class DenoiseStateResponseCreator : Parcelable.Creator<ChangeDenoiseStateRespnose> {
        override fun createFromParcel(parcel: Parcel): ChangeDenoiseStateRespnose {
            return ChangeDenoiseStateRespnose(Status.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<ChangeDenoiseStateRespnose?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR:Parcelable.Creator<ChangeDenoiseStateRespnose> = DenoiseStateResponseCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            status.writeToParcel(parcel, 0)
        }
    }

    /**
     * Java callers see this accessor as status() rather than getStatus().
     */
    @JvmName("status")
    fun getStatus(): Status {
        return this.status
    }
}
