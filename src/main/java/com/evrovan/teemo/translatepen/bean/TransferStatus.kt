/*
 * Carries a recording's transfer state, parsed from JSON by Gson and passed between Android
 * components as a Parcelable. writeToParcel and TransferStatusCreator must handle the seven fields
 * in the same order and with the same types, so adding or reordering a field means changing both
 * together.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson maps the key trans_state onto trans_status, and maps try_speed_up, speed_up_times and
 * time_save onto camelCase properties.
 */
@Keep
data class TransferStatus(
    @SerializedName("record_id")
    val record_id:String,
    @SerializedName("trans_state")
    val trans_status:String,
    @SerializedName("error_info")
    val error_info:String,
    @SerializedName("progress_percent")
    val progress_percent:Float,
    @SerializedName("try_speed_up")
    val trySpeedUp:SpeedUpTransferState,
    @SerializedName("speed_up_times")
    val speedUpTimes:Float,
    @SerializedName("time_save")
    val timeSave:String
) :Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(record_id)
        parcel.writeString(trans_status)
        parcel.writeString(error_info)
        parcel.writeFloat(progress_percent)
        // The enum travels as its constant name, and the creator rebuilds it with valueOf, which
        // throws if the name matches no SpeedUpTransferState constant.
        parcel.writeString(trySpeedUp.name)
        parcel.writeFloat(speedUpTimes)
        parcel.writeString(timeSave)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransferStatus> = TransferStatusCreator()
    }

    class TransferStatusCreator :Parcelable.Creator<TransferStatus> {
        override fun createFromParcel(parcel: Parcel): TransferStatus {
            return TransferStatus(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readFloat(),
                SpeedUpTransferState.valueOf(parcel.readString()!!),
                parcel.readFloat(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TransferStatus?> {
            return arrayOfNulls(size)
        }

    }

}
