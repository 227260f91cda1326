/*
 * Holds one record's cloud copy: the ids, versions and URLs of its voice, content and mp3 files,
 * its sync status, speaker choices and device SN.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App

@Keep
data class Cloud(var equSessionId: String,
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
                 var language: String = "",
                 var createdAt: Long? = 0,
                 var updatedAt: Long = 0,
                 val userId: String? = App.instance?.userId,
                 var speakers: String = "",
                 var speakersName: String = "",
                 var recommendSpeaker: Int = 0,
                 var selectSpeaker: Int = 0,
                 var sn: String? = null, // 设备SN
                 var distinguishFlag: Int = 0,
                 var cloudId: String = "$userId-${equSessionId}-${remoteId}" // 根据 userId-equSessionId-remoteId 组成的唯一id
)
