/*
 * User profile read from JSON with its VIP entries and its storage and transfer figures, parceled
 * field by field in constructor order. The VIP list goes in as a count followed by each VipInfo's
 * own layout. UserInfo's parcel therefore depends on VipInfo.writeToParcel and VipInfo.CREATOR
 * staying in step.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * nickname and avatarUrl are var, so they can be reassigned after parsing; the other fields are
 * read-only.
 */
data class UserInfo(
        @SerializedName("nickname")
        var nickname: String,
        @SerializedName("phone")
        val phone: String,
        @SerializedName("avatar_url")
        var avatarUrl: String,
        @SerializedName("vip_infos")
        val vipInfos: List<VipInfo>,
        @SerializedName("transfer_time_left")
        val transferTimeLeft: String,
        @SerializedName("total_storage_time")
        val totalStorageTime: String,
        @SerializedName("gender")
        val gender: String,
        @SerializedName("storage_usage")
        val storageUsage: String,
        @SerializedName("is_2019_c1_user")
        val is2019C1User: Int,
        @SerializedName("batch_transfer_limit")
        val batchTransferLimit: Int,
        @SerializedName("user_speech_id")
        val userSpeechId: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nickname)
        parcel.writeString(phone)
        parcel.writeString(avatarUrl)
        // Example: with two VIP entries the parcel holds 2, then int, string, string twice, then
        // transferTimeLeft; an empty list writes only 0.
        parcel.writeInt(vipInfos.size)
        vipInfos.forEach {
            it.writeToParcel(parcel,0)
        }
        parcel.writeString(transferTimeLeft)
        parcel.writeString(totalStorageTime)
        parcel.writeString(gender)
        parcel.writeString(storageUsage)
        // is2019C1User is parceled as a plain int and is not converted to Boolean.
        parcel.writeInt(is2019C1User)
        parcel.writeInt(batchTransferLimit)
        parcel.writeString(userSpeechId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object :Parcelable.Creator<UserInfo>{
            // Reads every field in the order writeToParcel wrote it. Any insertion, removal or
            // reordering must change both methods together, or every later field reads the wrong
            // bytes.
            override fun createFromParcel(parcel: Parcel): UserInfo {
                return UserInfo(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        mutableListOf<VipInfo>().apply {
                            // The count comes first and decides how many VipInfo entries are
                            // consumed before transferTimeLeft is read.
                            val size = parcel.readInt()
                            (0 until size).forEach { _ ->
                                add(VipInfo.CREATOR.createFromParcel(parcel))
                            }
                        },
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<UserInfo?> {
                return arrayOfNulls(size)
            }

        }
    }
}
