/*
 * Holds one serializable sentence record: its timing, original and foreign text and flags, keyed
 * by an id built from other constructor values.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App
import java.io.Serializable

/**
 * The id default joins userId, deviceId, sessionRemoteId, fileId, startAt and startExt with dashes
 * once at construction; a null userId becomes the text "null".
 */
@Keep
data class Sentence(
    var deviceId: String,
    val sessionRemoteId: Int,
    val fileId: Int,

    var startAt: Long,
    var endAt: Long,
    var content: String,
    var contentForeign: String,
    var smoothContent: String? = "",

    var userId: String? = App.instance?.getUserId(),
    var tag: Int = 0,
    var stop: Int = 0,
    var startExt: Int = 0,
    var multiResultWord: String = "[]",
    var soundTag: Int = 0,
    var id: String = "${userId}-${deviceId}-${sessionRemoteId}-${fileId}-${startAt}-${startExt}",
    var sentenceId: Int? = 0
) : Serializable
