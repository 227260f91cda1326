/*
 * Holds a record's detail: status, record id, waveform, playback and denoised audio URLs, optional
 * note content and collection id. It is parcelled field by field in declaration order. The content
 * field is nullable, so it travels behind a 1/0 presence flag, and the creator reads that flag to
 * decide whether to rebuild a RecordContent or pass null.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetRecordDetailResponse(
    @SerializedName("status")
    val status: Status,//响应状态
    @SerializedName("record_id")
    val record_id: String,//record_id
    @SerializedName("waveform_url")
    val waveform_url: String,//波形url
    @SerializedName("playback_url")
    val playback_url: String,//回放音频url
    @SerializedName("content")
    val content: RecordContent?,//笔记内容
    @SerializedName("denoised_audio_url")
    val denoisedAudioUrl: String,//降噪音频url
    @SerializedName("collection_id")
    val collectionId: String//收集ID
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        status.writeToParcel(dest,0)
        dest.writeString(record_id)
        dest.writeString(waveform_url)
        dest.writeString(playback_url)
        // A 1 is written before the content when it is present and a 0 when it is absent. Without
        // this flag the reader could not tell whether RecordContent bytes follow.
        if (content != null) {
            dest.writeInt(1)
            content.writeToParcel(dest,0)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(denoisedAudioUrl)
        dest.writeString(collectionId)
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetRecordDetailResponse> = GetRecordDetailResponseCreator()
    }

    class GetRecordDetailResponseCreator: Parcelable.Creator<GetRecordDetailResponse> {
        override fun createFromParcel(source: Parcel): GetRecordDetailResponse {
           // Reads the status, three strings, the flag, the optional content, then two strings.
           // Example: with content null the writer emits 0, readInt() returns 0, null is passed,
           // and the next readString() yields denoisedAudioUrl. Every readString()!! throws on a
           // null string.
           return GetRecordDetailResponse(
               Status.CREATOR.createFromParcel(source),source.readString()!!,source.readString()!!
                , source.readString()!!,
                    if(source.readInt() != 0) RecordContent.CREATOR.createFromParcel(source) else null,source.readString()!!,source.readString()!!)
        }

        override fun newArray(size: Int): Array<GetRecordDetailResponse?> {
           return arrayOfNulls(size)
        }

    }
}
