/*
 * Holds a memo lookup result (a status, an audio URL string and the memo) and flattens it to and
 * from an Android Parcel. writeToParcel writes the three fields in a fixed order, and the nested
 * creator reads them back in that same order, so the two must change together. This class is not a
 * data class, so equality, hashing and toString are written by hand over the same three fields.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GetMemoByIdResponse(
    @SerializedName("status")
    private val status: Status,
    @SerializedName("memo_audio_url")
    private val memo_audio_url: String,
    @SerializedName("memo")
    val memo: MemoDataInfos
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nested parts get flags 0 rather than the caller's flags. Writing them status first, then
        // URL, then memo is the order the creator depends on.
        status.writeToParcel(dest,0)
        dest.writeString(memo_audio_url)
        memo.writeToParcel(dest,0)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetMemoByIdResponse> = GetMemoByIdResponseCreator()
    }

     class GetMemoByIdResponseCreator : Parcelable.Creator<GetMemoByIdResponse> {
        override fun createFromParcel(source: Parcel): GetMemoByIdResponse {
            // Kotlin evaluates arguments left to right, which keeps the reads in write order.
            // readString()!! throws if a null string sits at that position.
            return GetMemoByIdResponse(
                Status.CREATOR.createFromParcel(source), source.readString()!!, MemoDataInfos.CREATOR.createFromParcel(
                    source
                )
            )
        }

        override fun newArray(size: Int): Array<GetMemoByIdResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetMemoByIdResponse) return false

        if (status != other.status) return false
        if (memo_audio_url != other.memo_audio_url) return false
        if (memo != other.memo) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the three field hashes with the usual multiplier of 31, so responses that
        // equals() treats as equal always hash alike.
        var result = status.hashCode()
        result = 31 * result + memo_audio_url.hashCode()
        result = 31 * result + memo.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetMemoByIdResponse(status=$status, memo_audio_url=$memo_audio_url, memo=$memo)"
    }


}
