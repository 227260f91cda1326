/*
 * Saves an edited paragraph on a background thread by replacing its stored sentences with a single
 * sentence holding the edited text. save() posts a loading message, deletes each original
 * sentence, and inserts the replacement only when the text is non-empty. It then records the
 * session's update time, queues the session for cloud update and upload, and posts null to hide
 * loading.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.common.WifiControlManager
import com.evrovan.teemo.translatepen.manager.CloudService
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.util.CommonUtil

import kotlin.concurrent.thread

class ShortandEditViewModel(application: Application): AndroidViewModel(application){

    private val sentenceDao by lazy {
       MyDatabase.getInstance(application).sentenceDao()
    }

    private val sessionDao by lazy {
        MyDatabase.getInstance(application).sessionDao()
    }

    val loading = MutableLiveData<String>()   //传空值隐藏loading框
    val update = MutableLiveData<Long>()
    /**
     * Set on the worker thread to the sentence created by the last save whose text was non-empty.
     */
    var result_sentence:Sentence? = null

    fun save(
        paragraph: Paragraph
    ){
        loading.postValue(CommonUtil.getString(R.string.saving))
        // Database and network work runs off the main thread, so both LiveData fields are updated
        // with postValue rather than setValue.
        thread {
            if (!paragraph.sentences.isEmpty()) {
                //对应的会话remoteId
                val sessionRemoteId = paragraph.sentences.first().sessionRemoteId
                //对应的文件remoteId
                val fileId = paragraph.sentences.first().fileId
                //将对应部分全部删除
                for (s in paragraph.sentences){
                    sentenceDao.remove(s)
                }
                //当编辑内容不为空，新建一条对应的内容
                if(paragraph.content.length > 0 ){
                    // The replacement spans the paragraph's startAt to endAt and reuses the
                    // session and file ids taken from the first original sentence.
                    result_sentence = Sentence(StickManager.getDeviceID(),sessionRemoteId, fileId, paragraph.startAt.toLong(),paragraph.endAt.toLong(),
                        paragraph.content, "")
                    sentenceDao.addNew(result_sentence!!)
                }
                // One timestamp feeds both the update LiveData and the session's stored update
                // time, so observers and the database see the same value.
                val time = System.currentTimeMillis()
                update.postValue(time)
                sessionDao.updateUpdateTime(App.app?.userId,sessionRemoteId,time)
                CloudService.getInstance().updateContent(sessionRemoteId)
                WifiControlManager.getInstance().addUploadQueue(sessionRemoteId)
                loading.postValue(null)
            }
        }

    }
}
