/*
 * Runs full-text keyword searches over recorded sessions for a search screen and publishes
 * results, translation progress, download completion and cloud transfer state through LiveData.
 * Each search runs as an FtsSearchTask on the AsyncTask thread pool, and a new search cancels the
 * previous task first. register() attaches RecordManager callbacks and transfer-controller status
 * observers, and onCleared() detaches them again. Session lookups run on a background thread, and
 * both they and the storage-quota check return results through lambdas supplied by the caller.
 */
package com.evrovan.teemo.translatepen.business.search.ui

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.AsyncTask
import android.util.Log
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.home.helper.TransferBatch
import com.evrovan.teemo.translatepen.business.home.helper.TransferCenter
import com.evrovan.teemo.translatepen.business.home.helper.TransferController
import com.evrovan.teemo.translatepen.business.home.helper.TransferStatus
import com.evrovan.teemo.translatepen.business.pay.GetUserInfoRequest
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.business.search.fts.FtsEntity
import com.evrovan.teemo.translatepen.business.search.fts.FtsSearchTask
import com.evrovan.teemo.translatepen.manager.DownloadProgress
import com.evrovan.teemo.translatepen.manager.ErrorItem
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.manager.TranslateCallback
import com.evrovan.teemo.translatepen.manager.TypedResultListener
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.ThreadUtil

class SearchViewModel(application: Application): AndroidViewModel(application) {
    val sessionDao by lazy {
        MyDatabase.getInstance(application).sessionDao()
    }

    private val recordDao by lazy {
        MyDatabase.getInstance(application).recordDao()
    }

    private val memoDao by lazy {
        MyDatabase.getInstance(application).memoDao()
    }

    val userDao by lazy {
        MyDatabase.getInstance(application).userDao()
    }

    /**
     * Set only by search() when the trimmed keyword is non-empty; reading it before any valid
     * search throws UninitializedPropertyAccessException.
     */
    private lateinit var mKeyword: String
    /**
     * Each match pairs the Session with the FtsEntity hit that matched it, posted from the search
     * task's callback.
     */
    val searchResults : MutableLiveData<ArrayList<Pair<Session, FtsEntity>>> = MutableLiveData()
    /**
     * True when a search found nothing; false is also posted for a blank keyword, so false alone
     * does not mean results exist.
     */
    val searchEmpty : MutableLiveData<Boolean> = MutableLiveData()
    val translateItems : MutableLiveData<List<SaveTimeInfo>> = MutableLiveData()
    val translateCount : MutableLiveData<Int> = MutableLiveData()
    /** remoteId of a session whose speed-up dialog is to open. */
    val selectedSessionId : MutableLiveData<Int> = MutableLiveData()

    private var searchTask: FtsSearchTask? = null

    fun search(keyword: String) {
        // The predicate strips every character up to and including space, so control characters go
        // too: "\t pen \n" becomes "pen".
        val word = keyword.trim { it <= ' ' }
        if (word.isNotEmpty()) {
            mKeyword = word
            searchInternal(mKeyword)
        } else {
            logInfo("keyword invalid", tag = "search")
            searchEmpty.postValue(false)
        }
    }

    fun register() {
        RecordManager.instance.addTranslateCallback(translateCallback)
        RecordManager.instance.addTypedResultListener(downloadListener)
        observeTransfers()
    }

    private val downloadListener = object : TypedResultListener {
        override fun onResult(item: DownloadProgress) {
            // Scales the fraction to a truncated percent, so 0.999 gives 99 and the local status
            // is only updated once progress reaches 1.0.
            val progress = (item.progress * 100).toInt()
            if (progress >= 100) {
                sessionDao.updateLocalStatus(App.instance?.userId, item.sessionId, 1)
            }
        }
        override fun onError(item: ErrorItem) {
            logDebug("download error item = " + item.sessionId)
        }
    }

    private val translateCallback = object : TranslateCallback {
        // postValue is used because these callbacks may arrive off the main thread; it can be
        // called from any thread.
        override fun onCountChanged(count: Int) {
            translateCount.postValue(count)
        }
        override fun onStateChanged(state: Int) {
        }
        override fun onItems(listTasks: List<SaveTimeInfo>) {
            translateItems.postValue(listTasks)
        }
        override fun onError(errorItem: ErrorItem) {
        }
    }

    private fun searchInternal(keyword: String) {
        logInfo("searchInternal: " + keyword, tag = "search")
        // cancel(false) requests cancellation without interrupting a background step that is
        // already running.
        cancelSearch()
        searchTask = FtsSearchTask(object : FtsSearchTask.SearchCallback {
            override fun onSearchResult(searchPairEntities: ArrayList<Pair<Session, FtsEntity>>) {
                logInfo("searchInternal: ${searchPairEntities.size}", tag = "search")
                searchResults.postValue(searchPairEntities)
                searchEmpty.postValue(searchPairEntities.isEmpty())
            }
        })
        // THREAD_POOL_EXECUTOR lets the search run alongside other AsyncTasks instead of queuing
        // on the default serial executor.
        searchTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword)
    }

    fun cancelSearch() {
        searchTask?.cancel(false)
    }

    /**
     * Runs the query on a background thread and hands the LiveData to finish on that same thread.
     */
    fun loadSessionsByIds(list: List<Int>, finish: (LiveData<List<Session>>)->Unit) {
        ThreadUtil.runInBackground {
            // When no user id is cached, it is restored from the logged-in user in the database
            // before querying.
            if (App.instance?.userId.isNullOrEmpty()) {
                val user = userDao.getLoginUser()
                App.instance?.userId = user?.userId
            }
            val sessions = sessionDao.getSessionsLiveByIds(App.instance?.userId, list.toIntArray())
            finish.invoke(sessions)
        }
    }

    fun loadSession(sessionId: Int, finish: (Session?)->Unit) {
        ThreadUtil.runInBackground {
            // Requires App.instance.userId to be set; the !! throws NullPointerException
            // otherwise, inside the background job.
            val session = sessionDao.getSessionByType(App.instance?.userId!!, sessionId)
            finish.invoke(session)
        }
    }

    fun download(sessionId: Int) {
        logDebug("download sessionId = " + sessionId)
        RecordManager.instance.addDownloadTask(RecordManager.RecognizeRequest(sessionId))
    }

    /**
     * Looked up once at construction, so observeTransfers and onCleared use the same center.
     */
    private val transferCenter: TransferCenter = TransferCenter.getInstance(App.getApplication())

    /**
     * remoteId of the first running download, or -1 when none is running.
     */
    val downloadRemoteId: MutableLiveData<Int> = MutableLiveData<Int>()

    /**
     * remoteId of the first running upload, or -1 when none is running.
     */
    val uploadRemoteId: MutableLiveData<Int> = MutableLiveData<Int>()

    fun checkSyncLimit(session: Session, success: ((isvip: Boolean, avaliable: Boolean) -> Unit), fail: ((isvip: Boolean) -> Unit)) {
        // A missing duration counts as zero, so such a session always fits whenever the remaining
        // storage is non-negative.
        var totalDuration = session.duration ?: 0
        PayApi.getPayService().getUserInfo(GetUserInfoRequest(), { response->
            val userinfo = response.userInfo
            logDebug("getUserInfo $userinfo")
            // More than one VIP entry, or a single entry with a non-zero level, counts as VIP
            val isvip = userinfo.vipInfos.size > 1 ||
                    (1 == userinfo.vipInfos.size && userinfo.vipInfos[0].vipLevel != 0)
            val totalStorage = PayErrorMessages.parseSeconds(userinfo.totalStorageTime)
            val storageUsed = PayErrorMessages.parseSeconds(userinfo.storageUsage)
            // Compares seconds: total 3600, used 3000, duration 500 gives 600 >= 500, so it is
            // available; with duration 700 it is not.
            val available = totalStorage - storageUsed >= totalDuration
            logDebug("getUserSynchornizeLimit " + isvip + " - " + (totalStorage - storageUsed) + " - " + totalDuration)
            success?.invoke(isvip, available)
        }, {
            // The failure path always passes true as isvip.
            fail?.invoke(true)
        })
    }

    override fun onCleared() {
        super.onCleared()
        RecordManager.instance.removeTranslateCallback(translateCallback)
        RecordManager.instance.removeTypedResultListener(downloadListener)
        // observeForever has no lifecycle owner, so each status LiveData must be detached here or
        // it keeps referencing this view model.
        observedData.forEach { it.removeObserver(mTranferStateDataObserver) }
        transferCenter.removeOnControllerChangedListener(mControllerListener)
    }

    private fun observeTransfers() {
        // Both controllers are looked up by name; if either is missing, neither is observed now,
        // and each is picked up by the listener when it is added.
        val downloadController = transferCenter.getController("download-from-cloud-controller")
        val uploadController = transferCenter.getController("upload-to-cloud-controller")
        if (downloadController != null && uploadController != null) {
            val downloadStatusData = downloadController.status
            downloadStatusData.observeForever(mTranferStateDataObserver)
            observedData.add(downloadStatusData)
            val uploadStatusData = uploadController.status
            uploadStatusData.observeForever(mTranferStateDataObserver)
            observedData.add(uploadStatusData)
        } else {
            transferCenter.addOnControllerChangedListener(mControllerListener)
        }
    }

    /**
     * Records every LiveData given observeForever, so onCleared can remove the observer from all
     * of them.
     */
    private val observedData = ArrayList<LiveData<TransferBatch>>()

    /**
     * Routes a batch by its title and publishes the remoteId of its first Running item, or -1 when
     * none is running.
     */
    private val mTranferStateDataObserver = object : Observer<TransferBatch> {
        override fun onChanged(transferStateData: TransferBatch?) {
            if (transferStateData != null) {
                val title = transferStateData.title
                when (title) {
                    "upload-to-cloud-controller" -> {
                        val uoloadRemoteId = transferStateData.items.firstOrNull {
                            it.status == TransferStatus.Running
                        }?.remoteId ?: -1
                        logDebug("mTranferStateDataObserver uoloadRemoteId = " + uoloadRemoteId)
                        uploadRemoteId.postValue(uoloadRemoteId)
                    }
                    "download-from-cloud-controller" -> {
                        // For items [non-running id 5, Running id 9, Running id 12] this yields 9.
                        val downloadRemoteId =  transferStateData.items.firstOrNull {
                            it.status == TransferStatus.Running
                        }?.remoteId ?: -1
                        logDebug("mTranferStateDataObserver downloadRemoteId = " + downloadRemoteId)
                        this@SearchViewModel.downloadRemoteId.postValue(downloadRemoteId)
                    }
                }
            }
        }
    }

    /**
     * Subscribes to a matching controller's status as soon as that controller is added; a removal
     * is only logged, and its LiveData stays in observedData until onCleared.
     */
    private val mControllerListener= object : TransferCenter.ControllerChangedListener {
        override fun onControllerAdded(controller: TransferController) {
            Log.d("homeviewmodel transfer", "onControllerAdded " + controller.controllerName)
            when (controller.controllerName) {
                "upload-to-cloud-controller",
                "download-from-cloud-controller" -> {
                    val statusData = controller.status
                    statusData.observeForever(mTranferStateDataObserver)
                    observedData.add(statusData)
                }
            }
        }
        override fun onControllerRemoved(controller: TransferController) {
            Log.d("homeviewmodel transfer", "onControllerRemoved " + controller.controllerName)
        }
    }

}
