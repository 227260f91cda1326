/*
 * Lists recording modes whose Gson names equal their constant names, and maps each RecordType to
 * one of them.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.evrovan.teemo.translatepen.room.RecordType

@Keep
enum class RecordModel {
    @SerializedName("RM_DEFAULT")
    RM_DEFAULT,

    @SerializedName("RM_STANDARD")
    RM_STANDARD,

    @SerializedName("RM_INTERVIEW")
    RM_INTERVIEW,

    @SerializedName("RM_SPEECH")
    RM_SPEECH,

    @SerializedName("RM_MEMO")
    RM_MEMO,

    @SerializedName("RM_MUSIC")
    RM_MUSIC,

    @SerializedName("RM_MEETING")
    RM_MEETING,

    @SerializedName("RM_PHONE")
    RM_PHONE,

    @SerializedName("RM_TRAINNING")
    RM_TRAINNING;

    companion object {
        /**
         * This when has no else branch, so as an expression it must cover every RecordType value,
         * and adding a RecordType entry means adding a branch here. No RecordType maps to
         * RM_DEFAULT, so this method never returns it.
         */
        fun fromRecordType(recordType : RecordType) : RecordModel{
            return when(recordType){
                RecordType.Common -> RecordModel.RM_STANDARD
                RecordType.News -> RecordModel.RM_INTERVIEW
                RecordType.Speech->RecordModel.RM_SPEECH
                RecordType.Memo -> RecordModel.RM_MEMO
                RecordType.Music -> RecordModel.RM_MUSIC
                RecordType.Meeting -> RecordModel.RM_MEETING
                RecordType.Phone -> RecordModel.RM_PHONE
                RecordType.Training -> RecordModel.RM_TRAINNING
            }
        }
    }
}
