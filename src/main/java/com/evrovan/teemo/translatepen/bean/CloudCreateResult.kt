/*
 * Holds ids, URLs and versions; with no @SerializedName, JSON keys must match the property names
 * exactly.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class CloudCreateResult(
        val id: Long,
        val voiceId: String?,
        val voiceUrl: String?,
        val voiceVersion: Long?,
        val equSessionId: String,
        val contentId: String,
        val contentUrl: String,
        val contentVersion: Long?,
        val listVersion: Long
)
