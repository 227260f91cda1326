/*
 * Serializable timed sentence inside an outline, holding its text, speaker and word alternatives
 * under the outline key plus a sentence id.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App
import java.io.Serializable

/**
 * The id default appends sentenceId to the outline key, so u, d, 3, 7, 2 give u-d-3-7-2. Later
 * field changes leave id as it was, and multiResultWords starts as an empty JSON array.
 */
@Keep
data class OutlineSentence (val userId: String? = App.getInstance()?.getUserId(),
                            var deviceId: String,
                            var remoteId: Int,
                            var outlineId: Int,
                            var sentenceId: Int,
                            var start: Long,
                            var end: Long,
                            var text: String,
                            var stop: Int = 0,
                            var speaker: String = "",
                            var multiResultWords: String = "[]",
                            var id: String = "$userId-$deviceId-$remoteId-$outlineId-$sentenceId") : Serializable {
}
