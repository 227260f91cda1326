/*
 * Represents a batch of memos returned with a Status, with Gson filling memo_list from the key of
 * the same name. writeToParcel writes the Status, then the memo count, then each MemoDataInfos
 * record. The creator rebuilds the list by reading that many records through
 * MemoDataInfos.CREATOR.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class GetBatchMemosResponse (
        @SerializedName("status")
        val status: Status,
        @SerializedName("memo_list")
        val memo_list: ArrayList<MemoDataInfos>
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        // This count is the size prefix the reader depends on; two memos write 2 and then two
        // records, so the loop in createFromParcel runs twice.
        dest.writeInt(memo_list.size)
        memo_list.forEach {
            it.writeToParcel(dest,0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetBatchMemosResponse> = BatchMemosResponseCreator()
    }

    class BatchMemosResponseCreator : Parcelable.Creator<GetBatchMemosResponse> {
        override fun createFromParcel(source: Parcel): GetBatchMemosResponse {
            val status:Status = Status.CREATOR.createFromParcel(source)
            val size = source.readInt()
            // The capacity is set to the stored count, so adding the records never makes the list
            // grow.
            val arrayListOf:ArrayList<MemoDataInfos> = ArrayList(size)
            var start:Int = size
            while (start != 0){
                start--
                arrayListOf.add(MemoDataInfos.CREATOR.createFromParcel(source))
            }
            return GetBatchMemosResponse(
                    status,
                    arrayListOf
            )
        }

        override fun newArray(size: Int): Array<GetBatchMemosResponse?> {
            return arrayOfNulls(size)
        }
    }

}
