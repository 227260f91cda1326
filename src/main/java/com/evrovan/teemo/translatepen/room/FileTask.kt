/*
 * Describes one file from a device session as a data record, carrying its sync, front-end and
 * recognition statuses and two progress indexes.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App

/**
 * Defaults are computed once, at construction: userId comes from the app instance and may be null,
 * which prints as "null" inside id. The id joins userId, deviceId, sessionId and fileId with
 * hyphens, e.g. "u1-d2-3-4", and does not follow later changes to those fields.
 */
@Keep
data class FileTask(var token: String,
                    var deviceId: String,
                    var sn: String?,
                    var sessionId: Int,
                    var fileId: Int,
                    var createOn: Long,
                    var duration: Int,
                    var length: Int,
                    var json: String,
                    var syncStatus: SyncStatus,
                    var frontStatus: FrontStatus = FrontStatus.Created,
                    var recognizeStatus: RecognizeStatus = RecognizeStatus.Created,
                    var recognizing: Int,
                    var wave: ByteArray? = null,
                    var userId: String? = App.getInstance()?.getUserId(),
                    var id: String = "$userId-$deviceId-$sessionId-$fileId",
                    var recognizedIndex: Long = 0L,
                    var processIndex: Long = 0L) {

    // The wave data is left out of the text form
    override fun toString(): String {
        // Lists every constructor field except wave, whose byte array would otherwise print only
        // as an array reference.
        return "FileTask(token='$token', deviceId='$deviceId', sn=$sn, sessionId=$sessionId, fileId=$fileId, " +
                "createOn=$createOn, duration=$duration, length=$length, json='$json', syncStatus=$syncStatus, " +
                "frontStatus=$frontStatus, recognizeStatus=$recognizeStatus, recognizing=$recognizing, " +
                "userId=$userId, id='$id', recognizedIndex=$recognizedIndex, processIndex=$processIndex)"
    }
}
