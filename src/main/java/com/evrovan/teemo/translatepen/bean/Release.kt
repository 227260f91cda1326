/*
 * Holds one release's id, version text, update descriptions and three Int flags.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class Release(
        var release_id: Long,
        val version: String, // 版本号
        val brief_updates: String, // 简要描述
        val updates: String,  //更新内容
        val push_notice: Int, // 是否push
        val alert: Int,
        val silent_alert: Int
)
