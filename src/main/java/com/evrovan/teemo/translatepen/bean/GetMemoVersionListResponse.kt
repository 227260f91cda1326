/*
 * Holds the status and list of memo version entries from a version-list response. Gson fills the
 * fields by their serialized names, and @Keep keeps the class through code shrinking. The list is
 * parcelled as a count followed by each entry, and the creator rebuilds it by reading the count
 * and then that many entries.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class GetMemoVersionListResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("version_infos")
        val version_infos: ArrayList<MemoVersionInfos>
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        // The size prefix is the only way the reader knows where the list ends.
        dest.writeInt(version_infos.size)
        version_infos.forEach { it.writeToParcel(dest,0) }
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetMemoVersionListResponse> = GetMemoVersionListResponseCreator()
    }

     class GetMemoVersionListResponseCreator : Parcelable.Creator<GetMemoVersionListResponse> {
        override fun createFromParcel(source: Parcel): GetMemoVersionListResponse {
            val status = Status.CREATOR.createFromParcel(source)
            val temp_count = source.readInt()
            // A negative count would make the ArrayList constructor throw.
            val version_infos = ArrayList<MemoVersionInfos>(temp_count)
            (1..temp_count).mapTo(version_infos) { MemoVersionInfos.CREATOR.createFromParcel(source) }
            return GetMemoVersionListResponse(
                status, version_infos
            )
        }

        override fun newArray(size: Int): Array<GetMemoVersionListResponse?> {
            return arrayOfNulls(size)
        }
    }


}
