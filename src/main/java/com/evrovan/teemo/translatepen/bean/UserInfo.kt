/*
 * Holds the account profile that Gson fills from the JSON keys named in the SerializedName
 * annotations, and lets it be passed in a Parcel. writeToParcel writes the fields in constructor
 * order, with the VipInfo list written as a count followed by each entry. CREATOR reads them back
 * in exactly that order, so both sides must change together or every later field is read from the
 * wrong bytes. Only loginType may come back null.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class UserInfo(
        @SerializedName("nickname")           val nickname: String,
        @SerializedName("phone")              val phone: String,
        @SerializedName("avatar_url")         val avatar_url: String,
        @SerializedName("vip_infos")          val vipInfos: ArrayList<VipInfo>,
        @SerializedName("vip_expired_time")   val vip_expired_time: String,
        @SerializedName("transfer_time_left") val transfer_time_left: String,
        @SerializedName("total_storage_time") val total_storage_time: String,
        @SerializedName("gender")             val gender: String,
        @SerializedName("storage_usage")      val storage_usage: String,
        @SerializedName("is_2019_c1_user")    val is_2019_c1_user: Int,
        @SerializedName("batch_transfer_limit")
        val batchTransferLimit: Int,
        @SerializedName("user_speech_id")     val userSpeechId: String,
        @SerializedName("login_type")         val loginType: String?

): Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserInfo> = object : Parcelable.Creator<UserInfo> {

            override fun createFromParcel(source: Parcel): UserInfo {
                // Each !! throws if the parcel holds a null string at that position.
                return UserInfo(source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        arrayListOf<VipInfo>().apply {
                            val vipInfoSize = source.readInt()
                            // Runs vipInfoSize times, e.g. 2 downTo 1 reads two entries, and a
                            // count of 0 runs no iteration and yields an empty list.
                            for (i in vipInfoSize downTo 1) {
                                this.add(VipInfo.CREATOR.createFromParcel(source))
                            }
                        },
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readInt(),
                        source.readInt(),
                        source.readString()!!,
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<UserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nickname)
        dest.writeString(phone)
        dest.writeString(avatar_url)
        dest.writeInt(vipInfos.size)
        // Each entry is written inline rather than through writeParcelable, so no class name
        // precedes it and the reader must call VipInfo.CREATOR directly.
        vipInfos.forEach { it.writeToParcel(dest, 0) }
        dest.writeString(vip_expired_time)
        dest.writeString(transfer_time_left)
        dest.writeString(total_storage_time)
        dest.writeString(gender)
        dest.writeString(storage_usage)
        dest.writeInt(is_2019_c1_user)
        dest.writeInt(batchTransferLimit)
        dest.writeString(userSpeechId)
        // loginType is the only nullable field, so it is read back without an assertion.
        dest.writeString(loginType)
    }
}
