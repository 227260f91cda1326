/*
 * Describes one non-speech sound by id and NonSpeechSoundType, with start and end times kept as
 * strings. Gson maps it to snake_case JSON, and Parcelable lets Android pass it between
 * components.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NonSpeechSoundInfo(
        @SerializedName(value = "id")
        var id: Int,
        @SerializedName(value = "type")
        var type: NonSpeechSoundType,
        @SerializedName(value = "start_time")
        var startTime: String,
        @SerializedName(value = "end_time")
        var endTime: String
) : Parcelable {

    /**
     * Writes id, type name, start, then end. createFromParcel must read them in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type.name)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NonSpeechSoundInfo> {
        /**
         * valueOf throws on an unknown type name, and each !! throws if a string came back null.
         */
        override fun createFromParcel(parcel: Parcel): NonSpeechSoundInfo {
            return NonSpeechSoundInfo(
                    parcel.readInt(), NonSpeechSoundType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NonSpeechSoundInfo?> {
            return arrayOfNulls(size)
        }
    }
}
