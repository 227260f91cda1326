/*
 * Holds one recording's metadata, filled from JSON by Gson through the serialized names, and lets
 * it travel between Android components as a Parcelable. writeToParcel writes every field in
 * constructor order, and RecordInfoCreator reads them back in exactly that order, so adding,
 * removing or reordering a field means changing both methods together. Nullable object and list
 * fields are preceded by a 1/0 presence flag, and booleans travel as ints. The companion publishes
 * the creator as the static CREATOR field.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from renaming or removing this class and its members, which Gson's
 * reflection and the CREATOR lookup both depend on.
 */
@Keep
data class RecordInfo(
        @SerializedName(value = "record_id")
        val recordId: String,
        @SerializedName(value = "title")
        val title: String,
        @SerializedName(value = "version")
        val version: String,
        @SerializedName(value = "decode_state")
        val decodeState: String,
        @SerializedName(value = "play_audio_size")
        val playAudioSize: Long,
        @SerializedName(value = "audio_duration")
        val audioDuration: String,
        @SerializedName(value = "upload_time")
        val uploadTime: String,
        @SerializedName(value = "last_modified_time")
        val lastModifiedTime: String,
        @SerializedName(value = "expired_time")
        val expiredTime: String,
        @SerializedName(value = "storageType")
        val storageType: String,
        @SerializedName(value = "extra_info")
        val extraInfo: String,
        @SerializedName(value = "transfer_state")
        val transferState: String,
        @SerializedName(value = "inTrash")
        val inTrash: Int,
        @SerializedName(value = "recommended_speaker_cnt")
        val recommendedSpeakerCnt: Int,
        @SerializedName(value = "transfer_language")
        val transferLanguage: String,
        @SerializedName(value = "transfer_order_id")
        val transferOrderId: String,
        @SerializedName(value = "current_edit_type")
        val currentEditType: String,
        @SerializedName(value = "create_time")
        val createTime: String,
        @SerializedName(value = "decode_error_info")
        val decodeErrorInfo: String,
        @SerializedName(value = "transfer_error_info")
        val transferErrorInfo: String,
        @SerializedName(value = "transfer_result_word_cnt")
        val transferResultWordCnt: Int,
        @SerializedName(value = "transfer_result_summary")
        val transferResultSummary: String,
        @SerializedName(value = "supported_speakers")
        val supportedSpeakers: String,
        @SerializedName(value = "speaker_names")
        val speakerNames: String,
        @SerializedName(value = "labels")
        val labels: ArrayList<Label>?,
        @SerializedName(value = "transfer_field")
        val transferField: String?,
        @SerializedName(value = "new_extra_info")
        val newExtraInfo: NewExtraInfo?,
        @SerializedName(value = "has_denoised_audio")
        val hasDenoisedAudio: Boolean,
        @SerializedName(value = "denosed_swich_on")
        val denosedSwichOn: Boolean,
        @SerializedName(value = "thumbnails")
        val thumbnails: List<String>?
) : Parcelable {
    // Zero means the parcel content carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each write here has a matching read at the same position in createFromParcel; a mismatch
        // shifts every later value.
        parcel.writeString(recordId)
        parcel.writeString(title)
        parcel.writeString(version)
        parcel.writeString(decodeState)
        parcel.writeLong(playAudioSize)
        parcel.writeString(audioDuration)
        parcel.writeString(uploadTime)
        parcel.writeString(lastModifiedTime)
        parcel.writeString(expiredTime)
        parcel.writeString(storageType)
        parcel.writeString(extraInfo)
        parcel.writeString(transferState)
        parcel.writeInt(inTrash)
        parcel.writeInt(recommendedSpeakerCnt)
        parcel.writeString(transferLanguage)
        parcel.writeString(transferOrderId)
        parcel.writeString(currentEditType)
        parcel.writeString(createTime)
        parcel.writeString(decodeErrorInfo)
        parcel.writeString(transferErrorInfo)
        parcel.writeInt(transferResultWordCnt)
        parcel.writeString(transferResultSummary)
        parcel.writeString(supportedSpeakers)
        parcel.writeString(speakerNames)
        // Layout is a flag, then the count, then each label. For example, two labels write 1, 2,
        // label A, label B, while null writes only 0, which the reader turns back into null.
        if (labels != null) {
            parcel.writeInt(1)
            parcel.writeInt(labels.size)
            labels.forEach {
                // Each Label writes its own fields, and createFromParcel reads them back through
                // Label.CREATOR.
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // Parcel.writeString accepts null, so this nullable field needs no flag and is read back
        // with a plain readString.
        parcel.writeString(transferField)
        // Same flag scheme as labels but without a count, since only one object follows.
        if (newExtraInfo != null) {
            parcel.writeInt(1)
            newExtraInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Both booleans are stored as 1 or 0, and the reader maps any nonzero int to true.
        parcel.writeInt(if (hasDenoisedAudio) 1 else 0)
        parcel.writeInt(if (denosedSwichOn) 1 else 0)
        // writeStringList records a null list distinctly, so createStringArrayList at the end of
        // the read returns null for it.
        parcel.writeStringList(thumbnails)
    }

    class RecordInfoCreator : Parcelable.Creator<RecordInfo> {
        /**
         * Non-null String fields are read with !!, so a parcel holding null in one of those
         * positions throws NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel): RecordInfo {
            return RecordInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) {
                        // The count is read only after a nonzero flag, mirroring the write side.
                        val size = parcel.readInt()
                        val labels = ArrayList<Label>(size)
                        repeat(size) {
                            // Each Label is rebuilt from the parcel in the order it was written.
                            labels.add(Label.CREATOR.createFromParcel(parcel) as Label)
                        }
                        labels
                    } else {
                        null
                    },
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // A nonzero flag means the NewExtraInfo fields follow immediately.
                        NewExtraInfo.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.createStringArrayList())
        }

        /**
         * Returns an array of nulls of the requested size, which the framework fills when
         * unparceling arrays of records.
         */
        override fun newArray(size: Int): Array<RecordInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a public static field on RecordInfo, which is where Android
         * looks for a Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RecordInfo> = RecordInfoCreator()
    }
}
