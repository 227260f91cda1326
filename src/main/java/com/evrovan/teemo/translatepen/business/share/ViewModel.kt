/*
 * Builds an HTML string and a title for one session off the main thread and publishes them through
 * two LiveData fields that PreviewActivity observes. loadSession reads the session and its record
 * through Room DAOs, then has ParagraphRepository assemble paragraphs from the sentences and
 * images. For a Memo session the content is just the summary. Otherwise each paragraph's sentences
 * are joined, with img tags whose src is an image id placed by mark time, plus coloured speaker
 * labels when the paragraph names speakers. postValue is used because all of this runs on a
 * background thread.
 */
package com.evrovan.teemo.translatepen.business.share

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.ParagraphRepository
import com.evrovan.teemo.translatepen.util.SpanUtil
import com.evrovan.teemo.translatepen.util.ThreadUtil

class ViewModel(application: Application) : AndroidViewModel(application) {

    val contentLiveData: MutableLiveData<String> = MutableLiveData()
    val titleLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * The DAOs are lazy, so the database is first opened inside the background task of
     * loadSession.
     */
    private val sessionDao: SessionDao by lazy { MyDatabase.getInstance(application).sessionDao() }
    private val recordDao: RecordDao by lazy { MyDatabase.getInstance(application).recordDao() }

    fun loadSession(sessionId: Int, sessionType: SessionType) {
        ThreadUtil.runInBackground {
            val paragraphList = ArrayList<Paragraph>()
            // If the session or the record is missing, the paragraph list stays empty. A non-Memo
            // session then yields empty content.
            val session = sessionDao.getSessionByType(App.getInstance()?.userId, sessionId)
            if (session != null) {
                val record = recordDao.getRecord(App.getInstance()?.userId, sessionId)
                if (record != null) {
                    var sentences = ParagraphRepository.getInstance().getSentencesWithOffset(session, null)
                    val images = ParagraphRepository.getInstance().loadImages(record)
                    paragraphList.addAll(ParagraphRepository.getInstance().buildParagraphs(session, record, sentences, null, null, images))
                }
            }

            val sb = StringBuffer()
            // A Memo session shows only its summary, and the paragraphs built above are not used.
            if (sessionType==SessionType.Memo) {
                sb.append(session?.summary)
                sb.append("<br><br>")
            } else {
                for (paragraph in paragraphList) {
                    val spanBuilder = SpanUtil.createBuilder()
                    // A null or empty speakerName takes the unlabelled path. `isEmpty() != false`
                    // is true for both true and null.
                    if (paragraph.speakerName == null || paragraph.speakerName?.isEmpty() != false) {
                        appendSentencesWithImages(paragraph, spanBuilder)
                    } else {
                        appendSpeakerSentences(paragraph, spanBuilder)
                    }
                    sb.append(spanBuilder.text)
                    // Shorthand adds only a blank line after each paragraph. Other types also add
                    // the paragraph's foreign-language text on its own line.
                    if (sessionType == SessionType.Shorthand) {
                        sb.append("<br><br>")
                    } else {
                        sb.append("<br>" + paragraph.contentForeign + "<br><br>")
                    }
                }
            }
            // The title is posted before the content.
            titleLiveData.postValue(session?.title)
            contentLiveData.postValue(sb.toString())
        }

    }

    private val tagColors = arrayOf("#FF9139", "#3CCFFF", "#00EDA3", "#B185FF")
    /**
     * Copies the image list so removing from it leaves the paragraph untouched. Before each
     * non-empty sentence, every remaining image with markTime up to that sentence's startAt is
     * emitted and then removed, so each image appears once. For images marked at 0 and 5000 and
     * sentences starting at 1000 and 6000, the output is image, sentence, image, sentence.
     */
    private fun appendSentencesWithImages(paragraph: Paragraph, spanBuilder: SpanUtil.SpanBuilder) {
        val imageList = ArrayList<Image>(paragraph.imageList ?: ArrayList<Image>())
        var index = paragraph.imageIndex
        for (sen in paragraph.sentences) {
            var content = sen.content
            if (content.isNullOrEmpty()) {
                continue
            }
            // The loop iterates a copy, because removing from the list being iterated would throw
            // ConcurrentModificationException.
            for (image in ArrayList(imageList)) {
                if (image.markTime <= sen.startAt) {
                    spanBuilder.append("<br>")

                    spanBuilder.append("<img src='${image.imageId}'/>")

                    spanBuilder.append("<br>")
                    var markedContent = content
                    markedContent+="<br>"
                    markedContent+=" "
                    markedContent+="<br>"
                    imageList.remove(image)
                }
            }
            spanBuilder.append(content)
        }
        // Images whose markTime is later than every sentence's startAt go at the end.
        for (image in ArrayList(imageList)) {
            spanBuilder.append("<br>")
            spanBuilder.append("<img src='${image.imageId}'/>")
            spanBuilder.append("<br>")
        }
    }

    /**
     * speakerName is a comma-separated list, and a sentence's tag is a 1-based index into it. Tag
     * 0 means no label. A label is emitted when the tag changes, so names "A,B" with tags 1,1,2
     * give "A：" before the first sentence and "B：" before the third. A tag larger than the list
     * size throws IndexOutOfBoundsException.
     */
    private fun appendSpeakerSentences(paragraph: Paragraph, spanBuilder: SpanUtil.SpanBuilder) {
        val speakerNameList = paragraph.speakerName!!.split(",")
        val imageList = ArrayList<Image>(paragraph.imageList ?: ArrayList<Image>())
        var lastTag = 0
        var index = paragraph.imageIndex
        for (sen in paragraph.sentences) {
            var content = sen.content
            if (content.isNullOrEmpty()) {
                continue
            }
            if (sen.tag > 0 && lastTag != sen.tag) {
                if (lastTag != 0) {
                    // A line break goes before each new speaker label except the first one.
                    spanBuilder.text?.insert(spanBuilder.text.length, "<br>")
                }
                val tag =  "${speakerNameList[sen.tag - 1]}："
                spanBuilder.append("<font color='#28A0F5' >$tag</font>")
            }
            // Images are placed by the same mark-time rule as in appendSentencesWithImages,
            // iterating a copy while removing.
            for (image in ArrayList(imageList)) {
                if (image.markTime <= sen.startAt) {
                    spanBuilder.append("<br>")
                    spanBuilder.append("<img src='${image.imageId}'/>")
                    spanBuilder.append("<br>")

                    var markedContent = content
                    markedContent+="<br>"
                    markedContent+=" "
                    markedContent+="<br>"
                    imageList.remove(image)
                }
            }
            spanBuilder.append(content)
            // lastTag changes only for non-empty sentences, because empty ones are skipped above.
            lastTag = sen.tag
        }
        // Images marked after every sentence start are appended at the end.
        for (image in ArrayList(imageList)) {
            spanBuilder.append("<br>")
            spanBuilder.append("<img src='${image.imageId}'/>")
            spanBuilder.append("<br>")
        }
    }
}
