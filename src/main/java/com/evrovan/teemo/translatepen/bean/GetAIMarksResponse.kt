/*
 * Holds a Status and a list of AIMark entries. To parcel a list of varying length, writeToParcel
 * stores its size ahead of the entries, and createFromParcel uses that count to read back exactly
 * that many AIMark records.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetAIMarksResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("ai_marks") val aiMarks: ArrayList<AIMark>
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel,0)

        // For example, two marks give the layout Status, 2, mark, mark. An empty list writes only
        // 0 and reads back as an empty ArrayList.
        parcel.writeInt(aiMarks.size)
        for (i in aiMarks){
            i.writeToParcel(parcel,0)
        }
    }

    class GetAIMarksResponseCreator : Parcelable.Creator<GetAIMarksResponse>{
        override fun newArray(size: Int): Array<GetAIMarksResponse?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(`in`: Parcel): GetAIMarksResponse {
            val st = Status.CREATOR.createFromParcel(`in`)
            val len = `in`.readInt()
            // The count also sets the list's initial capacity; a negative value from a malformed
            // parcel makes the ArrayList constructor throw.
            val list = ArrayList<AIMark>(len)

            for (i in 0 until len){
                list.add(AIMark.CREATOR.createFromParcel(`in`))
            }
            return GetAIMarksResponse(st,list)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetAIMarksResponse> = GetAIMarksResponseCreator()
    }
}
