/*
 * Drives a two-party spoken translation chat screen on top of a shared translate core. It keeps
 * the A and B languages in step with the user's saved settings and turns the core's callbacks into
 * LiveData for a label, playback state and connection state. Room DAOs are used on background
 * threads to load a chat's translates and to save them as one Session. A main-looper Handler runs
 * a delayed reconnect window after a Bluetooth drop. initLanguages resumes the core and registers
 * the Bluetooth listener, and loadChatHistory registers the chat listener; onCleared undoes all
 * three.
 */
package com.evrovan.teemo.translatepen.business.chat.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.translatepen.manager.KeyValuePair
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.google.gson.Gson
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.manager.TranslateListener
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.manager.LanguageManager
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TranslateManager2
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.room.TranslateDao
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.wifi.WifiControlManager
import java.io.File
import java.util.Calendar
import java.util.Locale

class ChatViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Every core call here, such as resume, pause, stop and setTranslating, goes through this
     * manager.
     */
    private var deviceManager = TranslateManager2.obtain()
    val chatManager = deviceManager.translateCore
    /** The partial recognition of the current translate (id, text) that the subtitle list shows. */
    val deviceStatusLive: LiveData<KeyValuePair> = android.arch.lifecycle.Transformations.map(chatManager.partialResult) { KeyValuePair(it.key, it.value) }
    var autoPlay = false
    var connected = false
    var ttsPlaying = false
    /**
     * Zero means no A/B exchange is running. It is set from the first translate's remoteId and
     * reset by onABStop.
     */
    var sessionId = 0
    /**
     * Holds "A" or "B" for the side that is speaking, or empty between exchanges.
     */
    val labelLive = MutableLiveData<String>().apply { postValue("") }
    val languageALive = MutableLiveData<String>()
    val languageBLive = MutableLiveData<String>()
    val rightCheckHelper = RightCheckHelper(
            "GT_SESS_RIGTHTS",
            "TFT_FANYI",
            TimeUtils.getString(R.string.right_name_chat))

    /**
     * Created lazily on first use, which happens inside background jobs.
     */
    private val translateDao: TranslateDao by lazy {
        MyDatabase.getInstance(application).translateDao()
    }

    private val sessionDao: SessionDao by lazy { MyDatabase.getInstance(application).sessionDao() }

    /**
     * Posted from the Bluetooth listener: true on connect and false on disconnect.
     */
    val connectionStateLive = MutableLiveData<Boolean>()
    private var batteryLive = StickManager.instance.batteryStatus

    class PlayInfo(val translate: Translate?, val status: PlayerStatus)

    /**
     * Its value's status is compared with PlayerStatus.START to decide whether playback must be
     * stopped.
     */
    val playStateLive = chatManager.status

    enum class PlayerStatus {
        IDLE, START, END, ERROR
    }

    /**
     * When this message fires it calls cancelConnect, so it ends the reconnect window that
     * connectLast opens.
     */
    private val connectLastWhat = 111
    /**
     * When this message fires it calls connectLast(10000). The Bluetooth listener posts it 3 s
     * after a drop.
     */
    private val connectTimeoutWhat = 11

    private val bluetoothListener = object : ConnectStateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            if (state == State.STATE_CONNECTED || state == State.STATE_DISCONNECTED) {
                // A final state makes the pending window end unnecessary, so it is dropped for
                // both connect and disconnect.
                handler.removeMessages(connectLastWhat)
            }
            if (state == State.STATE_DISCONNECTED) {
                connectionStateLive.postValue(false)
                chatManager.currentPlayTranslate?.let { stopPlay(it) }
                // Example: drop at 0 s, then connectLast at 3 s, then cancelConnect at 13 s,
                // unless a connect or disconnect state removes the last message first.
                if (connected && ttsPlaying) {
                    // Removing it first keeps only one 3-second timer queued across repeated
                    // drops.
                    handler.removeMessages(connectTimeoutWhat)
                    handler.sendEmptyMessageDelayed(connectTimeoutWhat, 3000)
                    // Cleared so a later drop without a reconnect in between does not schedule the
                    // timer again.
                    ttsPlaying = false
                }
            } else if (state == State.STATE_CONNECTED) {
                connectionStateLive.postValue(true)
                ttsPlaying = true
                // Passes connected = true to the core's stopPlay, unlike the disconnect branch,
                // which uses the default false.
                chatManager.currentPlayTranslate?.let { stopPlay(it, connected = true) }
            }
        }
    }

    private val chatListener = object : TranslateListener {
        override fun onNewStart(translate: Translate) {
            // Only the first start after a reset sets the id, so every later turn in the same
            // exchange keeps it.
            if (sessionId == 0) {
                sessionId = translate.remoteId
            }
            logDebug("onNewStart sessionId = $sessionId isSource=${translate.isSource}")
            // isSource equal to 1 marks side A. Any other value shows B.
            labelLive.postValue(if (translate.isSource == 1) "A" else "B")
        }

        override fun onTTSEnd(translate: Translate) {
            logDebug("onTTSEnd sessionId = $sessionId")

        }

        override fun onABStart(translate: Translate?) {
            logDebug("onABStart sessionId = $sessionId")
            // Stops our own playback when a new exchange begins, so audio and capture do not
            // overlap.
            if (playStateLive.value?.status == PlayerStatus.START) {
                stopPlaying()
            }
        }

        override fun onTranslateEnd(translate: Translate) {
        }

        override fun onABStop() {
            sessionId = 0
            labelLive.postValue("")
            logDebug("onABStop sessionId = $sessionId")
        }

        override fun onError(errorMsg: String?) {
            // With a network, the error is treated as a recognition failure. Without one, a
            // message containing "UNAVAILABLE" gets the first network text and anything else,
            // including null, gets the second. No toast appears if App.application() is null.
            if(NetworkUtils.isConnected()){
                App.application()?.run {
                    toast(TimeUtils.getString(R.string.identify_error))
                }
            }else{
                if(errorMsg?.contains("UNAVAILABLE") == true){
                    App.application()?.run {
                        toast(TimeUtils.getString(R.string.network_error1))
                    }
                }else{
                    App.application()?.run {
                        toast(TimeUtils.getString(R.string.network_error2))
                    }
                }
            }

        }
    }

    /**
     * If either stored code has no known name, both are reset to Chinese to English and written
     * back. The core is resumed here and paused in onCleared. The Bluetooth listener is registered
     * here and removed in onCleared.
     */
    fun initLanguages() {
        var languageFrom = UserManager.getInstance().translateSource
        var languageTo = UserManager.getInstance().translateDest
        if (LanguageManager.getNameByCode(languageFrom).isEmpty() ||
                LanguageManager.getNameByCode(languageTo).isEmpty()) {
            languageFrom = "zh-cmn-Hans-CN"
            languageTo = "en-US"
            UserManager.getInstance().translateSource = "zh-cmn-Hans-CN"
            UserManager.getInstance().translateDest = "en-US"
        }
        deviceManager.resumeCore()
        chatManager.ALanguage = languageFrom
        chatManager.BLanguage = languageTo
        // The live values carry display names, not codes, so the UI never resolves codes itself.
        languageALive.postValue(LanguageManager.getNameByCode(chatManager.ALanguage))
        languageBLive.postValue(LanguageManager.getNameByCode(chatManager.BLanguage))
        StickManager.instance.blueManager.registerResultListener(bluetoothListener)
    }

    fun swapLanguages() {
        // B is saved before it is overwritten. For example, A=zh, B=en becomes B=zh, A=en, and
        // both are persisted.
        val tempLan = chatManager.BLanguage
        changeLanguageB(chatManager.ALanguage)
        changeLanguageA(tempLan)
    }

    fun changeLanguageB(lan: String) {
        // The new code goes to the core, to UserManager for the next start, and to the label as
        // its name.
        chatManager.BLanguage = lan
        logError("BLanguage=${LanguageManager.getNameByCode(lan)}")
        UserManager.getInstance().translateDest = lan
        languageBLive.postValue(LanguageManager.getNameByCode(lan))
    }

    fun changeLanguageA(lan: String) {
        chatManager.ALanguage = lan
        logError("ALanguage=${LanguageManager.getNameByCode(lan)}")
        UserManager.getInstance().translateSource = lan
        languageALive.postValue(LanguageManager.getNameByCode(lan))
    }

    fun loadChatHistory(translateSessionId: Long, timeStamp: Long, isOldTranslate: Int,
                        finish: (LiveData<List<Translate>>) -> Unit) {
        ThreadUtil.runInBackground {
            logDebug("init isOldTranslate = $isOldTranslate  translateSessionId = $translateSessionId")
            // -1 means no chosen session. With isOldTranslate 0 every translate of the user is
            // observed from time 0, otherwise only those since timeStamp.
            if (translateSessionId == -1L) {
                val since = if (isOldTranslate == 0) 0L else timeStamp
                // finish is called on the background thread, so callers must not touch views in it
                // directly.
                finish(translateDao.observeTranslates(App.instance()?.userId, since))
            } else {
                finish(translateDao.observeTranslatesSince(App.instance()?.userId, translateSessionId))
            }
        }
        // The listener is added at once on the calling thread, before the query job runs.
        chatManager.addTranslateListener(chatListener)
    }

    /**
     * Pending messages are removed first so no delayed reconnect step runs after the model is
     * gone. pauseCore balances the resumeCore in initLanguages.
     */
    override fun onCleared() {
        super.onCleared()
        handler.removeCallbacksAndMessages(null)
        chatManager.removeTranslateListener(chatListener)
        StickManager.instance.blueManager.unregisterResultListener(bluetoothListener)
        deviceManager.pauseCore()
    }

    fun addTranslate(translate: Translate) {
        // Playback starts through the core. Nothing is stored by this call.
        chatManager.startPlay(translate)
    }

    fun stopPlaying() {
        logDebug("stopPlay ${playStateLive.value?.status}, currentPlayTranslate=${chatManager.currentPlayTranslate}")
        // Nothing happens unless playback is in START and the core has a current translate.
        if (playStateLive.value?.status == PlayerStatus.START) {
            chatManager.currentPlayTranslate?.let {
                stopPlay(it)
            }
        }
    }

    /**
     * connected defaults to false. Only the Bluetooth connect branch passes true.
     */
    fun stopPlay(translate: Translate?, connected: Boolean = false) {
        logDebug("@@@@Amr stopPlay ${translate?.remoteId}")
        chatManager.stopPlay(translate, connected)
    }

    fun setDeviceEnabled(used: Boolean) {
        deviceManager.setTranslating(used)
    }

    fun clearDeviceState() {
        deviceManager.stopCore()
    }

    /**
     * A null translate is ignored. The audio file at tts is deleted and the row is updated, not
     * removed, so the caller's changed fields are what persist.
     */
    fun deleteTranslate(translate: Translate?) {
        if (translate != null) {
            ThreadUtil.runInBackground {
                File(translate.tts).delete()
                translateDao.updateTranslate(translate)
            }
        }
    }

    fun saveSession(translates: List<Translate>, translateSessionId: Long, title: String,
                    poi: PoiJson?) {
        // An empty list writes nothing and sends no pingback.
        if (translates.isNotEmpty()) {
            // Each translate is tagged with the session id before the background insert reads
            // them.
            for (it in translates) {
                it.translateSessionId = translateSessionId
            }
            ThreadUtil.runInBackground {
                translateDao.insertTranslates(translates)
            }
            // The newest translate, by createOn, supplies the device, remoteId, language and time
            // for the Session.
            val sortedTranslates = translates.sortedBy { it.createOn }
            var translate = sortedTranslates.last()
            var sessionTitle = title
            // 标题为空时自动生成标题
            if (TextUtils.isEmpty(title)) {
                val now = System.currentTimeMillis()
                val calendar = Calendar.getInstance()
                calendar.setTimeInMillis(now)
                // The title date comes from the translate's remoteId, read as a time value.
                val name = TimeUtils.formatDate(translate.remoteId.toLong()).toString()
                sessionTitle = name + TimeUtils.getString(R.string.dialogue_translation)
                // Outside the China locale the date goes last after two joined words, instead of
                // first with a suffix.
                if (LocaleUtil.currentLocale() != Locale.CHINA) {
                    sessionTitle =
                            TimeUtils.getString(R.string.of_chatting) + " " + TimeUtils.getString(R.string.on) + " " + name
                }
            }

            translate.translateSessionId = translateSessionId
            // The POI is stored as JSON only in the China locale; otherwise address is empty.
            val json = if (poi != null && LocaleUtil.currentLocale() == Locale.CHINA) {
                Gson().toJson(poi)
            } else {
                ""
            }
            var session = Session(deviceId = translate.deviceId, remoteId = translate.remoteId, sn = StickManager.getSn(),
                    type = SessionType.Chat, title = sessionTitle, summary = "",
                    language = translate.`from`, timestamp = translate.createOn,
                    syncStatus = SyncStatus.Synchronized, frontStatus = FrontStatus.Created,
                    recognizeStatus = RecognizeStatus.Created, recognizing = 0, address = json
                    , translateSessionId = translate.translateSessionId, updatedAt = translate.createOn, userId = App.instance()?.userId)
            ThreadUtil.runInBackground {
                sessionDao.insertSession(session)
            }
            // Sent right after the writes are queued, whatever their outcome.
            APIManager.getInstance().sendPingback(Page.tr_translate_dialog_page.name, Tag.save_translate_dialog.name, Op.click.name)
        }
    }

    /**
     * Runs on the main looper, so the timers and cancelConnect always run on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when {
                msg?.what == connectLastWhat -> {
                    logDebug("CONNECT_TIMEOUT")
                    cancelConnect()
                }
                msg?.what == connectTimeoutWhat -> connectLast(10000)
            }
        }
    }

    /**
     * Does nothing while Wi-Fi is connected or no device is bonded. Otherwise cancelConnect runs
     * after delay ms: 5000 by default, or 10000 when this is called from the handler.
     */
    fun connectLast(delay: Long = 5000) {
        logDebug("checkLast in ChatViewModel")
        if (WifiControlManager.instance.state != WifiState.WIFI_CONNECTED) {
            logDebug("checkLast in ChatViewModel")
            if (BlueManager.getInstance().isBonded()) {
                logDebug("connect to Last")
                handler.sendEmptyMessageDelayed(connectLastWhat, delay)
            }
        } else {
            logDebug("checkLast but wifi is connected, do not scan ble")
        }
    }


    /**
     * Removes only the 3-second timer. A reconnect window that is already open stays in place.
     */
    fun cancelConnectTimeout() {
        handler.removeMessages(connectTimeoutWhat)
    }

    fun cancelConnect() {
        logDebug("cancelConnectLast")
        // Clears both message kinds, so no timer or pending window is left over, and then clears
        // the BlueManager cache.
        handler.removeCallbacksAndMessages(null)
        BlueManager.getInstance().clearCache()
    }
}
