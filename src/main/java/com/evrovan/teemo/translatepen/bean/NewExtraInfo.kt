/*
 * Holds recording settings that Gson maps to and from snake_case JSON keys and that Android can
 * pass between components as a Parcel. writeToParcel and CREATOR.createFromParcel must match field
 * by field in the same order. Each nullable field other than the string ones is preceded by an int
 * flag: 1 when a value follows, 0 when none does. Enums are stored by their constant name.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NewExtraInfo(
        @SerializedName("record_type")
        var recordType: AudioType,
        @SerializedName("address")
        var address: Address? = null,
        @SerializedName("memo_id")
        var memoId: String,
        @SerializedName("record_model")
        var recordModel: RecordModel,
        @SerializedName("sn")
        var sn: String,
        @SerializedName("hide_silence")
        var hideSilence: Boolean? = false,
        @SerializedName("applause_and_laugh")
        var applauseAndLaugh: Boolean = false,
        @SerializedName("outline_off")
        var outlineOff: Boolean = true,
        @SerializedName("denoise_mode")
        var denoiseMode: Int? = 0,
        @SerializedName("denoise_switch")
        var denoiseSwitch: Boolean? = false,
        @SerializedName("skip_empty_audio")
        var skipEmptyAudio: Boolean? = false
) : Parcelable {

    /**
     * Writes the fields in constructor order. createFromParcel reads them back in exactly this
     * order, so adding or reordering a field means changing both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recordType.name)
        // A 0 flag makes the reader return null without calling Address.CREATOR. A 1 flag means
        // the address writes its own fields next.
        if (address != null) {
            parcel.writeInt(1)
            address?.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        parcel.writeString(memoId)
        parcel.writeString(recordModel.name)
        parcel.writeString(sn)
        // A set nullable Boolean takes two ints: the flag 1, then 1 or 0. For example, false
        // writes 1,0, while null writes only 0.
        if (hideSilence != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (hideSilence!!) 1 else 0)
        }  else parcel.writeInt(0)
        // Non-null Booleans take a single int with no presence flag.
        parcel.writeInt(if (applauseAndLaugh) 1 else 0)
        parcel.writeInt(if (outlineOff) 1 else 0)
        if (denoiseMode != null) {
            parcel.writeInt(1)
            parcel.writeInt(denoiseMode!!)
        } else parcel.writeInt(0)
        if (denoiseSwitch != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (denoiseSwitch!!) 1 else 0)
        } else parcel.writeInt(0)
        if (skipEmptyAudio != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (skipEmptyAudio!!) 1 else 0)
        } else parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewExtraInfo> {
        /**
         * Arguments are evaluated left to right, which matches the write order. valueOf throws if
         * a stored name is not an enum constant, and each readString()!! throws if that string was
         * null.
         */
        override fun createFromParcel(parcel: Parcel): NewExtraInfo {
            return NewExtraInfo(
                    AudioType.valueOf(parcel.readString()!!),
                    // address
                    if (parcel.readInt() == 0) null else Address.CREATOR.createFromParcel(parcel),
                    parcel.readString()!!, // memoid
                    RecordModel.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<NewExtraInfo?> {
            return arrayOfNulls(size)
        }
    }
}
