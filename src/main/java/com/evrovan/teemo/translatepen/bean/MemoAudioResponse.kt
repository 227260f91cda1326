/*
 * Pairs a Status with a memo id and a play URL. Gson fills the fields from JSON by their
 * SerializedName keys, and the object crosses Android components as a Parcelable. writeToParcel
 * writes the Status first and then the two strings, and the creator reads them back in that order,
 * so the two must change together.
 */
package com.evrovan.teemo.translatepen.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
@SuppressLint("ParcelCreator")
data class MemoAudioResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("memo_id")
        val memo_id: String,
        @SerializedName("play_url")
        val play_url: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        dest.writeString(memo_id)
        dest.writeString(play_url)
    }

    class AudioResponseCreator : Parcelable.Creator<MemoAudioResponse> {
        override fun createFromParcel(source: Parcel): MemoAudioResponse {
            // Arguments are evaluated left to right, so the reads run Status, memo_id, play_url. A
            // null in either string slot throws at the non-null assertion.
            return MemoAudioResponse(Status.CREATOR.createFromParcel(source), source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<MemoAudioResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a real static field, which is the name Android looks up to
         * rebuild the object.
         */
        @JvmField
        val CREATOR = AudioResponseCreator()
    }

}
