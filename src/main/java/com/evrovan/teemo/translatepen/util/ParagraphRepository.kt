/*
 * Turns a session's stored sentences and images into display paragraphs and records the session's
 * character count. A caller gets sentences from getSentencesWithOffset, which shifts their times
 * per file, and images from loadImages, then passes both to buildParagraphs. buildParagraphs picks
 * one of three groupings: one paragraph per sentence when deviceId is "0000", paragraphs closed by
 * each sentence's stop flag for transferred sessions, or grouping by time gap, file and length
 * otherwise. In the grouped modes an image joins the first closed paragraph whose endAt is at or
 * after its markTime, and leftover images go to the last paragraph.
 */
package com.evrovan.teemo.translatepen.util

import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandDetailViewModel
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SoundInfo
import com.evrovan.teemo.translatepen.room.TransferStatus

class ParagraphRepository {

    companion object {

        private var instance: ParagraphRepository? = null

        /**
         * Creates the single instance on first call; the second null check inside the lock stops
         * two threads that both passed the first check from each creating one.
         */
        fun getInstance(): ParagraphRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ParagraphRepository()
                    }
                }
            }
            return instance!!
        }

    }

    /**
     * Resolved on first access, so App.getApplication() must be non-null by then or the !! throws.
     */
    private val sentenceDao: SentenceDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getSentenceDao()
    }

    private val sessionDao: SessionDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getSessionDao()
    }

    private val imageDao: ImageDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!.applicationContext).imageDao()
    }

    /**
     * Returns the images stored under the record's collectionId, or a new empty list when the
     * record is null or its collectionId is null or empty.
     */
    fun loadImages(currentRecord: Record?): List<Image> {
        val images = if (currentRecord != null && !currentRecord.collectionId.isNullOrEmpty()) {
            imageDao.findImagesByCollectionId(currentRecord.collectionId)
        } else {
            ArrayList()
        }
        return images
    }

    /**
     * The same emphasis and sound maps are attached whole to every transferred paragraph, and the
     * user's fontSize is copied onto every paragraph in all three modes.
     */
    fun buildParagraphs( session: Session, currentRecord: Record?, result: List<Sentence>, emphasis: HashMap<Int, Emphasis>?, sound: HashMap<Int, SoundInfo>?, allImages: List<Image>?): ArrayList<Paragraph> {
        val paragraphs = ArrayList<Paragraph>()
        val fontSize = UserManager.getInstance().frontSize

        // Each sentence becomes its own paragraph here, with no images attached and no word count
        // update.
        if (session.deviceId == "0000") {
            result.forEach { sentence ->
                val sentenceLen = sentence.content.length
                val paragraph = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                paragraph.sentences.add(sentence)
                paragraph.content += sentence.content
                paragraph.size = paragraph.content.length
                paragraph.fontSize = fontSize
                paragraphs.add(paragraph)
            }
        } else {
            // Speaker names are set only when a record exists and its currentSpeaker is not 1.
            val hasSpeaker = (currentRecord != null && currentRecord.currentSpeaker != 1)
            if (session.transferStatus == TransferStatus.Transferred) {
                var newParagraph = true//开始新建paragraph
                // Placeholder that is replaced by the first sentence; it is kept only when there
                // are no sentences but images remain.
                var paragraph = Paragraph(-100, -100)
                var charCount = 0
                val images = ArrayList<Image>(allImages)
                // Attached images are removed from images, so startIndex minus images.size counts
                // images already placed; e.g. with 5 images, 2 taken by earlier paragraphs, the
                // next paragraph gets imageIndex 2.
                var startIndex = images.size
                result.forEach { sentence ->
                    if (newParagraph) {
                        paragraph = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                        paragraph.emphasisArray = emphasis
                        paragraph.soundInfoArray = sound
                        paragraph.imageIndex = startIndex - images.size//将当前文本内容前已插入的图片个数对应该图片索引
                        if (hasSpeaker) {
                            paragraph.speakerName = currentRecord?.speakerNames ?: ""
                        }
                        paragraph.startAt = sentence.startAt.toInt()
                        newParagraph = false
                    }
                    // Sums every sentence length; the total is stored as the session's word count
                    // at the end.
                    charCount += sentence.content.length
                    paragraph.sentences.add(sentence)
                    paragraph.content += sentence.content
                    paragraph.size = paragraph.content.length
                    paragraph.endAt = sentence.endAt.toInt()

                    // A stop flag closes the paragraph, and every remaining image with markTime at
                    // or before its endAt is moved onto it.
                    if (sentence.stop == 1) {
                        //一个paragraph结构完成
                        paragraph.fontSize = fontSize
                        paragraphs.add(paragraph)
                        newParagraph = true
                        val imageList = ArrayList<Image>()
                        // Looping over a copy lets images.remove run inside the loop without a
                        // ConcurrentModificationException.
                        val loopImages = ArrayList<Image>(images)
                        loopImages.forEach { image ->
                            if (image.markTime <= paragraph.endAt) {
                                imageList.add(image)
                                images.remove(image)
                            }
                        }
                        if (imageList.isNotEmpty()) {
                            paragraph.imageList = imageList
                        }
                    }
                }
                // Sentences after the last stop flag still form a final paragraph, which gets the
                // same image pass.
                if (!newParagraph) {
                    //一个paragraph结构完成
                    paragraph.fontSize = fontSize
                    paragraphs.add(paragraph)
                    val imageList = ArrayList<Image>()
                    val loopImages = ArrayList<Image>(images)
                    loopImages.forEach { image ->
                        if (image.markTime <= paragraph.endAt) {
                            imageList.add(image)
                            images.remove(image)
                        }
                    }

                    if (imageList.isNotEmpty()) {
                        paragraph.imageList = imageList
                    }
                }
                // Images later than every paragraph's end are appended to the last paragraph; with
                // no sentences the placeholder paragraph is added so the images still appear.
                if (images.isNotEmpty()) {
                    //只有一个paragraph结构的时候，之前未执行创建新的Paragraph
                    if (paragraph.imageList == null) {
                        paragraph.imageList = ArrayList()
                    }
                    paragraph.imageList!!.addAll(images)
                    if (paragraphs.isEmpty()) {
                        paragraphs.add(paragraph)
                    }
                }
                updateWordCount(session, session.remoteId, charCount)
            } else {
                buildNotTransferredParagraphs(session, paragraphs, result, allImages)
            }
        }

        return paragraphs
    }
    /**
     * Assigns sentenceId 1, 2, 3… in list order, mutating the passed sentences, and appends
     * paragraphs to the caller's list, which is also returned.
     */
    private fun buildNotTransferredParagraphs(session: Session, paragraphs: ArrayList<Paragraph>, sentences: List<Sentence>, allImages: List<Image>?): ArrayList<Paragraph> {
        var paragraph = Paragraph(-100, -100)
        var charCount = 0
        var sentenceIndex = 0
        var newParagraph = true//开始新建paragraph

        val fontSize = UserManager.getInstance().frontSize

        val images = ArrayList<Image>(allImages)
        // Starting at -1 makes the file check open a paragraph for the first sentence whenever its
        // fileId is not -1.
        var fileId = -1

        var currentSessionId = session.remoteId
        sentences.forEach { sentence ->
            sentenceIndex++
            sentence.sentenceId = sentenceIndex
            val sentenceLen = sentence.content.length

            // 间隔超过2000、换文件或段落超过150字时新建段落
            newParagraph = ((sentence.startAt - paragraph.endAt) > 2000 || sentence.fileId != fileId || ((sentenceLen + paragraph.size) > 150))
            logDebug(this@ParagraphRepository, "patchNotTransferParagraph isNew:" + newParagraph + " - ${sentence.startAt} - ${paragraph.endAt} - ${sentence.fileId} - ${fileId} - ${((sentenceLen + paragraph.size) > 150)}")

            // Example: a paragraph ends at 5000 with size 140; a sentence of the same file
            // starting at 6500 with 12 characters gives 152 > 150, so a new paragraph begins.
            if (newParagraph) {
                // Before the previous paragraph is replaced it takes its images; the placeholder,
                // with startAt -100, is skipped.
                if (paragraph.startAt != -100) {
                    val imageList = ArrayList<Image>()
                    val loopImages = ArrayList<Image>(images)
                    loopImages.forEach { image ->
                        if (image.markTime <= paragraph.endAt) {
                            imageList.add(image)
                            images.remove(image)
                        }
                    }
                    if (imageList.isNotEmpty()) {
                        paragraph.imageList = imageList
                    }
                }
                //一个paragraph结构完成
                fileId = sentence.fileId
                // Unlike the transferred path, the paragraph is added to the list as soon as it
                // opens and later sentences extend it in place.
                paragraph = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                paragraph.sentences.add(sentence)
                paragraph.content += sentence.content
                paragraph.size = paragraph.content.length
                paragraph.fontSize = fontSize
                paragraphs.add(paragraph)
            } else {
                paragraph.sentences.add(sentence)
                paragraph.content += sentence.content
                paragraph.size = paragraph.content.length
                paragraph.endAt = sentence.endAt.toInt()
            }
            charCount += sentenceLen
            currentSessionId = sentence.sessionRemoteId
        }
        // The last paragraph never gets the closing pass above, so every image not taken by an
        // earlier paragraph ends up here.
        if (images.isNotEmpty()) {
            if (paragraph.imageList == null) {
                paragraph.imageList = ArrayList()
            }
            paragraph.imageList!!.addAll(images)
            if (paragraphs.isEmpty()) {
                paragraphs.add(paragraph)
            }
        }
        // currentSessionId is the sessionRemoteId of the last sentence, or the session's remoteId when there are none.
        updateWordCount(session, currentSessionId, charCount)
        return paragraphs
    }

    /**
     * Runs on a background thread, so session.wordcount changes after buildParagraphs has
     * returned; the stored count is keyed by the current user id and the given remoteId.
     */
    private fun updateWordCount(session: Session, remoteId: Int, wordCount: Int) {
        ThreadUtil.runInBackground({
            session.wordcount = wordCount
            sessionDao.updateWordCount(UserManager.getInstance().userId, remoteId, wordCount)
        })
    }

    /**
     * Transferred sessions load every sentence; others pass BUFF_SIZE to getSentencesSince. With
     * no result, the full sentence count is only logged and an empty list is returned. Times are
     * then shifted in place on the returned objects: for model 502 each sentence gains the
     * duration2 of every offset entry with a lower fileId (entries for files 1 and 2 of 3000 and
     * 4000 move a file-3 sentence at 100 to 7100); other models add (fileId - 1) * 10, so file 3
     * gains 20.
     */
    fun getSentencesWithOffset(session: Session, offset: ArrayList<ShorthandDetailViewModel.AudioInfo>?): List<Sentence> {
        val sentences = if (session.transferStatus == TransferStatus.Transferred) {
            sentenceDao.getSentencesBySession(App.getInstance()?.userId, session.remoteId)
        } else {
            val BUFF_SIZE = 600000L
            sentenceDao.getSentencesSince(App.getInstance()?.userId, session.remoteId, BUFF_SIZE)
        }
        if (sentences.isNullOrEmpty()) {
            val sentences2 = sentenceDao.getSentencesBySession(App.getInstance()?.userId, session.remoteId)
            val sentence2Count = sentences2?.size ?: 0
            logDebug(this, "getSentence list isNullOrEmpty, sentences count:" + sentence2Count)
            return ArrayList<Sentence>()
        }

        // 句子时间加上之前各文件的时长
        if (PenModelHelper.isModel502(session.sn)) {
            sentences.forEach { sentence ->
                var duration2 = 0
                if (offset != null) {
                    offset.forEach { op ->
                        if (op.fileId < sentence.fileId) {
                            duration2 += op.duration2
                        }
                    }
                    sentence.startAt += duration2
                    sentence.endAt += duration2
                } else {
                    sentence.startAt += duration2
                    sentence.endAt += duration2
                }
            }
        } else {
            sentences.forEach { sentence ->
                sentence.startAt = sentence.startAt + (sentence.fileId-1) * 10
                sentence.endAt = sentence.endAt + (sentence.fileId-1) * 10
            }
        }
        return sentences
    }
}
