/*
 * Backs the home screen by exposing LiveData for the pen's connection, recording status, battery,
 * download progress, login events and toasts, fed by listeners it registers on the shared
 * StickManager, BlueManager, TeemoService, OtgDownloadManager and CloudService. init must run
 * before those listeners deliver anything, and release removes the registrations and disconnects
 * an idle pen, while onCleared drops pending handler messages. Reconnects go through a main-looper
 * Handler: a disconnect while in the foreground queues MSG_CONNECT, which calls checkLast, which
 * arms MSG_CONNECT_TIMEOUT to cancel a stalled attempt. Database work on sessions, sentences, file
 * tasks, cloud files, intro sessions and memos runs on new threads and returns results through
 * callbacks or postValue. Server calls report the pen, check firmware and app updates, handle
 * logout and upload logs when the server asks for them.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import com.evrovan.passportsdk.PassportLoginManager
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.bluetooth.StateListener
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.log.LogServiceManager
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.otg.OtgListener
import com.evrovan.teemo.translatepen.business.otg.OtgDownloadManager
import com.evrovan.teemo.translatepen.business.setting.view.DeviceVersion
import com.evrovan.teemo.translatepen.cloud.manager.OkDownload
import com.evrovan.teemo.translatepen.cloud.manager.OkUpload
import com.evrovan.teemo.translatepen.manager.CloudService
import com.evrovan.teemo.translatepen.manager.DownloadListener
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.LanguageConstant
import com.evrovan.teemo.translatepen.manager.LoadFromNetListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickState
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslateListener
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.UserHis
import com.evrovan.teemo.translatepen.util.CommonUtil
import com.evrovan.teemo.translatepen.util.FileUtil
import java.io.File
import java.util.Random
import kotlin.concurrent.thread
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.MemoVersionInfos
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.bean.Config

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once from the application; in this class only logout calls it.
     */
    private val mPassportLoginManager: PassportLoginManager = PassportLoginManager.getInstance(application, "10423", "10423")

    /**
     * Each DAO is made on first access by calling its provider as a function, so the first touch
     * opens it on whatever thread touches it; the methods below mostly touch them inside thread
     * blocks.
     */
    val sessionDao by lazy {
        SessionDaoProvider(application)()
    }

    val sentenceDao by lazy {
        SentenceDaoProvider(application)()
    }

    val fileTaskDao by lazy {
        FileTaskDaoProvider(application)()
    }

    val userHisDao by lazy {
        UserHisDaoProvider(application)()
    }

    val retransmissionDao by lazy {
        RetransmissionDaoProvider(application)()
    }

    val userDao by lazy {
        UserDaoProvider(application)()
    }

    val cloudDao by lazy {
        CloudDaoProvider(application)()
    }

    val recordDao by lazy {
        MemoDaoProvider(application)()
    }

    val memoDao by lazy {
        ReportDaoProvider(application)()
    }

    val stickManager = StickManager.getInstance()

    /**
     * Starts as DISCONNECTED; the Bluetooth listener switches it between READY and DISCONNECTED,
     * and the record listener between RECORDING and READY.
     */
    val status = MutableLiveData<StickStatus>().apply { value = StickStatus.DISCONNECTED }

    /**
     * This and the next few fields are the manager's own LiveData objects, so updates made inside
     * StickManager show up here directly.
     */
    val battery: MutableLiveData<Int> = stickManager.batteryData

    val isSpaceFull:MutableLiveData<Boolean> = stickManager.isSpaceFull



    /**
     * Raw Bluetooth state, posted for every change the state listener reports, before any other
     * handling.
     */
    val bleState = MutableLiveData<State>()


    /**
     * Only logout posts to it, and always null, so only the emission itself carries meaning.
     */
    val hideDraw = MutableLiveData<State>()

    val btGetConfigComplete:MutableLiveData<Boolean> = stickManager.blueManager.btGetConfigCompleteUI

    val isNotPass = stickManager.isNotPass
    /**
     * Carries progress for both cloud and OTG downloads: percent -1 marks a start, -2 an end,
     * anything else the current percent.
     */
    val downloadPercent = MutableLiveData<DownloadPercent>()
    val logoutSyncData = MutableLiveData<Boolean>()
    val logoutForce = MutableLiveData<Boolean>()
    val isLoadFromNetFinish = MutableLiveData<Boolean>()
    val toastView = MutableLiveData<String>()
    val freeSpace = MutableLiveData<Long>()
    val service = TeemoService.getInstance()

    /**
     * Read once when the view model is built, not refreshed afterwards.
     */
    val cDuration = service.getRecordDuration()
    private val translateManager = service.translateCore


    /**
     * Marks the cloud list load as finished; postValue lets CloudService call it from any thread.
     */
    private val loadFromNetListener = object : LoadFromNetListener {
        override fun onLoadFinish() {
            isLoadFromNetFinish.postValue(true)
        }
    }

    /**
     * Forwards pen record state changes into onStateChanged.
     */
    private val recordStateChangeListener = object : StickManager.RecordStateChangeListener {
        override fun onStateChange(state: StickState) {
            d("record onStateChange $state")
            onStateChanged(state)
        }
    }

    /**
     * Automatic reconnect attempts left since the last connection: reset to 3 on connect and
     * lowered by one per scheduled retry, so at most three retries run between connections.
     */
    var autoCOUNT = 3;

    /**
     * Example: connected, then four disconnects in a row while in the foreground schedule retries
     * as autoCOUNT goes 3, 2, 1, 0; the fourth disconnect schedules nothing.
     */
    private val listener = object : StateListener {

        override fun onStateChange(device: BluetoothDevice?, state: State) {
            bleState.postValue(state)
            // A final connected or disconnected result ends the attempt, so the pending timeout
            // must not later cancel it.
            if (state == State.STATE_CONNECTED || state == State.STATE_DISCONNECTED)
                handler.removeMessages(MSG_CONNECT_TIMEOUT)

            if (state == State.STATE_CONNECTED) {
                status.postValue(StickStatus.READY)
                autoCOUNT = 3
            } else if (state == State.STATE_DISCONNECTED) {
                status.postValue(StickStatus.DISCONNECTED)
                // Removing MSG_CONNECT first keeps at most one retry queued; the retry fires 3 s
                // later.
                if (isForground && autoCOUNT != 0) {
                    handler.removeMessages(MSG_CONNECT)
                    handler.sendEmptyMessageDelayed(MSG_CONNECT, 3000)
                    autoCOUNT--
                }
            }
        }
    }

    /**
     * Message codes for the handler below; the timeout drops the whole attempt, the other starts
     * one.
     */
    private val MSG_CONNECT_TIMEOUT = 111
    private val MSG_CONNECT = 11
    /**
     * Bound to the main looper, so handleMessage and the calls it makes run on the main thread
     * whatever thread sent the message.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == MSG_CONNECT_TIMEOUT) {
                d("CONNECT_TIMEOUT")
                // Cancels every queued message, including a pending retry, then disconnects.
                cancelConnectLast()
            } else if (msg != null && msg.what == MSG_CONNECT) {
                d("auto connect")
                // Retries allow 10 s before the timeout fires, instead of checkLast's default 5 s.
                checkLast(10000)
            }
        }
    }


    /**
     * Remote id of the session the pen is recording now, taken when RECORDING arrives.
     */
    var currentSession = 0
    val translating = MutableLiveData<Boolean>()
    val newVersion = MutableLiveData<DeviceVersion?>()
    val syncSession = MutableLiveData<Int>()
    val syncUserinfo = MutableLiveData<User>()
    /**
     * Set by the screen; a disconnect schedules a reconnect only while this is true.
     */
    var isForground = false
    var autoConnect = false

    /**
     * Only RECORDING and STOP change anything; every other StickState leaves status as it is.
     */
    private fun onStateChanged(state: StickState) {
        d("onStateChanged $state")
        when (state) {
            StickState.RECORDING -> {
                currentSession = stickManager.currentRealtimeSessionId
                status.postValue(StickStatus.RECORDING)
            }
            StickState.STOP -> {
                // On STOP the service goes back to idle before the home status shows READY.
                service.setState(TeemoService.STATE_IDLE)
                status.postValue(StickStatus.READY)
            }
            else -> {
            }
        }
    }


    /**
     * Registers every listener this class uses, so it must be paired with release; it also starts
     * the log upload check, which moves to a worker thread when called on the main thread.
     */
    fun init() {
        service.addSyncListener(syncListener)
        service.addDownloadListener(downloadListener)
        OtgDownloadManager.INSTANCE.addListener(otgListener)
        CloudService.getInstance().addLoadFromNetListener(loadFromNetListener)
        registerTranslateListener()
        stickManager.blueManager.registerBluetoothState(listener)
        stickManager.registerRecordStateChangeListener(recordStateChangeListener)
        checkLogUpload()
        LanguageConstant.initLanguageList()

        // The pen's free space is read from preferences and is 0 when it has never been stored.
        freeSpace.postValue(App.getApp()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).getLong("FREE_SPACE", 0))
    }


    /**
     * Errors are always logged, but only code "407" reaches the user as a toast message.
     */
    fun checkOffline() {
        APIManager.getInstance().checkOffline(getApplication(), CheckOfflineCallback,{
            msg,code ->  if(code == "407") toastView.postValue(msg);
            Log.e("home","checkOffline is $msg, code====$code")
        })
    }

    /**
     * If App has no user id, it is restored from the logged-in user first; finish is called on the
     * worker thread with LiveData of all the user's sessions.
     */
    fun getSessionData(finish: (LiveData<List<Session>>) -> Unit) {
        thread {
            if(App.getApp()?.getUserId().isNullOrEmpty()){
                App.getApp()?.setUserId(userDao.getLoginUser()?.userId)
            }
            finish(sessionDao.getLiveAll(App.getApp()?.getUserId()))
        }
    }

    /**
     * Builds a map from session id to sync percent for paused sessions only; sessions whose tasks
     * are all finished get no entry, and finish runs on the worker thread.
     */
    fun getSessionPercent(finish: (SparseArray<Int>) -> Unit) {
        thread {
            var sessions = sessionDao.getSessionsByStatus(App.getApp()?.getUserId(), SyncStatus.Pause)
            var sparseArray = SparseArray<Int>()
            sessions.forEach { session ->
                var list = fileTaskDao.getBySessionId(App.getApp()?.getUserId(), session.remoteId)
                var totalDuration = 0
                var totalSyncDuration = 0

                list.forEach {
                    totalDuration += it.duration
                }
                // the first unfinished task decides the percent of its session
                for (task in list) {
                    if (task.syncStatus == SyncStatus.Finish) {
                        totalSyncDuration += task.duration
                    } else {
                        var avcFile = FileCenter.getAvc(App.getApp()!!.getUserId(), task.sessionId, task.fileId)
                        val duration = PenTransform.transformDuration(avcFile.length(), task.sn)
                        // Example: tasks of 60 and 40 where the first is finished and the second's
                        // local file converts to 20 gives (60 + 20) * 100 / 100 = 80.
                        var percent = (totalSyncDuration + duration) * 100 / totalDuration
                        sparseArray.put(task.sessionId, percent)
                        break
                    }
                }
            }

            finish(sparseArray)

        }
    }

    //=================================以下是蓝牙连接判断

    fun cancelAutoConnect() {
        handler.removeMessages(MSG_CONNECT)
    }

    /**
     * A last-connected device gets a direct reconnect, and the timeout is armed only when
     * blueManager.checkLast reports that it started; with only a last login SN a scan starts
     * instead and no timeout is armed.
     */
    fun checkLast(timeout: Long = 5000) {
        d("checkLast in HomeViewModel")
        if (!TextUtils.isEmpty(BlueManager.get().lastConnect)) {
            if (stickManager.blueManager.checkLast()) {
                d("connect to Last")
                handler.removeMessages(MSG_CONNECT_TIMEOUT)
                handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, timeout)
            }
        } else if (!TextUtils.isEmpty(BlueManager.get().lastLoginSN)) {
            d("connect to login Last")
            stickManager.blueManager.scanAndCheckLastSN()
        }
    }

    /**
     * Clears every queued message, including a pending auto retry, before disconnecting.
     */
    fun cancelConnectLast() {
        d("cancelConnectLast")
        handler.removeCallbacksAndMessages(null)
        service.stickManager.blueManager.disconnect()
    }

    /**
     * Undoes init: listeners are removed, the pen is disconnected unless it is recording, and App
     * state is cleared.
     */
    fun release() {
        service.removeSyncListener(syncListener)
        service.removeDownloadListener(downloadListener)
        OtgDownloadManager.INSTANCE.removeListener(otgListener)
        CloudService.getInstance().removeLoadFromNetListener(loadFromNetListener)
        d("stickState.value=" + stickManager.stateLiveState)
        // A recording pen stays connected so the recording is not cut off when the home screen
        // goes away.
        if (stickManager.stateLiveState != StickState.RECORDING) {
            stickManager.blueManager.disconnect()
        }
        stickManager.blueManager.unregisterBluetoothState(listener)
        stickManager.unRegisterRecordStateChangeListener(recordStateChangeListener)
        App.getApp()!!.clear()
    }

    /**
     * Only the handler is cleared here; listener registrations stay until release is called.
     */
    override fun onCleared() {
        super.onCleared()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Turns translate start and stop callbacks into the translating flag.
     */
    private fun registerTranslateListener() {
        (translateManager.addTranslateListener(object : TranslateListener {
            override fun onABStart(translate: Translate?) {
                super.onABStart(translate)
                translating.postValue(true)
            }

            override fun onABStop() {
                super.onABStop()
                translating.postValue(false)
            }
        }))
    }


    fun startDownload(sessionId: Int) {
        service.startDownload(sessionId)
    }

    /**
     * For each session, a remote delete sends a server request, then removes the row when the pen
     * that owns it is connected or marks it Delete for later sync; a local delete marks it Remove.
     * File tasks, sentences, retransmissions and cloud files go in every case, and finish gets the
     * count and true on the worker thread.
     */
    fun delSession(list: ArrayList<Session>, isDeleteRemote: Boolean = false, finish: (Int, Boolean) -> Unit) {
        d("delSessionlist delSesion size========" + list.size)
        var delnum = 0
        thread {
            for (session in list) {
                e("delsessionlist delnum=============" + delnum)
                if (isDeleteRemote) {
                    service.deleteRemoteSession(session.remoteId)
                    //1.如果设备连着，而且要删除的录音是设备的，则立即删除
                    //2.如果设备没连着，走待同步删除流程
                    if (bleState.value == State.STATE_CONNECTED && session.deviceId == TeemoService.getInstance().stickManager.blueManager.connectDeviceID) {
                        sessionDao.removeById(App.getApp()?.getUserId(), session.remoteId)
                    } else {
                        sessionDao.updateSyncState(App.getApp()?.getUserId(), session.remoteId, SyncStatus.Delete)
                    }
                } else {
                    sessionDao.updateSyncState(App.getApp()?.getUserId(), session.remoteId, SyncStatus.Remove)
                }
                fileTaskDao.removeBySessionId(App.getApp()?.getUserId(), session.remoteId)
                sentenceDao.removeBySessionId(App.getApp()?.getUserId(), session.remoteId)
                retransmissionDao.removeBySessionId(App.getApp()?.getUserId(), session.remoteId)
                // Example: remoteId 123 deletes files named "123", "123.mp3" and "123_1.avc", but
                // not "1234".
                val prefixStr = session.remoteId.toString()
                val cloudPath = FileUtil.getCloudPath(App.getApp()?.getUserId())
                if (cloudPath.exists()) {
                    cloudPath.listFiles().forEach {
                        val name = it.name
                        // Every cloud file named by the session's remoteId alone or followed by a
                        // dot or underscore is deleted.
                        if (name == prefixStr || name.startsWith("$prefixStr.") || name.startsWith("${prefixStr}_")) {
                            d("delete ${it.name}")
                            it.delete()
                        }
                    }
                }
                delnum++
                e("delsessionlist delnum=============" + delnum)
            }
            e("delsessionlist finish invoke delnum=============" + delnum)
            finish(delnum,true);
        }
    }

    /**
     * A null session is ignored; the work runs in DeleteSessionAction on a new thread.
     */
    fun deleteSession(session: Session?, isDeleteRemote: Boolean = false) {
        d("deleteSession")
        session?.let { thread(block = DeleteSessionAction(it, this, isDeleteRemote)) }
    }

    /**
     * Loads the session's sentences and passes them to ready on the worker thread.
     */
    fun getPatch(sessionId: Int, ready: (List<Sentence>) -> Unit) {
        thread {
            ready(sentenceDao.getSentencesBySessionId(App.getApp()?.getUserId(), sessionId))
        }
    }

    //每次连接成功都要上报用户信息
    fun onGetConfigCompleted() {
        // The report is sent only if the pen is still connected when the config finishes.
        val btState = stickManager.getBluetoothManager().btState
        d(" $btState")
        if (btState == State.STATE_CONNECTED) {
            report()
        }
    }

    /**
     * Requires a device; with none, the !! on its address throws. The MAC drops colons and is
     * upper-cased, e.g. "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". On success, equ_id is stored,
     * a history row is added (which starts a log check) and checkUpdate runs.
     */
    fun report() {
        val sn = StickManager.getSn()
        val ssn = stickManager.ssn
        val version = stickManager.version
        val address = stickManager.blueManager.device?.address!!
        val mac = if (!TextUtils.isEmpty(address)) address.replace(":", "").toUpperCase() else ""
        d("sn=$sn | ssn=$ssn | version=$version")
        // Nothing is sent when sn, ssn or version is missing, so no equ_id is stored and no update
        // check follows.
        if (sn.isEmpty() || ssn.isNullOrEmpty() || version.isNullOrEmpty()) {
            e("sn:" + sn + " ssn:" + ssn + " version:" + version)
            return
        }
        d("report")
        APIManager.getInstance().reportResult(getApplication(), StickManager.getSn(), stickManager.ssn!!, stickManager.version!!, mac, stickManager.bleVersion, "", {
            App.getApp()?.setEqu_id(it.equ_id)
            addUserHis(StickManager.getSn(), it.equ_id)
            d("reportInfo success equ_id:" + it.equ_id + ", " + App.getApp()?.getEqu_id())
            checkUpdate()
        }, {
            e(it)
        })

    }

    /**
     * Uses the equ_id stored by report, so it is called only from report's success path; sn, ssn
     * and version are only logged here.
     */
    private fun checkUpdate() {
        val sn = StickManager.getSn()
        val ssn = stickManager.ssn
        val version = stickManager.version
        d("checkUpgrade equ_id = ${App.getApp()?.getEqu_id()} sn=$sn | ssn=$ssn | version=$version")
        APIManager.getInstance().getUpgradeInfo(getApplication(), App.getApp()?.getEqu_id()!!, 0, {
            d("checkUpdate $it")
            // Only the first firmware in the add list is offered; newVersion gets null when
            // nothing is upgradable or the request fails.
            if (it?.upgradable_info != null) {
                val release = it.upgradable_info?.release!!
                val add = it.upgradable_info?.firmwares?.add?.get(0)!!
                var from_version = add.from_version
                var to_version = add.to_version
                newVersion.postValue(DeviceVersion(release.version, release.updates, add.url, add.md5, add.size, from_version, to_version))
            } else {
                newVersion.postValue(null)
            }
        }, {
            newVersion.postValue(null)
            e(it)
        })
    }

    /**
     * Inserts one demo shorthand session for a tr2 or c1 pen, at most once per user and model key.
     * Intro sessions inserted before are deleted first, for any model, but only tr2 and c1 insert
     * a new one and save the key.
     */
    fun addDefaultSession() {
        thread {
            var ids = UserManager.getInstance().getIntroduceIds()
            var sessionIds = UserManager.getInstance().getIntroduceSessionIds()
            if(App.getApp()?.getUserId().isNullOrEmpty()){
                App.getApp()?.setUserId(userDao.getLoginUser()?.userId)
            }
            e("addDefaultSession[]--ids====" + ids + ", userId=====" + (App.getApp()?.getUserId().toString() + UserManager.getInstance().getPenModel()))
            //如果是已经插入默认录音的用户，则不执行插入动作
            if (ids.contains(App.getApp()?.getUserId().toString() + UserManager.getInstance().getPenModel())) return@thread
            if (UserManager.getInstance().getIntroduceSessionIds().length > 0) {
                var listsessionid = UserManager.getInstance().getIntroduceSessionIds().split(",");
                if (listsessionid.size > 0) {
                    listsessionid.forEach {
                        e("getIntroduceSessionIds[]---sessionId===" + it)
                        if (it.length > 0) {
                            deleteSession(sessionDao.getSessionByRId(App.getApp()?.getUserId(), it.replace(",", "").toInt()), false)
                        }
                    }
                }
            }
            if (UserManager.getInstance().getIntroduceSessionId() != 0) {
                deleteSession(sessionDao.getSessionByRId(App.getApp()?.getUserId(), UserManager.getInstance().getIntroduceSessionId()), false)
            }
            // ids now holds only the current key, so the later saveIntroduceIds replaces earlier
            // keys instead of appending.
            ids = App.getApp()?.getUserId().toString() + UserManager.getInstance().getPenModel()

            d("addDefaultSession")
            //支持TR2的语音
            if (UserManager.getInstance().getPenModel() == "tr2") {
                val time = System.currentTimeMillis()
                // The remote id is the current time in seconds, e.g. 12,345,678 ms gives rid
                // 12,345.
                val rid: Int = (time / 1000).toInt()
                val session = Session("0000", rid, StickManager.getSn(), SessionType.Shorthand, CommonUtil.getString(R.string.shorthand_default_title),
                        CommonUtil.getString(R.string.shorthand_tr2_default_summary), time, SyncStatus.Finish, FrontStatus.Created, RecognizeStatus.Recognized, 0, updatedAt = time, userId = App.getApp()?.getUserId())
                sessionDao.addNew(session)

                val sessionId = rid

                //插入新With使用的cloud设备
                cloudDao.addNew(Cloud("0000", session.remoteId, 0L))

                // Each id is added as "rid," so the stored list ends with a comma; the empty last
                // item after split is skipped by the length checks.
                sessionIds += rid
                sessionIds += ","
                UserManager.getInstance().saveIntroduceSessionIds(sessionIds)


                // The last sentence ends at 50, the same value used as size below, whose duration
                // is stored as size * 1000.
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 0, 4, CommonUtil.getString(R.string.shorthand_tr2_default_1), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 4, 24, CommonUtil.getString(R.string.shorthand_tr2_default_2), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 25, 32, CommonUtil.getString(R.string.shorthand_tr2_default_3), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 32, 44, CommonUtil.getString(R.string.shorthand_tr2_default_4), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 44, 50, CommonUtil.getString(R.string.shorthand_tr2_default_5), ""))
                FileUtil.copyAssetFiles(App.getApplication()!!, "introduce.mp3", FileCenter.getMp3(App.getApp()!!.getUserId(), rid, 1).absolutePath)

                // Each wave byte is drawn again until it is at least size, so for size 50 every
                // value falls in 50 to 127.
                val size = 50
                val bytes = ByteArray(size)
                var j = 0
                val sb = StringBuilder()
                while (j < size) {
                    var i: Int
                    do {
                        i = Random().nextInt(128)
                    } while (i < size)
                    bytes[j] = i.toByte()
                    sb.append(bytes[j]).append(",")
                    j++
                }

                sessionDao.updateWave(App.getApp()?.getUserId(), sessionId, bytes)
                // The duration is size * 1000: 50000 here and 95000 in the c1 branch.
                sessionDao.updateDuration(App.getApp()?.getUserId(), sessionId, size * 1000)
                // The task's id combines rid with file index 1, the same index used for the copied
                // mp3 path.
                fileTaskDao.addNew(FileTask("0000_" + rid + "_1", "0000", "0000000000000000", rid, 1, time, size * 1000, 0, "", SyncStatus.Finish, FrontStatus.Created, RecognizeStatus.Recognized, 0, bytes))
                //添加id已插入默认返回到首页的提示
                UserManager.getInstance().saveIntroduceIds(ids)

            } else if (UserManager.getInstance().getPenModel() == "c1") {
                val time = System.currentTimeMillis()
                val rid: Int = (time / 1000).toInt()
                val session = Session("0000", rid, StickManager.getSn(), SessionType.Shorthand, CommonUtil.getString(R.string.shorthand_default_title_c1),
                        CommonUtil.getString(R.string.shorthand_c1_default_summary), time, SyncStatus.Finish, FrontStatus.Created, RecognizeStatus.Recognized, 0, updatedAt = time, userId = App.getApp()?.getUserId())
                sessionDao.addNew(session)

                val sessionId = rid

                //插入新With使用的cloud设备
                cloudDao.addNew(Cloud("0000", session.remoteId, 0L))

                sessionIds += rid
                sessionIds += ","
                UserManager.getInstance().saveIntroduceSessionIds(sessionIds)


                sentenceDao.addNew(Sentence("0000", sessionId, 1, 0, 3, CommonUtil.getString(R.string.shorthand_c1_default_1), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 3, 5, CommonUtil.getString(R.string.shorthand_c1_default_2), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 5, 38, CommonUtil.getString(R.string.shorthand_c1_default_3), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 38, 54, CommonUtil.getString(R.string.shorthand_c1_default_4), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 54, 69, CommonUtil.getString(R.string.shorthand_c1_default_5), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 69, 81, CommonUtil.getString(R.string.shorthand_c1_default_6), ""))
                sentenceDao.addNew(Sentence("0000", sessionId, 1, 81, 95, CommonUtil.getString(R.string.shorthand_c1_default_7), ""))
                FileUtil.copyAssetFiles(App.getApplication()!!, "intro_c1.mp3", FileCenter.getMp3(App.getApp()!!.getUserId(), rid, 1).absolutePath)

                val size = 95
                val bytes = ByteArray(size)
                var j = 0
                val sb = StringBuilder()
                while (j < size) {
                    var i: Int
                    do {
                        i = Random().nextInt(128)
                    } while (i < size)
                    bytes[j] = i.toByte()
                    sb.append(bytes[j]).append(",")
                    j++
                }

                sessionDao.updateWave(App.getApp()?.getUserId(), sessionId, bytes)
                sessionDao.updateDuration(App.getApp()?.getUserId(), sessionId, size * 1000)
                fileTaskDao.addNew(FileTask("0000_" + rid + "_1", "0000", "0000000000000000", rid, 1, time, size * 1000, 0, "", SyncStatus.Finish, FrontStatus.Created, RecognizeStatus.Recognized, 0, bytes))
                //添加id已插入默认返回到首页的提示
                UserManager.getInstance().saveIntroduceIds(ids)
            }


        }
    }

    /**
     * Clears the stored keys so addDefaultSession inserts again next time, then deletes each
     * listed session; the session id list itself stays stored.
     */
    fun delDefaultSession() {
        thread {
            if (UserManager.getInstance().getIntroduceSessionIds().length > 0) {
                UserManager.getInstance().saveIntroduceIds("")
                UserManager.getInstance().getIntroduceSessionIds().split(",").forEach {
                    if (it.length > 0) {
                        deleteSession(sessionDao.getSessionByRId(App.getApp()?.getUserId(), it.toInt()), false)
                    }
                }
            }
        }
    }


    /**
     * The history insert runs on a new thread, and checkLogUpload then runs inline on that thread.
     */
    private fun addUserHis(sn: String?, equ_id: Long) {
        d("addUserHis sn=$sn, equ_id=$equ_id")
        thread {
            userHisDao.insertHistory(UserHis(equ_id, sn.orEmpty()))
            checkLogUpload()
        }
    }

    /**
     * Keeps the history read off the main thread: on the main thread it starts a thread, otherwise
     * it runs in place.
     */
    private fun checkLogUpload() {
        d("checkLogUpload")
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            thread {
                userHisDao.getAllHistory().forEach {
                    checkLogUploadReq(it.equ_id)
                }
            }
        } else {
            userHisDao.getAllHistory().forEach {
                checkLogUploadReq(it.equ_id)
            }
        }
    }


    /**
     * Only a returned level of 1 triggers an upload; errors are only logged.
     */
    private fun checkLogUploadReq(equ_id: Long) {
        d("checkLogUploadReq equ_id=$equ_id")
        App.getApp()?.let {
            APIManager.getInstance().queryLogStatus(App.getApplication()!!, equ_id, {
                if (it != null && it.level == 1) {
                    uploadLogToServer(equ_id, it.level);
                }
            }, {
                e(it)
            })
        }
    }

    /**
     * Packs the logs and renames the pack to upload_log.zip in the same folder; both result
     * actions get that file.
     */
    private fun uploadLogToServer(equ_id: Long, level: Int) {
        d("uploadLogToServer level=$level, equ_id=$equ_id")
        App.getApp()?.let {
            val dlogFile = LogServiceManager.getInstance().packLogs();
            val nlogFile = File(dlogFile.parent, "upload_log" + ".zip")
            dlogFile.renameTo(nlogFile);
            APIManager.getInstance().uploadLog(App.getApplication()!!, nlogFile, equ_id, level, UploadLogSuccessAction(nlogFile, this, it, level), UploadLogFailureAction(nlogFile, this, it, level));
        }
    }

    //如果登陆了，则获取登陆的用户信息
    fun getUserInfo() {
        thread {
            if (userDao != null) {
                val loginUser = userDao.getLoginUser()
                if (loginUser != null) {//已经登陆
                    if (syncUserinfo != null)
                        syncUserinfo.postValue(loginUser);
                }
            }
        }
    }

    //退出登录
    fun logout(callback: (Boolean, String) -> Unit) {
        APIManager.getInstance().logout(getApplication(), UserManager.getInstance().getUserToken(), {
            mPassportLoginManager.logout()
            userDao.clearUsers()
            App.getApp()?.setUserId(null)
            UserManager.getInstance().saveUserName("", UserManager.getInstance().getUserId())
            UserManager.getInstance().saveUser("", "")
            UserManager.getInstance().savePassportUser("", "", "", "")
            hideDraw.postValue(null)
            callback(true, "")
        }, LogoutCallback(callback))
    }

    fun deleteCloudTask() {
        CloudService.getInstance().quitUploadQueue()
        OkUpload.getInstance().removeAll()
        OkDownload.getInstance().removeAll()
    }


    /**
     * Clears local login data without a server call, passport logout or hideDraw event; callback
     * runs on the worker thread.
     */
    fun logoutForce(callback: (Boolean) -> Unit) {
        thread {
            userDao.clearUsers()
            App.getApp()?.setUserId(null)
            UserManager.getInstance().saveUserName("", UserManager.getInstance().getUserId())
            UserManager.getInstance().saveUser("", "")
            UserManager.getInstance().savePassportUser("", "", "", "")
            callback(true)
        }
    }

    fun logoutFail(msg: String) {
        toastView.postValue(msg)
    }

    /**
    取出未同步的，并且是shorthand语记的数据。
     **/
    fun getSyncSessionData(finish: (LiveData<List<Session>>) -> Unit) {
        // Passes the LiveData of unsynced shorthand sessions to finish on the worker thread, after
        // restoring the user id if needed.
        thread {
            if(App.getApp()?.getUserId().isNullOrEmpty()){
                App.getApp()?.setUserId(userDao.getLoginUser()?.userId)
            }
            finish(sessionDao.getSessionsBySync(App.getApp()?.getUserId(), SessionType.Shorthand))
        }
    }
    /**
     * Both results go to the shared callback objects; the view model keeps nothing.
     */
    fun getUserSet() {
        APIManager.getInstance().getUserSettings(getApplication(), UserSetNoOp, UserSetCallback)
    }

    fun getOtgSupport() {
        APIManager.getInstance().getOtgWhitelist(getApplication(), OtgSupportNoOp, OtgSupportCallback)
    }

    /** Registers the view model's listeners (see init). */
    fun initObservers() = init()

    /** Loads the server-side data the home screen starts with: user settings, OTG whitelist, offline check. */
    fun initData() {
        getUserSet()
        getOtgSupport()
        checkOffline()
    }

    /** Loads the user's configs from the backend and applies them (ApplyConfigsAction); done runs after they are applied. */
    fun loadUserConfigs(done: () -> Unit) {
        // done runs only inside the success callback; on failure the error is only logged.
        thread {
            MiddleAPIManager.getInstance().getUserConfig({ status, configs ->
                ApplyConfigsAction(status, configs)
                done()
            }, { e(it) })
        }
    }

    /** Stores one config of the user on the backend; the reply is ignored. */
    fun sendUserConfig(key: String, value: String) {
        thread {
            // Each call sends a one-item list; the result and any error are ignored.
            MiddleAPIManager.getInstance().setUserConfig(arrayListOf(Config(key, value)), IgnoreStatusAction, IgnoreStringAction2)
        }
    }

    /**
     * Asks the server for the latest app release; found gets it when its versionCode is above this
     * build's. A release already downloaded before keeps its download id (AppUpdateRunnable).
     */
    fun checkAppUpdate(found: (AppUpdateBean) -> Unit) {
        // AppUpdateRunnable runs on the callback's thread through run, not on a new thread; found
        // is called whether or not the old download id was reused.
        APIManager.getInstance().checkAppUpgrade(getApplication(), { bean ->
            if (bean != null && bean.versionCode > 21052718) {
                val last = UserManager.getInstance().getLastAppVersion()
                if (last != null && last.versionCode == bean.versionCode && last.downloadId != 0L) {
                    bean.downloadId = last.downloadId
                    AppUpdateRunnable(bean).run()
                }
                found(bean)
            }
        }, { e(it) })
    }

    /** Publishes the pen's free space last stored in preferences. */
    fun checkStorage() {
        // Same preference read as init, for refreshing the value later.
        freeSpace.postValue(App.getApp()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).getLong("FREE_SPACE", 0))
    }

    /** Reloads the user's session list from the cloud (used when the network comes back). */
    fun refreshSessions() {
        CloudService.getInstance().getCloudSessionList()
    }

    /** True when the memo card's sessions differ from the ones shown last time. */
    fun docsHasChanged(shown: List<Session>, latest: List<Session>): Boolean = shown != latest

    /**
     * A session with remoteId 0 is skipped.
     */
    fun saveTitle(session: Session, title: String) {
        if (session.remoteId != 0) {
            thread {
                sessionDao.updateTitle(App.getApp()?.getUserId(), session.remoteId, title)
            }
        }
    }

    /**
     * Unlike the other writers, this one runs on the caller's thread.
     */
    fun updateUpdateTime(id:Int ,time:Long) {
        sessionDao.updateUpdateTime(App.getApp()?.getUserId(), id, time)
    }

    /** Writes a new title for the session with this remoteId. */
    fun updateTitle(remoteId: Int, title: String) {
        thread { sessionDao.updateTitle(App.getApp()?.getUserId(), remoteId, title) }
    }

    /** Stores the POI as the session's address (JSON, as bindAddress reads it; "" for none) and passes that text on. */
    fun updateAddress(remoteId: Int, poi: PoiJson?, done: (String) -> Unit) {
        thread {
            val json = if (poi == null) "" else Gson().toJson(poi)
            sessionDao.updateAddress(App.getApp()?.getUserId(), remoteId, json)
            done(json)
        }
    }

    /**
     * One LiveData shared by every call, so a later fetch replaces what earlier observers see.
     */
    private val memoVersions = MutableLiveData<ArrayList<MemoVersionInfos>>()

    /** Loads the cloud memo versions (memo id, last edit time) of the signed-in user. */
    fun memoVersionsLiveData(): LiveData<ArrayList<MemoVersionInfos>> {
        // Without a logged-in user nothing is fetched and the LiveData keeps its old value.
        thread {
            val sgid = userDao.getLoginUser()?.pstSgid ?: return@thread
            MiddleAPIManager.getInstance().getMemoVersions(sgid, { memoVersions.postValue(it) }, { logDebug(this, "getMemoVersions $it") })
        }
        return memoVersions
    }

    /** Fetches the local memos whose cloud last edit time differs and stores their cloud title, content and edit time. */
    fun updateMemoVersions(list: ArrayList<MemoVersionInfos>) {
        thread {
            val uid = App.getApp()?.getUserId() ?: return@thread
            val sgid = userDao.getLoginUser()?.pstSgid ?: return@thread
            val local = memoDao.findMemosByUserId(uid).associateBy { it.memoId }
            // Example: local {a: 5, b: 7} and cloud [a: 5, b: 8, c: 1] give ids [b].
            val ids = list.filter { local[it.memo_id].let { m -> m != null && m.lastEditTime != it.last_edit_time } }.map { it.memo_id }
            if (ids.isEmpty()) return@thread
            MiddleAPIManager.getInstance().getBatchMemos(sgid, ids.joinToString(","), { memos ->
                thread {
                    memos.forEach {
                        memoDao.updateMemoTitle(uid, it.memo_id, it.title)
                        memoDao.updateMemoContent(uid, it.memo_id, it.content)
                        memoDao.updateMemoLastEditTime(uid, it.memo_id, it.last_edit_time)
                    }
                }
            }, { logDebug(this, "getBatchMemos $it") })
        }
    }

    /**
     * Declared below the methods, but init reads it only after construction, when every property
     * initializer has run.
     */
    private val syncListener = HomeSyncListener(this)

    /**
     * Keeps its own throttling state, separate from downloadListener.
     */
    private val otgListener = object : OtgListener {

        private var lastRetainTime = 0
        private var modifyTime = 0L
        private var lastPercent = -1

        // Marks the session Syncing if it is not already, then posts a start (-1).
        override fun onSessionChanged(sessionId: Int) {
            d("download otg Session onStart: $sessionId")
            val session = sessionDao.getSessionByRId(App.getApp()?.getUserId(), sessionId)
            session?.let {
                if (it.syncStatus != SyncStatus.Syncing) {
                    it.syncStatus = SyncStatus.Syncing
                    sessionDao.updateSyncState(App.getApp()?.getUserId(), sessionId, it.syncStatus)
                }
                downloadPercent.postValue(DownloadPercent(-1, 0, sessionId, 0))
            }
        }

        // Posts when the percent changes, or when only the remaining time changes and the last
        // post is over 1 s old; e.g. 29 s instead of 30 s at 40% is dropped after 500 ms but
        // posted after 1200 ms.
        override fun onProgressUpdate(percent: Int, retainTime: Int, sessionId: Int) {
            d("download otg Session onProgress: " + sessionId + ", " + percent + ", " + retainTime)
            if (percent != lastPercent) {
                lastPercent = percent
                lastRetainTime = retainTime
                modifyTime = System.currentTimeMillis()
                downloadPercent.postValue(DownloadPercent(percent, retainTime, sessionId, 0))
            }
            if (lastRetainTime != retainTime && System.currentTimeMillis() - modifyTime > 1000) {
                lastPercent = percent
                lastRetainTime = retainTime
                modifyTime = System.currentTimeMillis()
                downloadPercent.postValue(DownloadPercent(percent, retainTime, sessionId, 0))
            }
        }

        // The task thread reports onError after every download, however it ended.
        override fun onError(sessionId: Int) {
            d("download otg Session onEnd: $sessionId")
            val session = sessionDao.getSessionByRId(App.getApp()?.getUserId(), sessionId)
            session?.let {
                // Only a session that has reached Synchronized is completed through syncListener;
                // any session found gets the end (-2) post.
                if (it.syncStatus == SyncStatus.Synchronized) {
                    syncListener.onSessionComplete(sessionId)
                }
                downloadPercent.postValue(DownloadPercent(-2, 0, sessionId, 0))
            }

        }
    }

    /**
     * Throttles progress the same way as the OTG listener and sends analytics pings at the start
     * and after a finished download.
     */
    private val downloadListener = object : DownloadListener {
        override fun onStart(sessionId: Int, fileId: Int) {
            d("onStart sessionId=$sessionId , fileId=$fileId")
            downloadPercent.postValue(DownloadPercent(-1, 0, sessionId, fileId))
            val map = HashMap<String, String>()
            // The session id goes into the ping under the key file_date.
            map["file_date"] = sessionId.toString()
            APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_start_sync_record.name, Op.auto.name, map)
        }

        private var lastRetainTime = 0
        private var modifyTime = 0L
        private var lastPercent = -1
        override fun onProgress(percent: Int, retainTime: Int, sessionId: Int, fileId: Int) {
            if (percent != lastPercent) {
                lastPercent = percent
                lastRetainTime = retainTime
                modifyTime = System.currentTimeMillis()
                downloadPercent.postValue(DownloadPercent(percent, retainTime, sessionId, fileId))
            }
            if (lastRetainTime != retainTime && System.currentTimeMillis() - modifyTime > 1000) {
                lastPercent = percent
                lastRetainTime = retainTime
                modifyTime = System.currentTimeMillis()
                downloadPercent.postValue(DownloadPercent(percent, retainTime, sessionId, fileId))
            }
        }

        override fun onEnd(sessionId: Int, fileId: Int) {
            d("onEnd sessionId=$sessionId , fileId=$fileId")
            downloadPercent.postValue(DownloadPercent(-2, 0, sessionId, fileId))
            // The success ping needs the last progress to have reached 100; resetting lastPercent
            // keeps a later download from reusing it.
            if (lastPercent >= 100) {
                lastPercent = -1
                APIManager.getInstance().sendPing(Page.tr_edit_shorthand.name, Tag.action_successed_sync_record.name, Op.auto.name)
            }
        }
    }
}
