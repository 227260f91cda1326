package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AssetInfo(
        // 资产ID
        @SerializedName("asset_id")
        val asset_id:String,
        // 名称
        @SerializedName("name")
        val name:String,
        // 商品ID
        @SerializedName("goods_id")
        val goods_id:String,
        // 商品类型
        @SerializedName("goods_type")
        val goods_type: String,
        // 时长
        @SerializedName("value_duration")
        val value_duration: String,
        // 次数
        @SerializedName("value_int")
        val value_int:Long,
        // 最大时长
        @SerializedName("max_value_duration")
        val max_value_duration: String,
        // 最大次数
        @SerializedName("max_value_int")
        val max_value_int:Long,
        // 有效期from
        @SerializedName("expire_from")
        val expire_from: String,
        // 有效期to
        @SerializedName("expire_to")
        val expire_to: String,
        // 创建时间
        @SerializedName("create_time")
        val create_time: String,
        // 资产来源类型
        @SerializedName("source_type")
        val source_type: String,
        // 资产来源信息
        @SerializedName("source_info")
        val source_info: String,
        // 传输速度
        @SerializedName("transfer_speed")
        val transfer_speed: String,
        // 是否可以加速
        @SerializedName("can_boost")
        val can_boost: Boolean
) : android.os.Parcelable {

    companion object {
        @JvmField val CREATOR = AssetInfoCreator()
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special content flags are reported.
        return 0
    }

    /**
     * Fields must be written in exactly the order createFromParcel reads them. A new field has to
     * be added at the same position on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(asset_id)
        parcel.writeString(name)
        parcel.writeString(goods_id)
        parcel.writeString(goods_type)
        parcel.writeString(value_duration)
        parcel.writeLong(value_int)
        parcel.writeString(max_value_duration)
        parcel.writeLong(max_value_int)
        parcel.writeString(expire_from)
        parcel.writeString(expire_to)
        parcel.writeString(create_time)
        parcel.writeString(source_type)
        parcel.writeString(source_info)
        parcel.writeString(transfer_speed)
        // Parcel has no boolean writer here, so the flag is stored as 1 or 0 and read back as
        // readInt() != 0.
        parcel.writeInt(if (can_boost) 1 else 0)
    }

    class AssetInfoCreator : Parcelable.Creator<AssetInfo> {
        /**
         * Reads six strings and longs in the same sequence writeToParcel used. value_int and
         * max_value_int are the only longs, at positions six and eight.
         */
        override fun createFromParcel(source: Parcel): AssetInfo {
            with(source) {
                return AssetInfo(
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readLong(),
                        readString(),
                        readLong(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<AssetInfo?> {
            return arrayOfNulls(size)
        }
    }
}
