package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserInfo(
        @SerializedName("nickname")
        var nickname: String,
        @SerializedName("phone")
        val phone: String,
        @SerializedName("avatar_url")
        var avatar_url: String,
        @SerializedName("vip_infos")
        val vip_infos: List<VipInfo>,
        @SerializedName("transfer_time_left")
        val transfer_time_left: String,
        @SerializedName("total_storage_time")
        val total_storage_time: String,
        @SerializedName("gender")
        val gender: String,
        @SerializedName("storage_usage")
        val storage_usage: String,
        @SerializedName("is_2019_c1_user")
        val is_2019_c1_user: Int,
        @SerializedName("batch_transfer_limit")
        val batch_transfer_limit: Int,
        @SerializedName("user_speech_id")
        val user_speech_id: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nickname)
        parcel.writeString(phone)
        parcel.writeString(avatar_url)
        // The list is written as a count followed by each VipInfo inline. For two entries that is
        // int 2, then two runs of int, string, string. An empty list writes just 0.
        parcel.writeInt(vip_infos.size)
        vip_infos.forEach {
            it.writeToParcel(parcel,0)
        }
        parcel.writeString(transfer_time_left)
        parcel.writeString(total_storage_time)
        parcel.writeString(gender)
        parcel.writeString(storage_usage)
        parcel.writeInt(is_2019_c1_user)
        parcel.writeInt(batch_transfer_limit)
        parcel.writeString(user_speech_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object :Parcelable.Creator<UserInfo>{
            // Reads must follow writeToParcel field by field: three strings, the VIP list, four
            // strings, two ints, one string. Any mismatch shifts every later value.
            override fun createFromParcel(parcel: Parcel): UserInfo {
                return UserInfo(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        mutableListOf<VipInfo>().apply {
                            // The count comes first and decides how many VipInfo entries are
                            // consumed before transfer_time_left is read.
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
