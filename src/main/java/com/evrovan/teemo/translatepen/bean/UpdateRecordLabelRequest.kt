/*
 * Sends a record's identifiers with a list of Label objects, encoded as JSON under Gson's
 * SerializedName keys and as a Parcelable for Android components. The parcel layout is three
 * strings, a label count, then each Label written by its own writeToParcel, and createFromParcel
 * reads that sequence back.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Keep
data class UpdateRecordLabelRequest(
    @SerializedName("sgid")                         val sgid: String,
    @SerializedName("device_id")                    val deviceId: String,
    @SerializedName("record_id")                    val recordId: String,
    @SerializedName("labels")                       val labels: ArrayList<Label>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(sgid)
            writeString(deviceId)
            writeString(recordId)
            // The size goes first so the reader loops the exact number of times; for example, 3
            // labels write 3 and then three Label blocks.
            writeInt(labels.size)
            labels.forEach { it.writeToParcel(parcel, 0) }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpdateRecordLabelRequest> {
            override fun createFromParcel(source: Parcel): UpdateRecordLabelRequest {
                return UpdateRecordLabelRequest(source.readString()!!, source.readString()!!, source.readString()!!,
                    arrayListOf<Label>().apply {
                        // Each pass lets Label.CREATOR consume one label's data, and a count of 0
                        // leaves the list empty.
                        repeat(source.readInt()) { add(Label.CREATOR.createFromParcel(source)) }
                    })
            }

            override fun newArray(size: Int): Array<UpdateRecordLabelRequest?> {
                return arrayOfNulls(size)
            }

        }
    }

}
