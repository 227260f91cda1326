/*
 * Re-runs recognition over a session's recorded files to fill gaps logged as retransmission
 * records. retransmission walks the files in order on a background thread, calling recognize for
 * one file and waiting on lock until its end callback sets done. recognize saves each recognized
 * sentence, posts it to recognizeResult and grows the session summary. It also logs failed spans
 * as new records and removes a record once its sentence ends. After the last file, onEnd rebuilds
 * the summary and posts the final progress.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.engine.DictationProcessListener
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.Retransmission
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import org.json.JSONArray
import java.io.File
import kotlin.concurrent.thread

class RetransmissionTask {
    val partialResult = MutableLiveData<TeemoService.PartialResultBean>()
    val recognizeResult = MutableLiveData<TeemoService.ResultBean>()

    val lock = Object()

    fun retransmission(sessionId: Int, total: ArrayList<FileTask>) {

        val service: TeemoService = TeemoService.getInstance()

        thread {
            val list = service.retransmissionDao.getRetransmissions(App.app?.userId_2, sessionId)
            // Sums the span of every record for the session, so records 0..99 and 200..249 give
            // 100 + 50 = 150.
            var totalSum = 0L
            list.forEach {
                totalSum += it.end + 1 - it.start
            }
            TeemoService.retransmissionProgress.postValue(TeemoService.RetransmissionBean(sessionId, 0, 0))
            // The last task marks when onEnd must run; with an empty list it is null and onEnd is
            // never called.
            val total0 = total.lastOrNull()
            var totalProgress = 0L
            total.forEach { task ->
                var progress = 0L
                list.forEach {
                    if (it.fileId == task.fileId) {
                        progress += it.end + 1 - it.start
                    }
                }

                // The flag decides when to stop waiting, not the notify alone. If end runs before
                // the wait starts, as when recognize skips a missing file on this same thread,
                // done is already true and the loop does not block.
                var done = false
                recognize({
                     synchronized(lock) {
                         done = true
                         lock.notify()
                     }
                    if (total0 == task) {
                        onEnd(sessionId)
                    }
                }, task, sessionId, totalProgress, totalSum)

                synchronized(lock) {
                    try {
                        // Looping on done also covers wakeups that come without a notify.
                        while (!done) lock.wait()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    totalProgress += progress
                }
            }
        }
    }

    fun onEnd(sessionId: Int) {
        val service: TeemoService = TeemoService.getInstance()
        // Appends whole sentences until the text reaches 20 characters, so it can pass 20: two
        // 12-character sentences give 24.
        var summary = ""
        service.sentenceDao.getSentencesBySessionId(App.app?.userId_2, sessionId).forEach {sentence ->
            if (summary.length < 20) {
                summary += sentence.content
            }
        }
        d("updateSummary sessionId=$sessionId, summary=$summary")
        service.sessionDao.updateSummary(App.app?.userId_2, sessionId, summary)

        TeemoService.retransmissionProgress.postValue(TeemoService.RetransmissionBean(sessionId, 2, 100))
    }

    /**
     * 每次文件识别都是独立的，单个失败其它文件继续识别
     */
    fun recognize(end: (Boolean) -> Unit, task: FileTask, sessionId: Int, totalSum: Long, totalProgress: Long) {
        val service: TeemoService = TeemoService.getInstance()
        val file = FileCenter.getAvc(App.app!!.userId_2, task.sessionId, task.fileId)
        d("file = ${file.name} file.exists=${file.exists()}")
        //不存在的话，直接跳过
        if (!file.exists() && !FileCenter.getCompletePCM(App.app!!.userId_2, task.sessionId).exists()) {
            end(true)
            return
        }
        val retransmissions = service.retransmissionDao.getRetransmissions(App.app?.userId_2, task.sessionId, task.fileId)
        //一次性识别
        service.recognizeFile(file, task.sn ?: "", retransmissions, object : DictationProcessListener("retransmission-recognize") {
            var isError: Boolean = false

            override fun onResult(text: String?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean, wbest: JSONArray?) {
                w("onResult sessionId=${task.sessionId}, $text, $sampleBegin, $sampleEnd")
                // Empty text and negative begin offsets save nothing, but they still reach the
                // base handler.
                if (!TextUtils.isEmpty(text) && sampleBegin >= 0) {
                    // Sample offsets are divided by 16000 with integer division, so 40000 becomes
                    // 2.
                    val sentence = Sentence(
                            StickManager.getDeviceID(),
                            task.sessionId,
                            task.fileId,
                            sampleBegin / 16000,
                            sampleEnd / 16000,
                            text!!, ""
                    )
                    service.sentenceDao.addNew(sentence)
                    recognizeResult.postValue(TeemoService.ResultBean(task.sessionId, sentence))

                    val s: Session? = service.sessionDao.getSessionByRId(App.app?.userId_2, task.sessionId)
                    // Applies the same 20-character rule as onEnd, but as each result arrives.
                    if (s != null && s.summary.length < 20) {
                        s.summary += text
                        service.sessionDao.updateSummary(App.app?.userId_2, s.remoteId, s.summary)
                    }
                }
                super.onResult(text, sampleBegin, sampleEnd, isSessionEnd, wbest)
            }

            override fun onPartialResult(text: String?, sampleBegin: Long, partNo: Int) {
                w("onPartialResult ${"session:${task.sessionId}, fileId:${task.fileId}, $text"}")
                super.onPartialResult(text, sampleBegin, partNo)
            }

            override fun onError(msg: String?, errorCat: Int, errorCode: Int, ex: Exception?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean) {
                super.onError(msg, errorCat, errorCode, ex, sampleBegin, sampleEnd, isSessionEnd)
                // The failed span is stored as a new record so that a later run can retry it.
                isError = true
                val e = Retransmission(task.sessionId, task.fileId, System.currentTimeMillis(), sampleBegin, sampleEnd, 0L)
                service.retransmissionDao.addNew(e)
            }

            override fun onSentenceEnd(sentenceBeginOffset: Long, sentenceEndOffset: Long) {
                d("sentenceBeginOffset $sentenceBeginOffset sentenceEndOffset $sentenceEndOffset")
                // A sentence that ended after an error keeps its record; the flag is cleared
                // either way for the next sentence.
                if (!isError) {
                    // Matches on start offset against the records that were read before
                    // recognition began.
                    val retransmission = retransmissions.firstOrNull { it.start == sentenceBeginOffset }
                    retransmission?.let {
                        service.retransmissionDao.remove(it)
                    }
                }
                isError = false
                super.onSentenceEnd(sentenceBeginOffset, sentenceEndOffset)
            }

            override fun onSessionEnd() {
                w("onSessionEnd session:${task.sessionId}, fileId:${task.fileId}")
                // The source file is kept while any record for it remains, so that it can be
                // retried.
                if (service.retransmissionDao.getRetransmissions(App.app?.userId_2, task.sessionId, task.fileId).isEmpty())
                    file.delete()

                // Releases the loop waiting in retransmission.
                end(true)
                super.onSessionEnd()
            }
        }, sessionId, totalSum, totalProgress)
    }

    companion object {
        @Volatile
        private var instance: RetransmissionTask? = null
        /**
         * Creates the instance on first use and reuses it afterwards.
         */
        fun getInstance(): RetransmissionTask = instance ?: RetransmissionTask().also { instance = it }
    }
}
