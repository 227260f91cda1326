/*
 * Serializable data record for one emphasis mark; emphasisId defaults to recordId and id joined by
 * a hyphen, e.g. "r1-3".
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class Emphasis(var recordId: String,
                    val id: Int,
                    val pointTime: String?,
                    var sentenceIds: String,
                    var start: Int,
                    var emphasisId: String = "$recordId-$id"): Serializable
