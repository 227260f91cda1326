package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.CloudStatus
import com.google.gson.Gson

/**
 *  服务器端的存储格式
 */
@Keep
data class RemoteCloud(
        var equSessionId: String,
        var remoteId: Int,
        var id: Long,

        var voiceId: String? = "",
        var voiceVersion: Long? = 0,
        var voiceUrl: String? = "",

        var voiceInfo: String? = "",
        var voiceInfoUrl: String? = "",

        var contentId: String? = "",
        var contentVersion: Long? = 0,
        var contentUrl: String? = "",

        var mp3Id: String? = "",
        var mp3Url: String? = "",

        var status: CloudStatus = CloudStatus.New,
        var metadata: String? = "",
        var createdAt: Long? = 0,
        var updatedAt: Long = 0,
        var source: Int = 0,
        var recommendedSpeakerCount: Int = 0,
        var speakersResult: List<Int>? = null,
        var speakersName: List<String>? = null,
        var transStatus: Int = 0,
        var fullTransStatus: Int = 0,

        var trans_time_left: Long = 0,
        var trans_time_left_6: Long = 0,
        var trans_time_left_9: Long = 0,
        var cloudId: String = "",
        var sn: String? = "",
        var language: String? = "zh-cmn-Hans-CN"
){
    /** The local row for this server entry; cloudId is the local one computed by Cloud. */
    fun toCloud() = Cloud(equSessionId, remoteId, id, voiceId, voiceVersion, voiceUrl, voiceInfo, voiceInfoUrl, contentId,
            contentVersion, contentUrl, mp3Id, mp3Url, status ?: CloudStatus.New, metadata, language ?: "", createdAt, updatedAt,   // Gson leaves status null when the server sends none
            speakers = speakersResult?.let { Gson().toJson(it) } ?: "", speakersName = speakersName?.let { Gson().toJson(it) } ?: "",
            recommendSpeaker = recommendedSpeakerCount, sn = sn)
}
