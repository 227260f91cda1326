/*
 * Base view model for simultaneous interpretation screens. It exposes LiveData for partial and
 * final text in both languages, plus an area code and a title, and it persists the area and play
 * choices in preferences. Subclasses implement the start, observer, language and conference hooks
 * and drive syncCallback, whose onStart, onSession and onStop clear the title and post area values
 * 2, 1 and 3. The session stored by onSession is what discardEmptySession, updateTitle, updatePoi
 * and uploadSession act on. Until a session arrives, those calls do nothing, except
 * discardEmptySession, which returns true.
 */
package com.evrovan.teemo.translatepen.business.simultaneous.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.preference.PreferenceDelegate
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.manager.RecordingListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.util.Locale

abstract class AbsSimuViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * The value areaLiveData holds before any recording callback posts a new one.
         */
        private const val defaultArea = 0
        /**
         * Area codes posted by syncCallback: typeFirst on a new session, typeSecond on start and
         * typeThird on stop. The private setters keep them fixed outside the companion.
         */
        var typeFirst = 1
            private set
        var typeSecond = 2
            private set

        var typeThird = 3
            private set
    }

    val openPlayLiveData = StickManager.instance.ready
    val partialText = MutableLiveData<String>()
    val contentText = MutableLiveData<String>()
    val partialForeignText = MutableLiveData<String>()
    val contentForeignText = MutableLiveData<String>()
    val rightCheckHelper = RightCheckHelper("GT_SIMU_RIGTHTS", "TFT_TONGCHUAN",
            TimeUtils.getString(R.string.right_name_simul))

    val areaLiveData = MutableLiveData<Int>().apply { value = defaultArea }
    val titleLiveData = MutableLiveData<String>()

    /**
     * Stored under "last_area". It defaults to 0 when the locale equals Locale.CHINA and to 2
     * otherwise, which are the two values the phone subclass toggles between.
     */
    private val areaPreference = PreferenceDelegate<Int>("last_area",
            if (LocaleUtil.currentLocale() == Locale.CHINA) 0 else 2)

    /**
     * The language pair sent in every analytics metaMap; subclasses rewrite it whenever the area
     * changes.
     */
    var language = "en-US_zh-cmn-Hans-CN"

    val playStateLiveData = MutableLiveData<Boolean>()

    var session: Session? = null

    private val playPreference = PreferenceDelegate<Boolean>("isOpenPlay", false)

    val sessionDao: SessionDao by lazy {
        MyDatabase.getInstance(application).sessionDao()
    }

    /**
     * Reads and writes go through areaPreference, so the chosen area survives restarts.
     */
    var area by areaPreference

    val teemoService = TeemoService.getInstance()

    protected var isPlay by playPreference
    protected var listener: WaveListener? = null
    var playing = false
        protected set

    protected val syncCallback = object : RecordingListener {
        override fun onStart() {
            // Posting null clears any title shown earlier, such as the saving message set by a
            // subclass.
            titleLiveData.postValue(null)
            areaLiveData.postValue(typeSecond)
            val metaMap = HashMap<String, String>().apply {
                this["language"] = language
            }
            APIManager.getInstance().sendPingback(Page.tr_sync_translate.name, Tag.action_end_synctranslate.name,
                    Op.auto.name, metaMap)
        }

        override fun onSession(session: Session) {
            titleLiveData.postValue(null)
            areaLiveData.postValue(typeFirst)
            // Keeps the session so later title, address, discard and upload calls have a target.
            this@AbsSimuViewModel.session = session
            val metaMap = HashMap<String, String>().apply {
                this["language"] = language
            }
            APIManager.getInstance().sendPingback(Page.tr_sync_translate.name,
                    Tag.action_successed_synctranslate.name,
                    Op.auto.name, metaMap)
        }

        override fun onStop() {
            titleLiveData.postValue(null)
            areaLiveData.postValue(typeThird)
        }
    }

    abstract fun startSimultaneous()

    abstract fun registerObservers()

    abstract fun switchLanguage()

    /**
     * Returns true when the meeting can be dropped. That happens when no session is held, when no
     * stored row exists for it, or when the stored row has no text and is shorter than 10 seconds,
     * in which case the row is deleted. Every path that has a session sends one end pingback with
     * the duration in whole seconds. The DAO is queried on the calling thread.
     */
    fun discardEmptySession(): Boolean {
        return session?.let {
            val sessionId = it.remoteId
            logDebug(this, "sessionEmpty sessionId = $sessionId")
            val metaMap = HashMap<String, String>().apply {
                this["language"] = language
            }
            val dao = sessionDao
            val db = App.getInstance()
            // Looks up the stored row by user and remote id; a missing row means nothing was
            // saved, and the duration is reported as "0".
            val session = dao.getSessionByType(db?.userId, sessionId)
            if (session == null) {
                logDebug(this, "sessionEmpty session == null")
                metaMap["duration"] = "0"
                APIManager.getInstance().sendPingback(Page.tr_simulinterpret.name, Tag.end_simulinterpret.name,
                        Op.click.name, metaMap)
                return true
            }
            session.let {
                val duration = it.duration ?: 0
                logDebug(this, "sessionEmpty summary = ${it.summary} , part=${it.partResult}, duration=$duration")
                // 没有内容且时长不足10秒的会话直接删除
                if (it.summary.isEmpty() && it.partResult.isEmpty() && (it.duration ?: 0) < 10000) {
                    logDebug(this, "sessionEmpty ${it.remoteId} summary is empty")
                    val app = App.getInstance()
                    sessionDao.deleteSessionsByType(app?.userId, it.remoteId)
                    metaMap["duration"] = (duration / 1000).toString()
                    APIManager.getInstance().sendPingback(Page.tr_simulinterpret.name, Tag.end_simulinterpret.name,
                            Op.click.name, metaMap)
                    return true
                }
                metaMap["duration"] = (duration / 1000).toString()
                APIManager.getInstance().sendPingback(Page.tr_simulinterpret.name, Tag.end_simulinterpret.name,
                        Op.click.name, metaMap)
            }
            return false
        } ?: true
    }

    /**
     * Writes the title to the stored session on a background thread; the call is ignored without a
     * session.
     */
    fun updateTitle(title: String) {
        if (session != null) {
            ThreadUtil.runInBackground {
                sessionDao.updateTitle(App.getInstance()?.userId, session!!.remoteId, title)
            }
        }
    }

    fun updatePoi(poiJson: PoiJson?) {
        if (session != null) {
            ThreadUtil.runInBackground {
                // A null POI clears the stored address to an empty string.
                val json = if (poiJson != null) Gson().toJson(poiJson) else ""
                sessionDao.updateAddress(App.getInstance()?.userId, session!!.remoteId, json)
            }
        }
    }

    abstract fun joinConference(conferId: String)

    abstract fun saveMeeting()

    fun uploadSession() {
        // Without a session this does nothing. Otherwise it passes the session to deleteSession
        // with all three flags set (local, device and cloud copies).
        if (session == null) return
        ThreadUtil.runInBackground {
            teemoService.deleteSession(session!!, true, true, true)
        }
    }


    abstract fun attachListener(listener: WaveListener)

}
