/*
 * Holds a serializable record of one sound segment tied to a sentence, with its times and type
 * kept as strings.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import java.io.Serializable

/**
 * The id default is recordId and soundInfoId joined by a dash; it is set once and not recomputed.
 */
@Keep
data class SoundInfo(
        var recordId: String,
        var soundInfoId: Int,
        var sentenceId: Int,
        var startTime: String,
        var endTime: String,
        var type: String,

        var id: String = "${recordId}-${soundInfoId}"

) : Serializable
