/*
 * Holds one asset record that Gson reads from JSON through the SerializedName keys, and lets it
 * pass between Android components as a Parcelable. writeToParcel and
 * AssetInfoCreator.createFromParcel must keep the same field order and types: twelve strings, two
 * longs and one int. Adding or reordering a constructor field means changing both in step, or
 * every later read shifts and returns wrong values.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AssetInfo(
        // 资产ID
        @SerializedName("asset_id")
        val assetId:String,
        // 名称
        @SerializedName("name")
        val name:String,
        // 商品ID
        @SerializedName("goods_id")
        val goodsId:String,
        // 商品类型
        @SerializedName("goods_type")
        val goodsType: String,
        // 时长
        @SerializedName("value_duration")
        val valueDuration: String,
        // 次数
        @SerializedName("value_int")
        val valueInt:Long,
        // 最大时长
        @SerializedName("max_value_duration")
        val maxValueDuration: String,
        // 最大次数
        @SerializedName("max_value_int")
        val maxValueInt:Long,
        // 有效期from
        @SerializedName("expire_from")
        val expireFrom: String,
        // 有效期to
        @SerializedName("expire_to")
        val expireTo: String,
        // 创建时间
        @SerializedName("create_time")
        val createTime: String,
        // 资产来源类型
        @SerializedName("source_type")
        val sourceType: String,
        // 资产来源信息
        @SerializedName("source_info")
        val sourceInfo: String,
        // 传输速度
        @SerializedName("transfer_speed")
        val transferSpeed: String,
        // 是否可以加速
        @SerializedName("can_boost")
        val canBoost: Boolean
) : android.os.Parcelable {

    companion object {
        @JvmField val CREATOR = AssetInfoCreator()
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assetId)
        parcel.writeString(name)
        parcel.writeString(goodsId)
        parcel.writeString(goodsType)
        parcel.writeString(valueDuration)
        // valueInt is written as a long between the valueDuration and maxValueDuration strings, so
        // the reader must call readLong at this same position.
        parcel.writeLong(valueInt)
        parcel.writeString(maxValueDuration)
        parcel.writeLong(maxValueInt)
        parcel.writeString(expireFrom)
        parcel.writeString(expireTo)
        parcel.writeString(createTime)
        parcel.writeString(sourceType)
        parcel.writeString(sourceInfo)
        parcel.writeString(transferSpeed)
        // canBoost is written as the int 1 or 0, and createFromParcel maps any nonzero int back to
        // true.
        parcel.writeInt(if (canBoost) 1 else 0)
    }

    class AssetInfoCreator : Parcelable.Creator<AssetInfo> {
        /**
         * Reads six strings and longs in the same sequence writeToParcel used. valueInt and
         * maxValueInt are the only longs, at positions six and eight.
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

        /**
         * Each slot of the returned array starts as null.
         */
        override fun newArray(size: Int): Array<AssetInfo?> {
            return arrayOfNulls(size)
        }
    }
}
