/*
 * Holds one retransmission range of a session file, from start to end with its recognized index,
 * keyed by user, session, file and start.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App

@Keep
data class Retransmission(
        val sessionId: Int,
        val fileId: Int,
        val createOn:Long,
        val start: Long,
        var end: Long,
        var recognizedIndex: Long,
        var userId: String? = App.instance?.userId,
        var id: String = "${userId}-$sessionId-$fileId-$start")
