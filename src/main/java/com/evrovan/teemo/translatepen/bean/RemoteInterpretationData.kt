/*
 * Holds one remote interpretation session as a mutable data class. Every field has a default
 * except equSessionId, so callers must always supply it, and language defaults to a Simplified
 * Mandarin tag.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class RemoteInterpretationData (
        var id: Long = 0,
        var createdAt: Long = 0,
        var updatedAt: Long = 0,
        val duration: Long = 0,
        var equSessionId: String,
        var language: String = "zh-cmn-Hans-CN",
        var metadata: String? = "",
        var sn: String? = "",
        var summary: String = "",
        var deviceId: String = "",
        var title: String = "",
        var sessionId: Int = 0        //远程同一会话的id

)
