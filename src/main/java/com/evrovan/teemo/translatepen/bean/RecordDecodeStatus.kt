/*
 * Describes a record's decoding status as a percentage, a ready flag, error text and a state
 * string, filled by Gson and passed through Parcel. Fields are written in declaration order, and
 * DecodeStatusCreator reads them back in that same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class RecordDecodeStatus(
        @SerializedName("record_id") val record_id : String,
        @SerializedName("progress_percent") val progress_percent : Float,
        @SerializedName("ready_transfer") val ready_transfer : Boolean,
        @SerializedName("error_info") val error_info : String,
        @SerializedName("decode_state") val decode_state : String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeString(record_id)
            writeFloat(progress_percent)
            // The flag is stored as an int, true as 1 and false as 0; createFromParcel turns any
            // non-zero value back into true.
            writeInt(if (ready_transfer) 1 else 0)
            writeString(error_info)
            writeString(decode_state)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RecordDecodeStatus> = DecodeStatusCreator()
    }

    class DecodeStatusCreator : Parcelable.Creator<RecordDecodeStatus> {

        override fun createFromParcel(source: Parcel): RecordDecodeStatus {
            with(source){
                return RecordDecodeStatus(
                        record_id = readString()!!,
                        progress_percent = readFloat(),
                        ready_transfer = readInt() != 0,
                        error_info = readString()!!,
                        decode_state = readString()!!)

            }
        }

        override fun newArray(size: Int): Array<RecordDecodeStatus?> {
            return arrayOfNulls(size)
        }
    }

}
