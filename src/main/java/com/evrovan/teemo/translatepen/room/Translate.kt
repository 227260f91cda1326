/*
 * Carries one translation entry for a device, remote session and language pair, flagged as source
 * or translated text.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App

/**
 * Defaults are evaluated in order, so id uses the App userId; u1, d9 and 1000 give u1-d9-1000, and
 * a null userId gives null-d9-1000.
 */
@Keep
data class Translate(
        var deviceId: String,//设备ID
        var remoteId: Int,//远程唯一ID
        var sessionRemoteId: Int,//远程session唯一ID
        var createOn: Long,//创建时间
        var from: String,//语言种类，方言类型
        var to: String,//语言种类，方言类型
        var fromLanguage: String,
        var toLanguage: String,
        var isSource: Int,//0译文,1原文
        var tts: String,//tts路径
        var translateSessionId: Long = 0,
        var userId: String? = App.getInstance()?.userId,//userId
        var id: String = "$userId-$deviceId-$createOn"// userId-deviceId-createOn
)
