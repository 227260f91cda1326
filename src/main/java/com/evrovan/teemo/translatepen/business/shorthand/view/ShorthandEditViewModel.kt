/*
 * Writes the edits a user made in an EditText back into a paragraph's sentences, the local
 * database and, for some sessions, remote storage. saveEditedSpans copies the text on the caller's
 * thread and then, on a background thread, walks the ForegroundColorIndexSpan spans from last to
 * first. It cuts the text into one piece per span and stores each piece in its Sentence row and in
 * the paragraph's content. It then stamps the session's update time and either pushes the memo
 * content remotely and mirrors it locally, or asks RecordManager to save the edit result.
 * messageLiveData carries a status or error string, and null once a save ends.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.SpannableStringBuilder
import android.widget.EditText
import com.evrovan.teemo.log.util.bitOr
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.UpdateMemoResponse
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.util.DeviceUtil
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.TreeMap

class ShorthandEditViewModel (application: Application) : AndroidViewModel(application) {
    /**
     * Status text such as the saving message or an error string from the remote calls; a posted
     * null means no message is pending.
     */
    val messageLiveData = MutableLiveData<String>()
    /**
     * Posted from the background thread with the millisecond time written to the session row.
     */
    val updateTimeLiveData = MutableLiveData<Long>()


    private var memoText: String = ""
    /**
     * Holds the paragraph passed to the last saveEditedSpans call after its sentences were
     * rewritten; it is null until then.
     */
    var paragraph: Paragraph? = null

    /**
     * Each DAO is fetched from the database singleton on first use, which happens on the
     * background thread.
     */
    private val sentenceDao by lazy { MyDatabase.getInstance(application).getSentenceDao() }
    private val sessionDao by lazy { MyDatabase.getInstance(application).getSessionDao() }
    private val memoDao by lazy { MyDatabase.getInstance(application).getMemoDao() }
    private val recordDao by lazy { MyDatabase.getInstance(application).getRecordDao() }


    // 获取修改后的文字并保存
    fun saveEditedSpans(editText: EditText, paragraph: Paragraph, sessionType: SessionType, memoId: String) {

            messageLiveData.postValue(TimeUtils.getString(R.string.saving))

            // Copies the text and spans on the calling thread; the database writes and remote
            // update run off it.
            val editable = SpannableStringBuilder(editText.text)
            ThreadUtil.runInBackground {

                // The loop below treats this array as ordered by position in the text: each span's
                // text runs up to the start of the span after it.
                val spans = editable.getSpans(0, editable.length, ForegroundColorIndexSpan::class.java)

                // 句子本体修改
                val sentenceMap = HashMap<String, Sentence>()
                // Lets each span find its in-memory Sentence by id; span ids with no match still
                // get their database row updated.
                paragraph.sentences.forEach {
                    sentenceMap[it.id] = it
                }

                // The content is rebuilt by prepending each span's text, because the loop runs
                // from the last span to the first.
                paragraph.content = ""

                // Holds the start of the span handled just before, which lies to the right; -1
                // means no span has been handled yet.
                var end = -1
                // 倒叙
                for (i in spans.size - 1 downTo 0) {

                    val span = spans.get(i)

                    val start = editable.getSpanStart(span)

                    // For "Hello world." with spans starting at 0 and 6, the last span gives
                    // subSequence(6, its end), and the first span gives subSequence(0, 6) = "Hello
                    // ". Typed text between spans therefore joins the earlier span, and text after
                    // the last span's end is left out.
                    val text = if(end == -1) {
                        // 最右侧的那个span, 结尾是span自身的结束位置
                        val spanEnd = editable.getSpanEnd(span)
                        val spannedTextView = editable.subSequence(start, spanEnd)
                        spannedTextView.toString()
                    } else {
                        // 其它span, 开头是span开始位置, 结尾是上一个span的开头位置-1
                        val spannedTextView = editable.subSequence(start, end)
                        spannedTextView.toString()
                    }

                    logDebug(this, "ShorthandEditActivity span edit id:${span.id}, start:$start, content:$text", "dev")

                    val sentence = sentenceMap[span.id]
                    sentence?.content = text
                    paragraph.content = text + paragraph.content

                    // The old row is read before the update, so the check below compares against
                    // the previous content.
                    val oldSentence = sentenceDao.getSentence(span.id)

                    sentenceDao.updateSentenceContent(span.id, text)

                    // 编辑后需要clean一下
                    if (oldSentence != null && oldSentence.content != text) {
                        logDebug(this, "edit clean MultiResultWord", "dev")
                        sentenceDao.updateMultiResultWord(span.id, "[]")
                    }

                    end = start
                }

                // An empty sentences list makes first() throw NoSuchElementException.
                val sessionId = paragraph.sentences.first().sessionRemoteId
                val updateTime = System.currentTimeMillis()
                updateTimeLiveData.postValue(updateTime)
                sessionDao.updateSessionTime(App.getInstance()?.getUserId(), sessionId, updateTime)

                this.paragraph = paragraph

                if (sessionType == SessionType.Memo) {
                    val params: MutableMap<String, String> = TreeMap()
                    params.put("content", this.paragraph!!.content)

                    // On failure, the record is flagged as edited before the error text is posted
                    // and then cleared with null.
                    RecordManager.getInstance().updateMemoInfo(memoId, sessionId, params, { response: UpdateMemoResponse -> messageLiveData.postValue(null)}, { s ->
                        updateRecordEditStatus(sessionId)
                        messageLiveData.postValue(s)
                        messageLiveData.postValue(null)
                    })

                    // The memo content and session title are written locally right after
                    // updateMemoInfo returns, whichever of its callbacks fires.
                    if (params["content"] != null) {
                        memoDao.updateMemoContent(App.getInstance()?.getUserId(), memoId, params["content"]!!)
                        sessionDao.updateSessionTitle(App.getInstance()?.getUserId(), sessionId, params["content"]!!)
                    }
                } else {
                    // Without a cloud record (or session row) the sentences are saved locally only, and
                    // saving ends here.
                    val record = recordDao.getRecord(App.getInstance()?.getUserId(), sessionId) ?: return@runInBackground messageLiveData.postValue(null)
                    val session = sessionDao.getSessionByType(App.getInstance()?.getUserId(), sessionId) ?: return@runInBackground messageLiveData.postValue(null)
                    // Only Temp and Member sessions push the edit result, with the record's
                    // speaker and smooth settings; any other status finishes after the local
                    // writes.
                    if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member) {
                        RecordManager.getInstance().saveEditResult(sessionId, record.currentSpeaker, record.smooth, {messageLiveData.postValue(null)}, {s-> messageLiveData.postValue(s); messageLiveData.postValue(null)})
                    } else {
                        messageLiveData.postValue(null)
                    }
                }


            }
        }

        /**
         * Sets the 1 bit in editStatus of the session's Record. If no record exists, it creates a
         * placeholder keyed by device id and session id; an existing record is replaced by a
         * delete and then an insert.
         */
        private fun updateRecordEditStatus(sessionId: Int) {
            // The !! throws if App has no instance or the user id is null.
            val userId = App.getInstance()?.getUserId()!!
            val record = recordDao.getRecord(userId, sessionId)
            if (record == null) {
                val edit = Record(DeviceUtil.getDeviceId(App.getApplication()!!), sessionId, sessionId.toString(),"","",0,"", 0, 0, "", "", "", "", "", "", "", App.getInstance()?.getUserId()!!, "", "", "", 0, 0, "", "", "", "", 0, "", "", "", 0, 0, 0, "", "")
                edit.editStatus = edit.editStatus bitOr 1
                recordDao.insertRecord(edit)
            } else {
                // 更新已有Record
                record.editStatus = record.editStatus bitOr 1
                recordDao.deleteRecord(record)
                recordDao.insertRecord(record)
            }
        }


}
