/*
 * Serializable record of a user's memo with its text, times, transfer state, language, duration
 * and trash flag.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import java.io.Serializable

/**
 * id defaults to "userId-memoId" ("u1" and "m2" give "u1-m2") and is fixed at construction, though
 * userId and memoId stay mutable.
 */
@Keep
data class Memo(
        var userId: String ,
        var memoId: String ,
        var sessionId: Int,
        var title: String ,
        var content: String,
        var createTime: String = "",
        var lastEditTime: String="",
        var extraInfo:String = "",
        var tranferState:String = "",
        var tranferErrorInfo: String = "",
        var language:String="",
        var duration:String="",
        var inTrash:Int=0,
        var id: String = "${userId}-${memoId}"): Serializable
