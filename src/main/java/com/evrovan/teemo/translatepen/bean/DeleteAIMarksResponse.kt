/*
 * Holds the status and the AI marks returned by a delete request, with Gson names and Parcel
 * support. Status and each AIMark flatten themselves with their own writeToParcel and are rebuilt
 * by their CREATORs, with a count written between them so the reader knows how many marks follow.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeleteAIMarksResponse(
        @SerializedName("status")
        val status: Status,
        @SerializedName("ai_marks")
        val aiMarks: ArrayList<AIMark>
):Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeInt(aiMarks.size)
        for (mark in aiMarks){
            mark.writeToParcel(parcel,0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeleteAIMarksResponse> {
        override fun createFromParcel(parcel: Parcel): DeleteAIMarksResponse {
            val status = Status.CREATOR.createFromParcel(parcel)
            var count = parcel.readInt()
            val aiMarks = ArrayList<AIMark>(count)
            // Each AIMark is read from the shared parcel cursor, so a count of 2 consumes two
            // consecutive mark records.
            while (count != 0) {
                aiMarks.add(AIMark.CREATOR.createFromParcel(parcel))
                count--
            }
            return DeleteAIMarksResponse(status, aiMarks)
        }

        override fun newArray(size: Int): Array<DeleteAIMarksResponse?> {
            return arrayOfNulls(size)
        }
    }

}
