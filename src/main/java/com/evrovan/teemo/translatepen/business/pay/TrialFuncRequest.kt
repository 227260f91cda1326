/*
 * Request for trialFunc carrying one trial_type string, serialized by Gson and parcelable through
 * its own creator.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TrialFuncRequest(
        @SerializedName("trial_type")
        val trialType: String
) : BaseUserRequest() {

    /**
     * Only trialType goes into the parcel, and the creator rebuilds the request from that single
     * string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(trialType)
    }

    companion object {
        @JvmField
        val CREATOR = object :Parcelable.Creator<TrialFuncRequest>{
            // writeToParcel here does not call super, so the rebuilt object gets only trialType
            // from the parcel; anything else comes from the BaseUserRequest constructor.
            override fun createFromParcel(parcel: Parcel): TrialFuncRequest {
                return TrialFuncRequest(parcel.readString())
            }

            override fun newArray(size: Int): Array<TrialFuncRequest?> {
                return arrayOfNulls(size)
            }

        }
    }
}
