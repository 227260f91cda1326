/*
 * Holds a status, a list of AI marks and an emphasis object that Gson fills from JSON keys, and
 * writes them into a Parcel so they can be passed between Android components. writeToParcel and
 * EmphasisResponseCreator share one layout: status, then a mark count followed by that many marks,
 * then emphasis. Reading must follow exactly that order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRecordEmphasisResponse(
    @SerializedName("status") val status: Status,
    @SerializedName("ai_marks") val aiMarks: ArrayList<AIMark>,
    @SerializedName("emphasis") val emphasis: RecordEmphasis
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordEmphasisResponse> = EmphasisResponseCreator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        status.writeToParcel(parcel, 0)

        // The count goes first so the reader knows how many mark bodies follow. With three marks
        // the parcel holds 3 and then three marks; with none it holds only 0.
        parcel.writeInt(aiMarks.size)
        aiMarks.forEach {
            it.writeToParcel(parcel, 0)
        }

        emphasis.writeToParcel(parcel, 0)

    }


    override fun describeContents(): Int {
        return 0
    }

    class EmphasisResponseCreator: Parcelable.Creator<GetRecordEmphasisResponse> {
        override fun createFromParcel(parcel: Parcel): GetRecordEmphasisResponse {

            val status = Status.CREATOR.createFromParcel(parcel)

            val aiMarksSize = parcel.readInt()
            val aiMarks = ArrayList<AIMark>(aiMarksSize)
            for (i in 0 until aiMarksSize) {
                val aiMark = AIMark.CREATOR.createFromParcel(parcel)
                aiMarks.add(aiMark)
            }

            val emphasis = RecordEmphasis.CREATOR.createFromParcel(parcel)

            return GetRecordEmphasisResponse(status, aiMarks, emphasis)

        }

        override fun newArray(size: Int): Array<GetRecordEmphasisResponse?> {
            return arrayOfNulls(size)
        }
    }
}
