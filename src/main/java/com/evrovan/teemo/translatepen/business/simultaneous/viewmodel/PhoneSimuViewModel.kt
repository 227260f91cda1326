/*
 * Drives simultaneous interpretation from the phone's own recording through the static
 * PhoneLongRecordingHandler. registerObservers resets the four text LiveData to empty strings,
 * subscribes forever to partial, partial-translation and final results, registers the count
 * listener, and sets language from area. onCleared undoes each of those registrations, plus the
 * amplitude listener added by attachListener. The count listener maps handler events onto the base
 * syncCallback, and startSimultaneous sends two pingbacks before starting recording for the
 * current area.
 */
package com.evrovan.teemo.translatepen.business.simultaneous.viewmodel

import android.app.Application
import android.arch.lifecycle.Observer
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneLongRecordingHandler
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.util.LinkedList

class PhoneSimuViewModel(application: Application) : AbsSimuViewModel(application) {

    /**
     * Maps handler events onto syncCallback: onFailed runs onStart, onProgressChanged runs onStop,
     * and onStatusChanged passes the status as the id for a session lookup.
     */
    private val recordingHandler = object : AbstractRecordingHandler.CountListener {
        override fun onFailed(errorCode: Int) {
            syncCallback.onStart()
        }

        override fun onProgressChanged(current: Int, all: Int) {
            syncCallback.onStop()
        }

        override fun onStatusChanged(status: Int) {
            ThreadUtil.runInBackground {
                // The lookup runs off the main thread. A missing row posts nothing, and userId!!
                // throws if there is no App instance or user id.
                sessionDao.getSessionByType(App.getInstance()?.userId!!, status)
                        ?.let { session -> syncCallback.onSession(session) }
            }
        }

        override fun onFinished(sessionId: Int) {
        }
    }

    /**
     * Toggles area between 0 and 2 and sets the matching language pair; any area other than 0
     * becomes 0. For example, area 2 becomes 0 with "zh-cmn-Hans-CN_en-US". The new area is
     * persisted through the preference and passed to the handler.
     */
    override fun switchLanguage() {
        if (area == 0) {
            area = 2
            language = "en-US_zh-cmn-Hans-CN"
        } else {
            area = 0
            language = "zh-cmn-Hans-CN_en-US"
        }
        PhoneLongRecordingHandler.setMemoDuration(area)
    }

    override fun joinConference(conferId: String) {
        PhoneLongRecordingHandler.setConferId(conferId)
    }

    override fun attachListener(listener: WaveListener) {
        this.listener = listener
        // Only the amplitude listener is registered with the handler; it forwards each result to
        // whatever listener is current at that moment.
        PhoneLongRecordingHandler.addResultListener(amplitudeHandler)
    }

    private val amplitudeHandler = object : AbstractRecordingHandler.ResultListener {
        override fun onResultReady(sessionId: Int, amplitudeList: LinkedList<Int>, duration: Int) {
            listener?.onLevels(sessionId, amplitudeList, duration)
        }
    }

    private val partialTextObserver = Observer<TeemoService.PartialResultBean?> {
        it?.let { bean -> partialText.postValue(bean.result) }
    }

    private val partialForeignObserver = Observer<TeemoService.PartialResultBean?> {
        it?.let { bean -> partialForeignText.postValue(bean.result) }
    }

    /**
     * Appends each final sentence in both languages. This relies on registerObservers having set
     * both values to empty strings, since a null value would be concatenated as the text "null".
     * Setting value directly works because LiveData dispatches observers on the main thread.
     */
    private val resultObserver = Observer<TeemoService.ResultBean?> {
        it?.let { bean ->
            contentText.value = contentText.value + bean.sentence.content
            contentForeignText.value = contentForeignText.value + bean.sentence.contentForeign
        }
    }

    override fun startSimultaneous() {
        playing = true
        HashMap<String, String>().apply {
            this["language"] = language
        }.let {
            APIManager.getInstance().sendPingback(Page.tr_sync_translate.name, Tag.action_start_synctranslate.name,
                    Op.auto.name, it)
        }

        HashMap<String, String>().apply {
            // session may still be null here, in which case create_time is sent as "null".
            this["create_time"] = session?.remoteId.toString()
            this["language"] = language
        }.let {
            APIManager.getInstance().sendPingback(Page.tr_simulinterpret.name, Tag.start_simulinterpret.name,
                    Op.click.name, it)
        }

        PhoneLongRecordingHandler.startSimultaneousRecording(area)
    }

    override fun registerObservers() {

        partialText.value = ""
        contentText.value = ""
        partialForeignText.value = ""
        contentForeignText.value = ""
        PhoneLongRecordingHandler.getPartialTranslationResultData().observeForever(partialForeignObserver)
        PhoneLongRecordingHandler.getPartialResult().observeForever(partialTextObserver)
        PhoneLongRecordingHandler.getResult().observeForever(resultObserver)
        PhoneLongRecordingHandler.addCountListener(recordingHandler)
        // The language follows the stored area: 0 means Chinese to English, and any other value
        // means English to Chinese.
        if (area == 0) {
            language = "zh-cmn-Hans-CN_en-US"
        } else {
            language = "en-US_zh-cmn-Hans-CN"
        }
    }

    /**
     * Removes every observer and listener this class registers, so the static handler no longer
     * references this view model after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        PhoneLongRecordingHandler.getPartialTranslationResultData().removeObserver(partialForeignObserver)
        PhoneLongRecordingHandler.getPartialResult().removeObserver(partialTextObserver)
        PhoneLongRecordingHandler.getResult().removeObserver(resultObserver)
        PhoneLongRecordingHandler.removeCountListener(recordingHandler)
        PhoneLongRecordingHandler.removeResultListener(amplitudeHandler)
    }

    /**
     * Shows the saving message as the title until the next syncCallback event clears it by posting
     * null.
     */
    override fun saveMeeting() {
        titleLiveData.postValue(TimeUtils.getString(R.string.simultaneous_saving))
        PhoneLongRecordingHandler.stopCapture()
    }
}
