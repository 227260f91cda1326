/*
 * Handles the end of an upload for a recording session, which it finds by the number before "#" in
 * the progress tag. On success it picks an audio encoding name from the pen model of the session's
 * serial number. It then asks the remote API to transcode the uploaded file named by the tag's
 * second part. If that request succeeds, the session is marked Processing and a delayed handler
 * message is scheduled; if it fails, the session is marked Fail. Each failure path sends an
 * ErrorItem to the decode callbacks and calls uploadDecodeQueue.notifyNext() so the queue moves
 * on.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.hasAVCFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.TranscodeAudioEncoding
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener as BaseUploadListener
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.util.JsonUtils

class UploadListener(private val recordManager: RecordManager, tag: Any?) : BaseUploadListener<String>(tag) {

    override fun onStart(progress: Progress) {}

    override fun onProgress(progress: Progress) {}

    override fun onFinish(t: String, progress: Progress) {
        logDebug(this, "uploadListener onFinish, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
        val userManager = recordManager.userDao.getLoginUser()
        // The tag must have at least two "#"-separated parts, with an integer first: "12#abc"
        // gives session 12 and file key "abc".
        val info = progress.tag!!.split("#")
        val session = recordManager.contentDao.getSessionByType(App.getInstance()?.userId, info[0].toInt())
        if (userManager?.userId == null || session == null) {
            val item = ErrorItem(progress.exception?.message ?: "", info[0].toInt())
            // Loops over a copy, so a listener that unregisters during onError does not change the
            // list being iterated.
            for (listener in ArrayList(recordManager.decodeCallbacks)) {
                listener.onError(item)
            }
            recordManager.uploadDecodeQueue.notifyNext()
            return
        }
        // Stays undefined when no model check matches; the checks run in order and the first match
        // wins.
        var audioEncoding: String = TranscodeAudioEncoding.TAE_UNDEFINED.name
        if (PenModelHelper.isModel524(session.sn)) {
            audioEncoding = TranscodeAudioEncoding.TAE_STANDARD_FORMAT.name
        } else if (PenModelHelper.isModel506Or520(session.sn) || PenModelHelper.isModel101720(session.sn) || PenModelHelper.isModel102520(session.sn)) {
            audioEncoding = TranscodeAudioEncoding.TAE_SOGOU_AVC_2.name
        } else if (PenModelHelper.isModel502(session.sn)) {
            audioEncoding = TranscodeAudioEncoding.TAE_SOGOU_AVC_1.name
        } else if (PenModelHelper.isModel521(session.sn)) {
            audioEncoding = TranscodeAudioEncoding.TAE_SOGOU_AVO.name
        } else if (PenModelHelper.isModel101710(session.sn)) {
            audioEncoding = TranscodeAudioEncoding.TAE_SOGOU_AVM.name
        } else if (PenModelHelper.isModelZeroCode(session.sn)) {
            // For zero-code models, the encoding follows which AVC file variant the session holds,
            // tried from 1 to 4; with none of them it stays undefined.
            if (session.hasAVCFile(1)) {
                audioEncoding = TranscodeAudioEncoding.TAE_SOGOU_AVC_2.name
            } else if (session.hasAVCFile(2)) {
                audioEncoding = TranscodeAudioEncoding.TAE_SOGOU_AVO.name
            } else if (session.hasAVCFile(3)) {
                audioEncoding = TranscodeAudioEncoding.TAE_SOGOU_AVM.name
            } else if (session.hasAVCFile(4)) {
                audioEncoding = TranscodeAudioEncoding.TAE_STANDARD_FORMAT.name
            }
        }
        // Of the two lambdas, the first handles an accepted transcode request and the second a
        // failed one.
        MiddleAPIManager.getInstance().asyncTranscodeAudio(App.getApplication()!!, userManager.pstSgid, info[1], audioEncoding, {
            val add = UserManager.getInstance().transcodeObject
            // Stores the file key under "<userId>_<remoteId>" in the saved transcode JSON; user 7
            // with remote id 12 gives key "7_12".
            val result = JsonUtils.upsertJsonItem("${session.userId}_${session.remoteId}", info[1], add)
            logDebug(this, "jd add $add, $result")
            UserManager.getInstance().transcodeObject = result
            session.frontStatus = FrontStatus.Processing
            recordManager.contentDao.updateFrontStatus(userManager.userId, session.remoteId, session.frontStatus)
            // Sends message 3 after 1000 ms, carrying remoteId in both integer fields and the file
            // key as the object.
            recordManager.handler.sendMessageDelayed(recordManager.handler.obtainMessage(3, session.remoteId, session.remoteId, info[1]), 1000)
        }, {
            session.frontStatus = FrontStatus.Fail
            recordManager.contentDao.updateFrontStatus(App.getInstance()?.userId, session.remoteId, session.frontStatus)
            // Removes the failed session from the selection, matched by count equal to remoteId.
            recordManager.selectedRecords.removeAll { it.count == session.remoteId }
            val item = ErrorItem(progress.exception?.message ?: "", session.remoteId)
            for (listener in ArrayList(recordManager.decodeCallbacks)) {
                listener.onError(item)
            }
            recordManager.uploadDecodeQueue.notifyNext()
        })
    }

    override fun onError(progress: Progress) {
        logDebug(this, "decodeUploadListener onError:${progress.exception?.message}")

        // Parses the tag the same way as onFinish.
        val info = progress.tag!!.split("#")
        val db = recordManager.contentDao
        val list = db.getSessionByType(App.getInstance()?.userId, info[0].toInt())
        // With no matching session, the error is reported under the id taken from the tag.
        if (list == null) {
            val item = ErrorItem(progress.exception?.message.orEmpty(), info[0].toInt())
            for (listener in ArrayList(recordManager.decodeCallbacks)) {
                listener.onError(item)
            }
            recordManager.uploadDecodeQueue.notifyNext()
            return
        }
        // Saves the Fail status under the current app user before notifying listeners.
        list.frontStatus = FrontStatus.Fail
        db.updateFrontStatus(App.getInstance()?.userId, list.remoteId, list.frontStatus)
        val item = ErrorItem(progress.exception?.message ?: "", list.remoteId)
        for (listener in ArrayList(recordManager.decodeCallbacks)) {
            listener.onError(item)
        }
        recordManager.uploadDecodeQueue.notifyNext()
    }

    override fun onRemove(progress: Progress) {}
}
