/*
 * Holds the metadata of one recording as a serializable data class, with every field but deviceId,
 * remoteId and recordId given a default. The state fields (edit type, transfer, decode, storage)
 * store enum constant names as strings and start at each enum's undefined value. The id is built
 * from the user, device, remote and record identifiers, so the same record seen by two users gets
 * two ids.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App
import java.io.Serializable
import java.util.ArrayList

@Keep
data class Record constructor(
        var deviceId: String,
        var remoteId: Int,
        var recordId: String,
        var objectKey: String = "",
        var version: String = "",
        var playAudioSize: Long = 0L,
        var extraInfo: String = "",
        var inTrash: Int = 0,
        var recommendedSpeakerCnt: Int = 0,
        var transferLanguage: String = "",
        var transferOrderId: String = "",
        var currentEditType: String = RecordEditType.RET_UNDEFINED.name,
        var createTime: String = "",
        var uploadTime: String = "",
        var updateTime: String = "",
        var expiredTime: String = "",
        val userId: String? = App.getInstance()?.getUserId(),
        var supportedSpeakers: String = "",
        var speakerNames: String = "",       //声纹名
        var title: String = "",
        var currentSpeaker: Int = 1,  //当前所使用的说话人信息
        var smooth: Int = 0,  //是否美化过
        var transferState: String = RecordTransferState.RTS_UNDEFINED.name, //转写状态
        var decodeState: String = RecordDecodeState.RDS_UNDEFINED.name, //解码状态
        var audioDuration: String = "", // 录音时间
        var storageType: String = RecordStorageType.RST_UNDEFINED.name, //存储位置
        var editStatus: Int = 0, //编辑状态
        var subVersion: String = "", //子格式版本
        var currentFormatVersion: String = "", //当前格式版本
        var createFormatVersion: String = "", //创建时格式版本
        var outlineSwitch: Int = 0, //提纲开关
        var soundInfoSwitch: Int = 0, //波形图开关
        var smartPlaySwitch: Int = 0, //智能播放开关
        var newExtraInfo: String = "",
        var summary: String = "", //会议简报
        var labels: String = "", //标签
        var hasDenoisedAudio: Int = 0, //是否有降噪音频
        var denosedSwichOn:  Int = 0, //降噪音频开关是否开启
        var thumbnail: List<String> = ArrayList(), //缩略图
        val collectionId: String = "",
        var id: String = "$userId-$deviceId-$remoteId-$recordId") : Serializable
