/*
 * Wraps a Status, one MemoDataInfos record and an audio URL that Gson fills from JSON. The object
 * is sent as a Parcelable. Its parcel nests the children's layouts: Status's data first, then the
 * memo's data, then the URL string. The creator decodes them through each child's own CREATOR in
 * exactly that sequence.
 */
package com.evrovan.teemo.translatepen.bean

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
@SuppressLint("ParcelCreator")
data class MemoByIdResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("memo")
        val memo: MemoDataInfos,
        @SerializedName("memo_audio_url")
        val memo_audio_url: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest, 0)
        memo.writeToParcel(dest, 0)
        dest.writeString(memo_audio_url)
    }

    class MemoByIdResponseCreator : Parcelable.Creator<MemoByIdResponse> {
        override fun createFromParcel(source: Parcel): MemoByIdResponse {
            // Argument order here is the read order, so it must mirror writeToParcel. Reading the
            // memo before the Status would shift every later field.
            return MemoByIdResponse(Status.CREATOR.createFromParcel(source), MemoDataInfos.CREATOR.createFromParcel(source), source.readString()!!)
        }

        override fun newArray(size: Int): Array<MemoByIdResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = MemoByIdResponseCreator()
    }
}
